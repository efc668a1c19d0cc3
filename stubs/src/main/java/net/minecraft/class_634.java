// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the client's connection to the integrated server.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

public class class_634 {
    private final class_310 client;
    private final Map<UUID, class_640> entries = new LinkedHashMap<>();

    public class_634(class_310 client) { this.client = client; }

    private class_3222 serverPlayer() {
        class_746 p = client.field_1724;
        return p == null ? null : (class_3222) p.standinServerPlayer();
    }

    /** sendChatCommand: the command line (no slash) goes to the server, which runs it as this player. */
    public void method_45730(String command) {
        standin.Console.event("c2s", "chat_command /" + command);
        class_3222 player = serverPlayer();
        if (player == null || standin.Session.server == null) return;
        standin.Session.server.method_3734().method_44252(player.method_5671(), command);
    }

    /** getPlayerList: one entry per player on the server. */
    public Collection<class_640> method_2880() {
        Map<UUID, class_640> now = new LinkedHashMap<>();
        if (standin.Session.server != null) {
            for (class_3222 p : standin.Session.server.method_3760().method_14571()) {
                UUID id = p.method_5667();
                class_640 e = entries.get(id);
                if (e == null) e = new class_640(new GameProfile(id, p.getProfileName()));
                now.put(id, e);
            }
        }
        entries.clear();
        entries.putAll(now);
        return new ArrayList<>(now.values());
    }

    /**
     * getCommandDispatcher: the command tree the client parses against. The integrated server's own tree
     * (the one it would send), so the parse sees the same commands the server runs.
     */
    public CommandDispatcher<class_2168> method_2886() {
        // Holds every server command. Minecraft sends a client only the commands its player may
        // use.
        return standin.Session.server.method_3734().method_9235();
    }

    /** getCommandSource: who the client-side parse runs as (this player's command source). */
    public class_2168 method_2875() {
        return serverPlayer().method_5671();
    }
}
