// What the stand-in loaders read from a mod's metadata files on the class path (fabric.mod.json, META-INF/neoforge.mods.toml).
package standin.boot;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class ModMetadata {
    /** The loader that read it: "fabric" or "neoforge". */
    public final String loader;
    public final String modId;
    /** For NeoForge the language loader (modLoader), for Fabric "fabric". */
    public final String modLoader;
    public final List<String> mixinConfigs;
    /** Fabric entry points by kind ("main", "client", "modmenu"): class names (adapter "kotlin" or default: both handled). */
    public final Map<String, List<String>> entrypoints;

    private ModMetadata(String loader, String modId, String modLoader, List<String> mixinConfigs, Map<String, List<String>> entrypoints) {
        this.loader = loader;
        this.modId = modId;
        this.modLoader = modLoader;
        this.mixinConfigs = Collections.unmodifiableList(mixinConfigs);
        this.entrypoints = Collections.unmodifiableMap(entrypoints);
    }

    /** Every mod of that loader on the class path, in class-path order. */
    public static List<ModMetadata> read(String loader, ClassLoader classLoader) {
        String file = switch (loader) {
            case "fabric" -> "fabric.mod.json";
            case "neoforge" -> "META-INF/neoforge.mods.toml";
            default -> throw new IllegalArgumentException("unknown loader '" + loader + "' (fabric or neoforge)");
        };
        List<ModMetadata> mods = new ArrayList<>();
        try {
            Enumeration<URL> urls = classLoader.getResources(file);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                try (InputStream in = url.openStream()) {
                    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    mods.addAll(loader.equals("fabric") ? List.of(fabric(text)) : neoforge(text));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        return mods;
    }

    /**
     * Only id, mixins and entrypoints are read; Fabric Loader's checks of fields such as
     * schemaVersion and depends are not made here.
     */
    static ModMetadata fabric(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        String id = root.get("id").getAsString();
        List<String> mixins = new ArrayList<>();
        if (root.has("mixins")) for (JsonElement e : root.getAsJsonArray("mixins")) {
            if (e.isJsonPrimitive()) mixins.add(e.getAsString());
            else {
                JsonObject o = e.getAsJsonObject();
                String env = o.has("environment") ? o.get("environment").getAsString() : "*";
                if (!env.equals("server")) mixins.add(o.get("config").getAsString());
            }
        }
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (root.has("entrypoints")) for (Map.Entry<String, JsonElement> kind : root.getAsJsonObject("entrypoints").entrySet()) {
            List<String> names = new ArrayList<>();
            JsonArray arr = kind.getValue().getAsJsonArray();
            for (JsonElement e : arr) names.add(e.isJsonPrimitive() ? e.getAsString() : e.getAsJsonObject().get("value").getAsString());
            entrypoints.put(kind.getKey(), names);
        }
        return new ModMetadata("fabric", id, "fabric", mixins, entrypoints);
    }

    /** A small TOML reader: top-level keys, [[mods]] and [[mixins]] tables; other tables are skipped. */
    static List<ModMetadata> neoforge(String toml) {
        String modLoader = null;
        List<String> ids = new ArrayList<>();
        List<String> mixins = new ArrayList<>();
        String table = "";
        for (String raw : toml.split("\n")) {
            String line = stripComment(raw).trim();
            if (line.isEmpty()) continue;
            // Unlike a full TOML parser, each line is read alone: [[mods]] sets table mods and
            // [[dependencies.x]] sets dependencies.x, whose keys are skipped; multi-line strings,
            // arrays and inline tables are not understood.
            if (line.startsWith("[")) { table = line.replace("[", "").replace("]", "").trim(); continue; }
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String key = line.substring(0, eq).trim();
            String value = unquote(line.substring(eq + 1).trim());
            if (table.isEmpty() && key.equals("modLoader")) modLoader = value;
            else if (table.equals("mods") && key.equals("modId")) ids.add(value);
            else if (table.equals("mixins") && key.equals("config")) mixins.add(value);
        }
        List<ModMetadata> mods = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++)
            mods.add(new ModMetadata("neoforge", ids.get(i), modLoader, i == 0 ? mixins : new ArrayList<>(), new LinkedHashMap<>()));
        return mods;
    }

    private static String stripComment(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') quoted = !quoted;
            else if (c == '#' && !quoted) return line.substring(0, i);
        }
        return line;
    }

    private static String unquote(String v) {
        if (v.length() >= 2 && (v.startsWith("\"") && v.endsWith("\"") || v.startsWith("'") && v.endsWith("'"))) return v.substring(1, v.length() - 1);
        return v;
    }

    @Override
    public String toString() {
        return loader + " mod " + modId + " mixins=" + mixinConfigs + " entrypoints=" + entrypoints;
    }
}
