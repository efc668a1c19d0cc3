// Stand-in for NeoForge's RegisterEvent (mod bus): the moment deferred registers put their entries into the registries.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

/** Posted once by the stand-in loader on the mod bus, after the mod is constructed and before common setup. */
public class RegisterEvent extends Event {
}
