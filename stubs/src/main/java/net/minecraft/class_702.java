// Stand-in for Minecraft's ParticleManager (intermediary class_702): makes client particles from registered factories and ticks them.
package net.minecraft;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class class_702 {
    private final Map<class_2396<?>, class_707<?>> factories = new HashMap<>();
    private final List<class_703> particles = new ArrayList<>();

    /** Registers the factory for a particle type (what the loaders' particle-factory registration ends in). */
    public <T extends class_2394> void standinRegister(class_2396<T> type, class_707<T> factory) {
        synchronized (factories) { factories.put(type, factory); }
    }

    /** Registers a factory that needs the type's sprites (read from assets/NS/particles/PATH.json). */
    public <T extends class_2394> void standinRegisterSprites(class_2396<T> type, Function<class_4002, class_707<T>> maker) {
        class_2960 id = class_7923.field_41180.method_10221(type);
        standinRegister(type, maker.apply(standinSprites(id)));
    }

    /** The sprites a particle definition file names ("textures": [...]); none when there is no file. */
    public static class_4002 standinSprites(class_2960 particleId) {
        List<class_1058> sprites = new ArrayList<>();
        if (particleId != null) {
            String path = "assets/" + particleId.method_12836() + "/particles/" + particleId.method_12832() + ".json";
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = class_702.class.getClassLoader();
            try (InputStream in = cl.getResourceAsStream(path)) {
                if (in != null) {
                    JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    if (json.isJsonObject()) {
                        JsonObject o = json.getAsJsonObject();
                        if (o.has("textures")) for (JsonElement t : o.getAsJsonArray("textures")) {
                            class_2960 tex = class_2960.method_12829(t.getAsString());
                            if (tex != null) sprites.add(new class_1058(tex));
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (sprites.isEmpty()) sprites.add(new class_1058(class_2960.method_60656("missingno")));
        return new class_4002() {
            @Override public class_1058 method_18138(int age, int maxAge) {
                // Clamped here, and maxAge 0 gives the first sprite. Minecraft indexes
                // age*(n-1)/maxAge unchecked: with 3 sprites, age 5 and maxAge 10 the index is 1,
                // but an age past maxAge overruns.
                return sprites.get(maxAge <= 0 ? 0 : Math.min(sprites.size() - 1, age * (sprites.size() - 1) / maxAge));
            }
            @Override public class_1058 method_18139(class_5819 random) {
                return sprites.get(random.nextInt(sprites.size()));
            }
        };
    }

    /** addParticle: a new particle from the type's factory (null when there is none or it makes none). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public class_703 method_3056(class_2394 parameters, double x, double y, double z, double vx, double vy, double vz) {
        class_707 factory;
        synchronized (factories) { factory = factories.get(parameters.method_10295()); }
        class_310 client = class_310.method_1551();
        if (factory == null || client == null || client.field_1687 == null) return null;
        class_703 p = factory.method_3090(parameters, client.field_1687, x, y, z, vx, vy, vz);
        // No cap here. Minecraft keeps at most 16384 particles per texture sheet and drops the
        // oldest.
        if (p != null) synchronized (particles) { particles.add(p); }
        return p;
    }

    /** tick: every particle ages; dead ones go. */
    public void method_3057() {
        List<class_703> now;
        synchronized (particles) { now = new ArrayList<>(particles); }
        for (class_703 p : now) {
            p.method_3070();
            if (!p.method_3086()) synchronized (particles) { particles.remove(p); }
        }
    }

    /** The living particles, for the stand-in game. */
    public List<class_703> standinParticles() {
        synchronized (particles) { return new ArrayList<>(particles); }
    }

    /** Draws every particle into the provider, one layer per texture sheet (counted by the render tally). */
    public void standinRender(class_4597.class_4598 vertexConsumers, class_4184 camera, float tickDelta) {
        for (class_703 p : standinParticles()) {
            class_3999 sheet = p.method_18122();
            if (sheet == class_3999.field_17832) continue;
            p.method_3074(vertexConsumers.getBuffer(class_1921.standinParticleLayer(sheet)), camera, tickDelta);
        }
        vertexConsumers.method_22993();
    }
}
