// Stand-in for Minecraft's ServerWorld (intermediary class_3218).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BooleanSupplier;

public class class_3218 extends class_1937 {
    private final net.minecraft.server.MinecraftServer server;
    private final class_3215 chunkManager = new class_3215(this);

    public class_3218(net.minecraft.server.MinecraftServer server, class_5321<class_1937> key, long seed) {
        super(key, false, seed);
        this.server = server;
    }

    @Override
    public net.minecraft.server.MinecraftServer method_8503() {
        return server;
    }

    /** Mojang getServer */
    public net.minecraft.server.MinecraftServer getServer() {
        return server;
    }

    /** getStructureTemplateManager: the server's saved structure templates. */
    public class_3485 method_14183() {
        return server.method_27727();
    }

    /** getChunkManager */
    public class_3215 method_14178() {
        return chunkManager;
    }

    /**
     * tick: the world's own work for one tick. Time advances, then every entity ticks (movement by
     * velocity with gravity, block collisions, TNT fuses and explosions, status effects, item use).
     */
    public void method_18765(BooleanSupplier shouldKeepTicking) {
        advanceTime();
        for (class_1297 e : entityList()) {
            if (e.method_31481() || e.method_37908() != this) continue;
            e.method_5773();
        }
    }

    @Override
    protected void onEntityAdded(class_1297 entity) {
        for (standin.Hooks.EntityLoad l : standin.Hooks.ENTITY_LOAD) l.loaded(entity, this);
    }

    /** getEntity by UUID */
    public class_1297 method_14190(UUID uuid) {
        return entityByUuid(uuid);
    }

    /** iterateEntities */
    public Iterable<class_1297> method_27909() {
        return entityList();
    }

    @Override
    public List<class_3222> method_18456() {
        List<class_3222> out = new ArrayList<>();
        for (class_1297 e : entityList()) if (e instanceof class_3222 p) out.add(p);
        return out;
    }

    /**
     * spawnParticles: count particles spread around (x, y, z), printed as [particles] id count x y z;
     * returns how many players were near enough (32 blocks) to see them.
     */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        standin.Console.event("particles", particleId(particle) + " " + count + " " + coords(x, y, z));
        int seen = 0;
        for (class_3222 p : method_18456()) if (p.method_5707(new class_243(x, y, z)) < 32.0 * 32.0) seen++;
        // The local client gets them too (as the particle packet would) and makes them through its particle manager.
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1687 != null && client.field_1687.standinServerWorld() == this && client.field_1724 != null
            && client.field_1724.method_5707(new class_243(x, y, z)) < 32.0 * 32.0) {
            java.util.Random r = client.field_1687.javaRandom();
            if (count == 0) client.field_1713.method_3056(particle, x, y, z, dx * speed, dy * speed, dz * speed);
            for (int i = 0; i < count; i++) client.field_1713.method_3056(particle, x + r.nextGaussian() * dx, y + r.nextGaussian() * dy,
                z + r.nextGaussian() * dz, r.nextGaussian() * speed, r.nextGaussian() * speed, r.nextGaussian() * speed);
        }
        return seen;
    }

    /** Mojang sendParticles */
    public <T extends class_2394> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return method_14199(particle, x, y, z, count, dx, dy, dz, speed);
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "ServerWorld[%s]", method_27983());
    }
}
