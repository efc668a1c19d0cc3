// The stand-in game's player data: each player's inventory kept in the world folder across restarts, as Minecraft's playerdata.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9331;

/** Saved when the game stops (`quit`), read when the player joins; stacks keep the components that have a save codec. */
final class PlayerData {
    private PlayerData() {}

    private static final Gson GSON = new Gson();

    private static Path file(class_3222 player) {
        return Session.gameDir.resolve("saves").resolve("world").resolve("playerdata").resolve(player.method_5667() + ".json");
    }

    /**
     * Minecraft keeps each player's data as compressed NBT in playerdata/<uuid>.dat, with
     * position, health and more alongside the inventory; this stub writes plain JSON to
     * <uuid>.json holding only the selected slot and the stacks of two inventory lists, so real
     * world files are neither read nor written here.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void save(class_3222 player) {
        class_1661 inv = player.method_31548();
        JsonArray slots = new JsonArray();
        List<List<class_1799>> lists = List.of(inv.field_7547, inv.field_7544);
        for (int l = 0; l < lists.size(); l++) {
            for (int i = 0; i < lists.get(l).size(); i++) {
                class_1799 stack = lists.get(l).get(i);
                if (stack.method_7960()) continue;
                JsonObject s = new JsonObject();
                s.addProperty("slot", l * 100 + i);
                s.addProperty("id", class_7923.field_41178.method_10221(stack.method_7909()).toString());
                s.addProperty("count", stack.method_7947());
                JsonObject components = new JsonObject();
                for (Map.Entry<class_9331<?>, Object> c : stack.method_57353().entrySet()) {
                    Codec codec = c.getKey().method_57875();
                    if (codec != null) components.add(class_7923.field_49658.method_10221(c.getKey()).toString(), GSON.toJsonTree(codec.encode(c.getValue())));
                }
                s.add("components", components);
                slots.add(s);
            }
        }
        JsonObject root = new JsonObject();
        root.addProperty("selected", inv.field_7545);
        root.add("inventory", slots);
        try {
            Files.createDirectories(file(player).getParent());
            Files.writeString(file(player), GSON.toJson(root));
        } catch (IOException e) {
            throw new IllegalStateException("cannot save " + file(player), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void load(class_3222 player) {
        Path f = file(player);
        if (!Files.isRegularFile(f)) return;
        JsonObject root;
        try {
            root = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + f, e);
        }
        class_1661 inv = player.method_31548();
        inv.field_7545 = root.get("selected").getAsInt();
        for (JsonElement e : root.getAsJsonArray("inventory")) {
            JsonObject s = e.getAsJsonObject();
            class_1799 stack = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(s.get("id").getAsString())), s.get("count").getAsInt());
            for (Map.Entry<String, JsonElement> c : s.getAsJsonObject("components").entrySet()) {
                class_9331 type = class_7923.field_49658.method_10223(class_2960.method_60654(c.getKey()));
                if (type != null && type.method_57875() != null) stack.method_57379(type, type.method_57875().decode(GSON.fromJson(c.getValue(), Object.class)));
            }
            int slot = s.get("slot").getAsInt();
            (slot >= 100 ? inv.field_7544 : inv.field_7547).set(slot % 100, stack);
        }
        Console.line(player.getProfileName() + "'s inventory read from the world folder (" + root.getAsJsonArray("inventory").size() + " stacks)");
    }
}
