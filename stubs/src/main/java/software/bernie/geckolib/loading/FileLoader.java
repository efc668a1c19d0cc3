// Stand-in for GeckoLib's FileLoader: reads .geo.json models and .animation.json files from the classpath assets.
package software.bernie.geckolib.loading;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_2960;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;

/**
 * Parses GeckoLib model and animation JSON from classpath resources under assets/, whereas
 * GeckoLib reads them through the game's resource manager. Models keep bones, pivots, rotations
 * and box cubes. Animations keep rotation and position keyframes, with seconds turned into ticks
 * by multiplying by 20.
 */
public final class FileLoader {
    private FileLoader() {}

    /** assets/<namespace>/<path> from [loader] (then the context class loader). */
    public static JsonObject readJson(class_2960 location, ClassLoader loader) {
        String path = "assets/" + location.method_12836() + "/" + location.method_12832();
        InputStream in = loader == null ? null : loader.getResourceAsStream(path);
        if (in == null && Thread.currentThread().getContextClassLoader() != null)
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
        if (in == null) throw new IllegalStateException("GeckoLib: resource not found: " + path);
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("GeckoLib: cannot read " + path, e);
        }
    }

    /** Bones of the first "minecraft:geometry" entry: name, parent, pivot, rotation (degrees -> radians), cubes. */
    public static BakedGeoModel loadModel(class_2960 location, ClassLoader loader) {
        JsonObject geometry = readJson(location, loader).getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        JsonObject description = geometry.has("description") ? geometry.getAsJsonObject("description") : new JsonObject();
        int texW = description.has("texture_width") ? description.get("texture_width").getAsInt() : 64;
        int texH = description.has("texture_height") ? description.get("texture_height").getAsInt() : 64;
        Map<String, GeoBone> bones = new LinkedHashMap<>();
        List<GeoBone> top = new ArrayList<>();
        JsonArray boneArray = geometry.has("bones") ? geometry.getAsJsonArray("bones") : new JsonArray();
        // Parents may come after their children in the file: create bones in passes until all are placed.
        List<JsonObject> pending = new ArrayList<>();
        boneArray.forEach(e -> pending.add(e.getAsJsonObject()));
        while (!pending.isEmpty()) {
            int before = pending.size();
            for (var it = pending.iterator(); it.hasNext(); ) {
                JsonObject b = it.next();
                String parentName = b.has("parent") ? b.get("parent").getAsString() : null;
                GeoBone parent = parentName == null ? null : bones.get(parentName);
                if (parentName != null && parent == null) continue;
                float[] pivot = vec(b.get("pivot"));
                float[] rot = vec(b.get("rotation"));
                GeoBone bone = new GeoBone(parent, b.get("name").getAsString(), pivot[0], pivot[1], pivot[2],
                        (float) Math.toRadians(rot[0]), (float) Math.toRadians(rot[1]), (float) Math.toRadians(rot[2]));
                if (b.has("cubes")) {
                    for (JsonElement c : b.getAsJsonArray("cubes")) {
                        JsonObject cube = c.getAsJsonObject();
                        float[] origin = vec(cube.get("origin"));
                        float[] size = vec(cube.get("size"));
                        // Per-face uv objects give a texture offset of 0,0, and cube rotation,
                        // pivot, inflate and mirror are never read, whereas GeckoLib applies all
                        // of these.
                        float[] uv = cube.has("uv") && cube.get("uv").isJsonArray() ? vec(cube.get("uv")) : new float[3];
                        bone.getCubes().add(new GeoCube(origin[0], origin[1], origin[2], size[0], size[1], size[2], uv[0], uv[1]));
                    }
                }
                bones.put(bone.getName(), bone);
                if (parent == null) top.add(bone);
                else parent.getChildBones().add(bone);
                it.remove();
            }
            if (pending.size() == before)
                throw new IllegalStateException("GeckoLib: " + location + ": bones with unknown parents: " + pending);
        }
        return new BakedGeoModel(top, bones, texW, texH);
    }

    /** The file's animations by name: length (seconds -> ticks), loop setting, bone rotation/position keyframes. */
    public static Map<String, Animation> loadAnimations(class_2960 location, ClassLoader loader) {
        JsonObject root = readJson(location, loader);
        Map<String, Animation> out = new LinkedHashMap<>();
        if (!root.has("animations")) return out;
        for (Map.Entry<String, JsonElement> a : root.getAsJsonObject("animations").entrySet()) {
            JsonObject anim = a.getValue().getAsJsonObject();
            RawAnimation.LoopType loop = RawAnimation.LoopType.PLAY_ONCE;
            if (anim.has("loop")) {
                JsonElement l = anim.get("loop");
                if (l.getAsJsonPrimitive().isBoolean()) {
                    if (l.getAsBoolean()) loop = RawAnimation.LoopType.LOOP;
                } else if ("hold_on_last_frame".equals(l.getAsString())) {
                    loop = RawAnimation.LoopType.HOLD_ON_LAST_FRAME;
                }
            }
            Map<String, Animation.BoneAnimation> bones = new LinkedHashMap<>();
            double last = 0;
            if (anim.has("bones")) {
                for (Map.Entry<String, JsonElement> b : anim.getAsJsonObject("bones").entrySet()) {
                    JsonObject channels = b.getValue().getAsJsonObject();
                    List<Animation.Keyframe> rotation = keyframes(channels.get("rotation"));
                    // No scale channel is read, though GeckoLib animates bone scale as well.
                    List<Animation.Keyframe> position = keyframes(channels.get("position"));
                    for (Animation.Keyframe k : rotation) last = Math.max(last, k.time());
                    for (Animation.Keyframe k : position) last = Math.max(last, k.time());
                    bones.put(b.getKey(), new Animation.BoneAnimation(rotation, position));
                }
            }
            double length = anim.has("animation_length") ? anim.get("animation_length").getAsDouble() * 20 : last;
            out.put(a.getKey(), new Animation(a.getKey(), length, loop, bones));
        }
        return out;
    }

    /** A channel: a constant [x,y,z], or {"seconds": [x,y,z] | {"vector"|"post": [x,y,z]}}; times -> ticks. */
    private static List<Animation.Keyframe> keyframes(JsonElement channel) {
        List<Animation.Keyframe> frames = new ArrayList<>();
        if (channel == null || channel.isJsonNull()) return frames;
        if (!channel.isJsonObject()) {
            float[] v = vec(channel);
            frames.add(new Animation.Keyframe(0, v[0], v[1], v[2]));
            return frames;
        }
        for (Map.Entry<String, JsonElement> k : channel.getAsJsonObject().entrySet()) {
            double time = Double.parseDouble(k.getKey()) * 20;
            JsonElement value = k.getValue();
            if (value.isJsonObject()) {
                JsonObject o = value.getAsJsonObject();
                // Easing and lerp modes are ignored, and pre is used only when there is neither
                // vector nor post, so each keyframe carries one value, unlike in GeckoLib.
                value = o.has("vector") ? o.get("vector") : o.has("post") ? o.get("post") : o.get("pre");
            }
            float[] v = vec(value);
            frames.add(new Animation.Keyframe(time, v[0], v[1], v[2]));
        }
        frames.sort(Comparator.comparingDouble(Animation.Keyframe::time));
        return frames;
    }

    /** [x,y,z] (or a single number for all three); entries that are not numbers (Molang) count as 0. */
    private static float[] vec(JsonElement e) {
        float[] out = new float[3];
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < 3 && i < a.size(); i++) out[i] = number(a.get(i));
        } else {
            out[0] = out[1] = out[2] = number(e);
        }
        return out;
    }

    private static float number(JsonElement e) {
        try {
            // GeckoLib evaluates Molang strings while the animation plays; here any string that
            // does not parse as a number becomes 0.
            return e.getAsJsonPrimitive().isNumber() ? e.getAsFloat() : Float.parseFloat(e.getAsString().trim());
        } catch (RuntimeException ex) {
            return 0;
        }
    }
}
