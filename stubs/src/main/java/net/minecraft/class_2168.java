// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): who runs a command, where, and with what rights.
package net.minecraft;

import java.util.function.Supplier;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class class_2168 {
    /** REQUIRES_PLAYER_EXCEPTION */
    public static final SimpleCommandExceptionType field_9823 = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final class_2165 output;
    private final class_243 position;
    private final class_241 rotation;
    private final class_3218 world;
    private final int level;
    private final String name;
    private final class_2561 displayName;
    private final net.minecraft.server.MinecraftServer server;
    private final class_1297 entity;

    public class_2168(class_2165 output, class_243 pos, class_241 rot, class_3218 world, int level, String name, class_2561 displayName,
                      net.minecraft.server.MinecraftServer server, class_1297 entity) {
        this.output = output;
        this.position = pos;
        this.rotation = rot;
        this.world = world;
        this.level = level;
        this.name = name;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    /** hasPermissionLevel */
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /** Mojang hasPermission */
    public boolean hasPermission(int level) {
        return method_9259(level);
    }

    /** getPlayerOrThrow: the player running the command; fails for other sources. */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 p) return p;
        throw field_9823.create();
    }

    /** Mojang getPlayerOrException */
    public class_3222 getPlayerOrException() throws CommandSyntaxException {
        return method_9207();
    }

    /** getPlayer: the player running the command, or null. */
    public class_3222 method_44023() {
        return entity instanceof class_3222 p ? p : null;
    }

    /** getEntity */
    public class_1297 method_9228() {
        return entity;
    }

    /** getPosition */
    public class_243 method_9222() {
        return position;
    }

    /** getWorld */
    public class_3218 method_9225() {
        return world;
    }

    /** getServer */
    public net.minecraft.server.MinecraftServer method_9211() {
        return server;
    }

    /** sendFeedback: to whoever ran the command. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored here; Minecraft also tells operators when it is true.
        output.sendCommandFeedback(feedback.get());
    }

    /** sendError: shown red to whoever ran the command. */
    public void method_9213(class_2561 message) {
        // Flattens the message to a string, losing its styles; Minecraft keeps the text and
        // colours it red.
        output.sendCommandFeedback(class_2561.method_43470("§c" + message.getString()));
    }
}
