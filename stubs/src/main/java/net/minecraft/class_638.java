// Stand-in for Minecraft's ClientWorld (intermediary class_638): the client's view of the integrated server's world.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

public class class_638 extends class_1937 {
    private final class_3218 serverWorld;
    private class_746 localPlayer;

    /** A view over the server world's blocks and entities, with the local player as the client's own copy. */
    public class_638(class_3218 serverWorld) {
        // Apart from the local player, queries return the server's own entity objects. Minecraft's
        // client world holds separate client copies.
        super(serverWorld, true);
        this.serverWorld = serverWorld;
    }

    /** The server world this view shows. */
    public class_3218 standinServerWorld() { return serverWorld; }

    /** Stand-in game: the local client player (stands in for its server copy in every entity query). */
    public void standinSetLocalPlayer(class_746 player) { this.localPlayer = player; }

    private class_1297 swap(class_1297 e) {
        if (localPlayer != null && e != null && e != localPlayer && e.method_5628() == localPlayer.method_5628()) return localPlayer;
        return e;
    }

    /** getEntities: every entity, the local player as the client's copy. */
    public Iterable<class_1297> method_18112() { return entityList(); }

    @Override public List<class_1297> entityList() {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : super.entityList()) out.add(swap(e));
        return out;
    }

    @Override public class_1297 method_8469(int id) { return swap(super.method_8469(id)); }

    @Override public class_1297 entityByUuid(UUID uuid) { return swap(super.entityByUuid(uuid)); }

    @Override public List<? extends class_1657> method_18456() {
        List<class_1657> out = new ArrayList<>();
        for (class_1657 p : super.method_18456()) out.add((class_1657) swap(p));
        return out;
    }

    @Override public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (T e : super.method_8390(type, box, null)) {
            class_1297 s = swap(e);
            if (!type.isInstance(s)) continue;
            T t = type.cast(s);
            if (predicate == null || predicate.test(t)) out.add(t);
        }
        return out;
    }

    @Override public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : super.method_8333(null, box, null)) {
            class_1297 s = swap(e);
            if (s == except || (except != null && s.method_5628() == except.method_5628())) continue;
            if (predicate == null || predicate.test(s)) out.add(s);
        }
        return out;
    }

    /** playSound: on the client only the local player's own sounds play here; the rest come from the server. */
    @Override public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        if (except != null && localPlayer != null && except == localPlayer) super.method_43128(except, x, y, z, sound, category, volume, pitch);
    }

    /** addParticle: printed, and made by the particle manager when a factory is registered for its type. */
    @Override public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        super.method_8406(particle, x, y, z, vx, vy, vz);
        class_310 client = class_310.method_1551();
        if (client != null) client.field_1713.method_3056(particle, x, y, z, vx, vy, vz);
    }
}
