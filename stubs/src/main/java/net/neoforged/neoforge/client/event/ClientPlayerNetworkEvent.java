// Stand-in for NeoForge's ClientPlayerNetworkEvent (game bus): the client joining or leaving a server.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * These carry no player or connection here, while NeoForge's events carry both.
 */
public abstract class ClientPlayerNetworkEvent extends Event {
    /** The local player has logged in to a server. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }

    /** The local player is leaving the server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
