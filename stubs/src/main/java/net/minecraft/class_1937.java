// Stand-in for Minecraft's World (intermediary class_1937): block states by position and the entities in it.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class class_1937 implements class_1922 {
    /** OVERWORLD: the key of the stand-in game's first world. */
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));
    /** NETHER: the key of its second world. */
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("the_nether"));

    /** What a world keeps; a client view shares its server world's. */
    protected static final class Storage {
        final Map<Long, class_2680> blocks = new HashMap<>();
        final Map<Integer, class_1297> entities = new LinkedHashMap<>();
        final Map<UUID, class_1297> byUuid = new HashMap<>();
        long time;
    }

    /** isClient */
    public final boolean field_9236;
    /** random */
    public final class_5819 field_9229;
    protected final Storage storage;
    private final class_5321<class_1937> registryKey;
    private final class_8109 damageSources = new class_8109();
    private final java.util.Random javaRandom;

    /**
     * A world with storage of its own (a client world that overrides the queries to read elsewhere may
     * use this; the key is the overworld's).
     */
    protected class_1937(boolean isClient) {
        this(field_25179, isClient, 0L);
    }

    /** A world of its own (the server's). */
    protected class_1937(class_5321<class_1937> registryKey, boolean isClient, long seed) {
        this.field_9236 = isClient;
        this.registryKey = registryKey;
        this.storage = new Storage();
        this.field_9229 = class_5819.create(seed);
        this.javaRandom = new java.util.Random(seed ^ 0x5DEECE66DL);
    }

    /** A view over another world's blocks and entities (the client's view of the integrated server's world). */
    protected class_1937(class_1937 viewOf, boolean isClient) {
        this.field_9236 = isClient;
        this.registryKey = viewOf.registryKey;
        this.storage = viewOf.storage;
        this.field_9229 = class_5819.create(viewOf.javaRandom.nextLong());
        this.javaRandom = new java.util.Random(viewOf.javaRandom.nextLong());
    }

    /** getRegistryKey */
    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    /** Mojang getRandom */
    public class_5819 getRandom() {
        return field_9229;
    }

    /** java.util.Random for the stand-in's own rolls (spread, toss). */
    public java.util.Random javaRandom() {
        return javaRandom;
    }

    /** getTime: ticks since the world started. */
    public long method_8510() {
        return storage.time;
    }

    protected void advanceTime() {
        storage.time++;
    }

    /** getDamageSources */
    public class_8109 method_48963() {
        return damageSources;
    }

    /** getServer: null on the client. */
    public net.minecraft.server.MinecraftServer method_8503() {
        return null;
    }

    private static class_5455 registryManager;

    /** getRegistryManager: one manager over all of Registries' registries. */
    public class_5455 method_30349() {
        if (registryManager == null) registryManager = class_5455.method_40302(class_7923.field_41167);
        return registryManager;
    }

    // ---- blocks ----

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    private static long key(class_2338 pos) {
        return key(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    private static class_2680 air() {
        return class_2246.field_10124.method_9564();
    }

    /** getBlockState: air where nothing was set. */
    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 s = storage.blocks.get(key(pos));
        return s == null ? air() : s;
    }

    /** getBlockEntity: the stand-in keeps no block entities. */
    @Override
    public class_2586 method_8321(class_2338 pos) {
        // Always null here, unlike Minecraft, where blocks such as chests hold a block entity.
        return null;
    }

    /** setBlockState: false if the block was already in that state. */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    /** setBlockState with update flags (the stand-in has no neighbour updates). Prints [block] on a change. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2680 old = method_8320(pos);
        if (old == state || old.equals(state)) return false;
        long k = key(pos);
        if (state.method_26215()) storage.blocks.remove(k);
        else storage.blocks.put(k, state);
        standin.Console.event("block", pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " " + blockId(state));
        return true;
    }

    /** Sets a block without printing (the game laying its floor before play starts). */
    public void standinSetBlockQuietly(class_2338 pos, class_2680 state) {
        long k = key(pos);
        if (state.method_26215()) storage.blocks.remove(k);
        else storage.blocks.put(k, state);
    }

    /** The registry id of a state's block. */
    public static String blockId(class_2680 state) {
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        return id == null ? String.valueOf(state) : id.toString();
    }

    /** breakBlock: air in its place, with its break sound, and its item dropped if drop; false if it was air. */
    public boolean method_22352(class_2338 pos, boolean drop) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return false;
        if (!field_9236) {
            class_2498 group = state.method_26231();
            method_8396(null, pos, group.method_10595(), class_3419.field_15245, (group.field_11540 + 1.0f) / 2.0f, group.field_11539 * 0.8f);
        }
        boolean changed = method_8652(pos, air(), 3);
        if (drop && !field_9236) {
            // Drops one of the block's own item, unlike Minecraft, which drops by the block's loot
            // table.
            class_1792 item = state.method_26204().method_8389();
            if (item != class_1802.field_8162) {
                class_243 c = pos.method_46558();
                class_1542 dropped = new class_1542(this, c.field_1352, c.field_1351 - 0.25, c.field_1350, new class_1799(item));
                dropped.method_6988();
                method_8649(dropped);
            }
        }
        return changed;
    }

    /** removeBlock: air in its place, nothing dropped; false if it was air already. */
    public boolean method_8650(class_2338 pos, boolean move) {
        // Always leaves air and ignores move, unlike Minecraft, which leaves a waterlogged block's
        // fluid in place.
        return method_8652(pos, air(), 3);
    }

    /** Whether the block at pos has a collision shape. */
    public boolean isSolidAt(class_2338 pos) {
        class_2680 s = method_8320(pos);
        return !s.method_26215() && !s.method_26220(this, pos).method_1110();
    }

    /** The collision boxes of the blocks inside box (what stops an entity moving through it). */
    public List<class_238> blockCollisions(class_1297 entity, class_238 box) {
        List<class_238> out = new ArrayList<>();
        int x0 = (int) Math.floor(box.field_1323) - 1, y0 = (int) Math.floor(box.field_1322) - 1, z0 = (int) Math.floor(box.field_1321) - 1;
        int x1 = (int) Math.floor(box.field_1320) + 1, y1 = (int) Math.floor(box.field_1325) + 1, z1 = (int) Math.floor(box.field_1324) + 1;
        // A box spanning over two million cells yields no collisions at all; Minecraft checks it
        // whole.
        if ((long) (x1 - x0) * (y1 - y0) * (z1 - z0) > 2_000_000L) return out;
        if ((long) (x1 - x0) * (y1 - y0) * (z1 - z0) > storage.blocks.size()) {
            for (Map.Entry<Long, class_2680> e : storage.blocks.entrySet()) {
                long k = e.getKey();
                int x = (int) (k >> 38), y = (int) (k << 52 >> 52), z = (int) (k << 26 >> 38);
                if (x < x0 || x > x1 || y < y0 || y > y1 || z < z0 || z > z1) continue;
                addCollision(out, new class_2338(x, y, z), e.getValue(), box);
            }
            return out;
        }
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) {
                    class_2680 s = storage.blocks.get(key(x, y, z));
                    if (s != null) addCollision(out, new class_2338(x, y, z), s, box);
                }
        return out;
    }

    private void addCollision(List<class_238> out, class_2338 pos, class_2680 state, class_238 box) {
        if (state.method_26215()) return;
        class_265 shape = state.method_26220(this, pos);
        if (shape.method_1110()) return;
        // Only the shape's bounding box counts, so a stair collides as a full cube, unlike
        // Minecraft, which tests each box of the shape.
        class_238 b = shape.method_1107().method_997(new class_243(pos.method_10263(), pos.method_10264(), pos.method_10260()));
        if (b.method_994(box)) out.add(b);
    }

    /** isSpaceEmpty: no block collision box overlaps box. */
    public boolean method_8587(class_1297 entity, class_238 box) {
        return blockCollisions(entity, box).isEmpty();
    }

    @Override
    public class_3965 method_17742(class_3959 context) {
        class_243 from = context.getStart(), to = context.getEnd();
        if (from.equals(to)) return missed(from, to);
        double dx = to.field_1352 - from.field_1352, dy = to.field_1351 - from.field_1351, dz = to.field_1350 - from.field_1350;
        int x = (int) Math.floor(from.field_1352), y = (int) Math.floor(from.field_1351), z = (int) Math.floor(from.field_1350);
        int ex = (int) Math.floor(to.field_1352), ey = (int) Math.floor(to.field_1351), ez = (int) Math.floor(to.field_1350);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tmx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1.0 - frac(from.field_1352) : frac(from.field_1352));
        double tmy = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1.0 - frac(from.field_1351) : frac(from.field_1351));
        double tmz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1.0 - frac(from.field_1350) : frac(from.field_1350));
        // Gives up after 4096 blocks with a miss; Minecraft walks the whole segment.
        for (int steps = 0; steps < 4096; steps++) {
            class_3965 hit = hitBlock(context, new class_2338(x, y, z), from, to);
            if (hit != null) return hit;
            if (x == ex && y == ey && z == ez) break;
            if (tmx < tmy && tmx < tmz) {
                if (tmx > 1.0) break;
                x += sx;
                tmx += tdx;
            } else if (tmy < tmz) {
                if (tmy > 1.0) break;
                y += sy;
                tmy += tdy;
            } else {
                if (tmz > 1.0) break;
                z += sz;
                tmz += tdz;
            }
        }
        return missed(from, to);
    }

    private static double frac(double v) {
        return v - Math.floor(v);
    }

    private class_3965 hitBlock(class_3959 context, class_2338 pos, class_243 from, class_243 to) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return null;
        // Fluids are never hit, unlike Minecraft, whose context can ask for them; and only the
        // shape's bounding box is tested, not its boxes.
        class_265 shape = context.shapeType() == class_3959.class_3960.field_17558 ? state.method_26220(this, pos) : state.method_26218(this, pos);
        if (shape.method_1110()) return null;
        class_238 b = shape.method_1107();
        double ox = pos.method_10263(), oy = pos.method_10264(), oz = pos.method_10260();
        double[] r = class_1675.clipFace(b.field_1323 + ox, b.field_1322 + oy, b.field_1321 + oz, b.field_1320 + ox, b.field_1325 + oy, b.field_1324 + oz, from, to);
        if (r == null) return null;
        double t = r[0];
        class_243 at = new class_243(from.field_1352 + (to.field_1352 - from.field_1352) * t, from.field_1351 + (to.field_1351 - from.field_1351) * t,
                from.field_1350 + (to.field_1350 - from.field_1350) * t);
        if (r[1] < 0) return new class_3965(at, facing(from.method_1020(to)), pos, true);
        return new class_3965(at, FACES[(int) r[1]], pos, false);
    }

    private static final class_2350[] FACES = {class_2350.field_11039, class_2350.field_11034, class_2350.field_11033, class_2350.field_11036, class_2350.field_11043, class_2350.field_11035};

    /** The direction closest to the vector. */
    static class_2350 facing(class_243 v) {
        double ax = Math.abs(v.field_1352), ay = Math.abs(v.field_1351), az = Math.abs(v.field_1350);
        if (ax >= ay && ax >= az) return v.field_1352 >= 0 ? class_2350.field_11034 : class_2350.field_11039;
        if (ay >= az) return v.field_1351 >= 0 ? class_2350.field_11036 : class_2350.field_11033;
        return v.field_1350 >= 0 ? class_2350.field_11035 : class_2350.field_11043;
    }

    private static class_3965 missed(class_243 from, class_243 to) {
        return class_3965.createMissed(to, facing(from.method_1020(to)), class_2338.method_49638(to));
    }

    // ---- entities ----

    /** spawnEntity: adds the entity (prints [entity+]); false if it is already in the world or removed. */
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || storage.byUuid.containsKey(entity.method_5667())) return false;
        entity.setWorld(this);
        storage.entities.put(entity.method_5628(), entity);
        storage.byUuid.put(entity.method_5667(), entity);
        standin.Console.event("entity+", entity.describe());
        onEntityAdded(entity);
        return true;
    }

    /** After an entity joined (the server world tells the loaders). */
    protected void onEntityAdded(class_1297 entity) {
    }

    /** Called by an entity that was removed: it leaves the world (prints [entity-]). */
    public void onEntityRemoved(class_1297 entity) {
        if (storage.entities.get(entity.method_5628()) != entity) return;
        storage.entities.remove(entity.method_5628());
        storage.byUuid.remove(entity.method_5667());
        standin.Console.event("entity-", entity.describe());
    }

    /** All entities (the stand-in's listing, also for client views). */
    public Iterable<class_1297> standinEntities() {
        return entityList();
    }

    /** getEntityById */
    public class_1297 method_8469(int id) {
        return storage.entities.get(id);
    }

    /** The entity with that UUID, or null. */
    public class_1297 entityByUuid(UUID uuid) {
        return uuid == null ? null : storage.byUuid.get(uuid);
    }

    /** All entities, in the order they joined. */
    public List<class_1297> entityList() {
        return new ArrayList<>(storage.entities.values());
    }

    /** getPlayers */
    public List<? extends class_1657> method_18456() {
        List<class_1657> out = new ArrayList<>();
        for (class_1297 e : storage.entities.values()) if (e instanceof class_1657 p) out.add(p);
        return out;
    }

    /** Mojang players() */
    public List<? extends class_1657> players() {
        return method_18456();
    }

    /** getPlayerByUuid */
    public class_1657 method_18470(UUID uuid) {
        for (class_1657 p : method_18456()) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    /** getEntitiesByClass: the entities of that class whose box meets box and that pass the predicate. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : new ArrayList<>(storage.entities.values())) {
            if (!type.isInstance(e) || e.method_31481() || !e.method_5829().method_994(box)) continue;
            T t = type.cast(e);
            if (predicate == null || predicate.test(t)) out.add(t);
        }
        return out;
    }

    /** getOtherEntities: the entities but except whose box meets box and that pass the predicate. */
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : new ArrayList<>(storage.entities.values())) {
            if (e == except || e.method_31481() || !e.method_5829().method_994(box)) continue;
            if (predicate == null || predicate.test(e)) out.add(e);
        }
        return out;
    }

    /** An explosion at (x, y, z): its sound and particles, then damage and knockback to the entities around. */
    public class_1927 createExplosion(class_1297 entity, class_1309 causingEntity, double x, double y, double z, float power) {
        class_1927 explosion = new class_1927(this, entity, causingEntity, x, y, z, power);
        standin.Console.event("sound", "minecraft:entity.generic.explode " + coords(x, y, z) + String.format(Locale.ROOT, " %.2f %.2f", 4.0f, 0.7f));
        standin.Console.event("particles", "minecraft:explosion_emitter 1 " + coords(x, y, z));
        // No blocks are broken here; Minecraft's explosions can also destroy the blocks around.
        explosion.affectEntities();
        return explosion;
    }

    // ---- sounds and particles ----

    /** playSound at a point: printed as [sound] id x y z volume pitch. */
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        standin.Console.event("sound", soundId(sound) + " " + coords(x, y, z) + String.format(Locale.ROOT, " %.2f %.2f", volume, pitch));
    }

    /** playSound at the centre of a block. */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        method_43128(except, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, sound, category, volume, pitch);
    }

    /** addParticle: one particle, shown (printed) on the client only. */
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        if (field_9236) standin.Console.event("particles", particleId(particle) + " 1 " + coords(x, y, z));
    }

    /** Mojang addParticle */
    public void addParticle(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        method_8406(particle, x, y, z, vx, vy, vz);
    }

    protected static String coords(double x, double y, double z) {
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", x, y, z);
    }

    protected static String soundId(class_3414 sound) {
        if (sound == null) return "null";
        class_2960 id = sound.method_14833();
        return id == null ? String.valueOf(sound) : id.toString();
    }

    protected static String particleId(class_2394 particle) {
        class_2960 id = class_7923.field_41180.method_10221(particle.method_10295());
        return id == null ? String.valueOf(particle) : id.toString();
    }
}
