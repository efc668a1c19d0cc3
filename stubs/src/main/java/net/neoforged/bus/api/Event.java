// Stand-in for NeoForge's event base class (net.neoforged.bus.api.Event).
package net.neoforged.bus.api;

public abstract class Event {
}
