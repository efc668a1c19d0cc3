// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222).
package net.minecraft;

import java.util.UUID;

public class class_3222 extends class_1657 implements class_2165 {
    /** server */
    public final net.minecraft.server.MinecraftServer field_13995;
    /** networkHandler: the player's connection. */
    public class_3244 field_13987;
    /** interactionManager: breaks blocks for the player. */
    public final class_3225 field_13974;
    /**
     * The level is kept on the player and set by hand; Minecraft reads it from the server's
     * operator list.
     */
    private int permissionLevel;

    public class_3222(net.minecraft.server.MinecraftServer server, class_3218 world, UUID uuid, String name, class_1661 inventory) {
        super(world, uuid, name, inventory);
        this.field_13995 = server;
        this.field_13974 = new class_3225(this);
        // The player has a connection from the start; in Minecraft it gets one only on joining.
        this.field_13987 = new class_3244(server, this);
    }

    /** A player with an inventory of its own. */
    public class_3222(net.minecraft.server.MinecraftServer server, class_3218 world, UUID uuid, String name) {
        this(server, world, uuid, name, null);
    }

    /** Mojang server (read as a property) */
    public net.minecraft.server.MinecraftServer getServer() {
        return field_13995;
    }

    @Override
    public net.minecraft.server.MinecraftServer method_5682() {
        return field_13995;
    }

    /** getServerWorld */
    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    /** The operator level the server gives this player (0 = none, 2 = cheats/commands, 4 = owner). */
    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    /** hasPermissionLevel */
    @Override
    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    @Override
    public void sendCommandFeedback(class_2561 message) {
        method_7353(message, false);
    }

    /** A command source for this player (as when the player types a command). */
    public class_2168 method_5671() {
        return new class_2168(this, method_19538(), new class_241(method_36455(), method_36454()), method_51469(), permissionLevel,
                getProfileName(), method_5476(), field_13995, this);
    }
}
