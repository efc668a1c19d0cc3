// Stand-in for Minecraft's PlayerManager (intermediary class_3324): the players on the server.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_3324 {
    private final net.minecraft.server.MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(net.minecraft.server.MinecraftServer server) {
        this.server = server;
    }

    /** getPlayerList */
    public List<class_3222> method_14571() {
        return players;
    }

    /** getPlayer by UUID */
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    /** getPlayer by name (case-insensitive) */
    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.getProfileName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** A player joins: listed, and added to its world (which tells the loaders). */
    public void standinJoin(class_3222 player) {
        if (players.contains(player)) return;
        players.add(player);
        player.method_51469().method_8649(player);
    }

    /** A player leaves: unlisted and taken out of its world. */
    public void removePlayer(class_3222 player) {
        // Leaving saves nothing here, unlike Minecraft, which saves the player's data first.
        players.remove(player);
        player.remove(class_1297.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    /** A chat line from a player, as everyone sees it: [chat] <Name> text. */
    public void standinBroadcastChat(class_3222 sender, String text) {
        standin.Console.event("chat", "<" + sender.getProfileName() + "> " + text);
    }

    public net.minecraft.server.MinecraftServer getServer() {
        return server;
    }
}
