// Stand-in for Minecraft's ServerPlayNetworkHandler (intermediary class_3244): a player's connection on the server.
package net.minecraft;

public class class_3244 {
    /** player */
    public class_3222 field_14140;
    private final net.minecraft.server.MinecraftServer server;

    public class_3244(net.minecraft.server.MinecraftServer server, class_3222 player) {
        this.server = server;
        this.field_14140 = player;
    }

    public net.minecraft.server.MinecraftServer getServer() {
        return server;
    }
}
