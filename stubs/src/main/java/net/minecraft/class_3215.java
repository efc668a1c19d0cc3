// Stand-in for Minecraft's ServerChunkManager (intermediary class_3215): sends entity packets to the players near it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3215 {
    private final class_3218 world;
    private final List<class_2596<?>> sent = new ArrayList<>();

    public class_3215(class_3218 world) {
        this.world = world;
    }

    /**
     * sendToNearbyPlayers: the packet goes to the players watching the entity. The stand-in's clients see
     * the server's entities themselves (already moved and turned), so the packet is only kept (last 64).
     */
    public void method_18751(class_1297 entity, class_2596<?> packet) {
        sent.add(packet);
        if (sent.size() > 64) sent.remove(0);
    }

    public List<class_2596<?>> sentPackets() {
        return sent;
    }
}
