// Stand-in for Minecraft's BakedModelManager (intermediary class_1092): models by id (block-state, item and standalone models).
package net.minecraft;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class class_1092 {
    private final Map<Object, class_1087> models = new HashMap<>();
    private final class_1087 missing = new Model("missing", 6);

    /** getModel: the model for a block state or item variant (a full cube: no vanilla model files here). */
    public class_1087 method_4742(class_1091 id) {
        // Any id gets a model here; Minecraft gives the missing model for an id it has not baked.
        synchronized (models) { return models.computeIfAbsent(id, k -> new Model(id.toString(), 6)); }
    }

    /** getMissingModel. */
    public class_1087 method_4744() { return missing; }

    /**
     * getModel by plain id (Fabric's extension, for standalone models added by a model-loading plugin or
     * NeoForge's RegisterAdditional): read from assets/NS/models/PATH.json on the class path; quads = 6 per
     * element; the missing model when there is no such file.
     */
    public class_1087 getModel(class_2960 id) {
        synchronized (models) {
            class_1087 m = models.get(id);
            if (m != null) return m;
            m = load(id);
            models.put(id, m);
            return m;
        }
    }

    private class_1087 load(class_2960 id) {
        String path = "assets/" + id.method_12836() + "/models/" + id.method_12832() + ".json";
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = class_1092.class.getClassLoader();
        try (InputStream in = cl.getResourceAsStream(path)) {
            if (in == null) return missing;
            JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            int elements = 1;
            if (json.isJsonObject()) {
                JsonObject o = json.getAsJsonObject();
                if (o.has("elements") && o.get("elements").isJsonArray()) elements = o.getAsJsonArray("elements").size();
            }
            return new Model(id.toString(), Math.max(1, elements) * 6);
        } catch (Exception e) {
            return missing;
        }
    }

    private static final class Model implements class_1087 {
        private final String name;
        private final int quads;

        Model(String name, int quads) {
            this.name = name;
            this.quads = quads;
        }

        @Override public class_809 method_4709() { return class_809.field_4301; }
        @Override public int standinQuadCount() { return quads; }
        @Override public String standinName() { return name; }
        @Override public String toString() { return name; }
    }
}
