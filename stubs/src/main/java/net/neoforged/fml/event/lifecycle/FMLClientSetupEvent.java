// Stand-in for FML's FMLClientSetupEvent (mod bus): posted once after common setup, on the client.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
}
