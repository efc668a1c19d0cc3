// Stand-in for Fabric API's PacketSender, handed to connection events (the add-on sends through Architectury instead).
package net.fabricmc.fabric.api.networking.v1;

/**
 * Fabric's PacketSender has send methods; this one has none.
 */
public interface PacketSender {
}
