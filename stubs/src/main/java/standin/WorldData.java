// The stand-in game's saved entities: every entity but the players kept in the world folder across restarts, as Minecraft's entity storage.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_2481;
import net.minecraft.class_2487;
import net.minecraft.class_2494;
import net.minecraft.class_2497;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

/** Saved when the game stops (`quit`), loaded into the world when it starts again (each load tells the loaders, ENTITY_LOAD). */
final class WorldData {
    private WorldData() {}

    private static Path file() {
        // Minecraft keeps entities as NBT in region files split by chunk, while this stub writes
        // every saved entity of the world into this one JSON file.
        return Session.gameDir.resolve("saves").resolve("world").resolve("entities.json");
    }

    static void save(class_3218 world) {
        JsonArray out = new JsonArray();
        for (class_1297 e : world.standinEntities()) {
            if (e instanceof class_1657 || e.method_31481()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", class_7923.field_41177.method_10221(e.method_5864()).toString());
            o.addProperty("UUID", e.method_5667().toString());
            o.add("Pos", numbers(e.method_23317(), e.method_23318(), e.method_23321()));
            o.add("Motion", numbers(e.method_18798().field_1352, e.method_18798().field_1351, e.method_18798().field_1350));
            o.add("Rotation", numbers(e.method_36454(), e.method_36455()));
            JsonArray tags = new JsonArray();
            for (String tag : e.method_5752()) tags.add(tag);
            o.add("Tags", tags);
            o.add("nbt", toJson(e.method_5647(new class_2487())));
            out.add(o);
        }
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), new Gson().toJson(out));
        } catch (IOException e) {
            Console.line("! cannot save " + file() + ": " + e);
        }
    }

    static void load(class_3218 world) {
        // Every saved entity is added at once when this runs, whereas Minecraft loads an entity
        // only with its chunk; a missing file loads nothing, and an unreadable one is reported and
        // skipped.
        if (!Files.isRegularFile(file())) return;
        JsonArray all;
        try {
            all = JsonParser.parseString(Files.readString(file())).getAsJsonArray();
        } catch (IOException | RuntimeException e) {
            Console.line("! cannot read " + file() + ": " + e);
            return;
        }
        for (JsonElement el : all) {
            JsonObject o = el.getAsJsonObject();
            class_1299<?> type = class_7923.field_41177.method_17966(class_2960.method_60654(o.get("id").getAsString())).orElse(null);
            class_1297 e = type == null ? null : type.method_5883(world);
            if (e == null) continue;
            e.method_5826(UUID.fromString(o.get("UUID").getAsString()));
            JsonArray pos = o.getAsJsonArray("Pos"), rot = o.getAsJsonArray("Rotation"), motion = o.getAsJsonArray("Motion");
            e.method_5808(pos.get(0).getAsDouble(), pos.get(1).getAsDouble(), pos.get(2).getAsDouble(), rot.get(0).getAsFloat(), rot.get(1).getAsFloat());
            e.method_18800(motion.get(0).getAsDouble(), motion.get(1).getAsDouble(), motion.get(2).getAsDouble());
            for (JsonElement tag : o.getAsJsonArray("Tags")) e.method_5780(tag.getAsString());
            e.method_5651((class_2487) fromJson(o.get("nbt")));
            world.method_8649(e);
        }
    }

    private static JsonArray numbers(double... values) {
        JsonArray a = new JsonArray();
        for (double v : values) a.add(v);
        return a;
    }

    /** NBT as JSON, each element tagged with its kind: {"b": 1}, {"i": 2}, {"f": 0.5}, {"s": "x"}, {"c": {...}}, {"l": [...]}. */
    private static JsonObject toJson(class_2520 nbt) {
        // Only byte, int, float, string, compound and list tags are kept; any other NBT kind that
        // Minecraft saves, such as long, double or an array, is written as an empty object.
        JsonObject o = new JsonObject();
        if (nbt instanceof class_2481 b) o.addProperty("b", b.method_10698());
        else if (nbt instanceof class_2497 i) o.addProperty("i", i.method_10701());
        else if (nbt instanceof class_2494 f) o.addProperty("f", f.method_10700());
        else if (nbt instanceof class_2519 s) o.addProperty("s", s.method_10714());
        else if (nbt instanceof class_2487 c) {
            JsonObject entries = new JsonObject();
            for (String key : c.method_10541()) entries.add(key, toJson(c.method_10580(key)));
            o.add("c", entries);
        } else if (nbt instanceof class_2499 l) {
            JsonArray items = new JsonArray();
            for (class_2520 item : l) items.add(toJson(item));
            o.add("l", items);
        }
        return o;
    }

    private static class_2520 fromJson(JsonElement json) {
        Map.Entry<String, JsonElement> e = json.getAsJsonObject().entrySet().iterator().next();
        JsonElement v = e.getValue();
        switch (e.getKey()) {
            case "b": return class_2481.method_23233(v.getAsByte());
            case "i": return class_2497.method_23247(v.getAsInt());
            case "f": return class_2494.method_23244(v.getAsFloat());
            case "s": return class_2519.method_23256(v.getAsString());
            case "c": {
                class_2487 c = new class_2487();
                for (Map.Entry<String, JsonElement> entry : v.getAsJsonObject().entrySet()) c.method_10566(entry.getKey(), fromJson(entry.getValue()));
                return c;
            }
            default: {
                class_2499 l = new class_2499();
                for (JsonElement item : v.getAsJsonArray()) l.add(fromJson(item));
                return l;
            }
        }
    }
}
