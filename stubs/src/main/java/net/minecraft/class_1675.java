// Stand-in for Minecraft's ProjectileUtil (intermediary class_1675): which entity a segment hits first.
package net.minecraft;

import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {}

    /**
     * getEntityCollision: the entity (other than the projectile, among those in box that pass the
     * predicate) whose box, grown by 0.3, the segment start..end crosses first; null if none.
     */
    public static class_3966 method_18077(class_1937 world, class_1297 projectile, class_243 start, class_243 end, class_238 box, Predicate<class_1297> predicate) {
        class_3966 best = null;
        double bestDist = Double.MAX_VALUE;
        for (class_1297 e : world.method_8333(projectile, box, predicate)) {
            class_243 hit = clip(e.method_5829().method_1014(0.3), start, end);
            if (hit == null) continue;
            double d = start.method_1025(hit);
            if (d < bestDist) {
                bestDist = d;
                best = new class_3966(e, hit);
            }
        }
        return best;
    }

    /**
     * raycast: the nearest entity (other than entity, in box, passing the predicate) crossed by the
     * segment min..max within the squared distance maxDistance; an entity whose box holds min is hit at min.
     */
    public static class_3966 method_18075(class_1297 entity, class_243 min, class_243 max, class_238 box, Predicate<class_1297> predicate, double maxDistance) {
        class_1937 world = entity.method_37908();
        class_3966 best = null;
        double bestDist = maxDistance;
        for (class_1297 e : world.method_8333(entity, box, predicate)) {
            // The box is not grown by a targeting margin here, as it is in Minecraft.
            class_238 target = e.method_5829();
            if (contains(target, min)) {
                if (bestDist >= 0.0) {
                    best = new class_3966(e, min);
                    bestDist = 0.0;
                }
                continue;
            }
            class_243 hit = clip(target, min, max);
            if (hit == null) continue;
            double d = min.method_1025(hit);
            // Riders of the same vehicle get no special case here; Minecraft takes them only when
            // no other entity is hit.
            if (d < bestDist || bestDist == 0.0) {
                best = new class_3966(e, hit);
                bestDist = d;
            }
        }
        return best;
    }

    static boolean contains(class_238 b, class_243 p) {
        return p.field_1352 >= b.field_1323 && p.field_1352 < b.field_1320 && p.field_1351 >= b.field_1322 && p.field_1351 < b.field_1325
                && p.field_1350 >= b.field_1321 && p.field_1350 < b.field_1324;
    }

    /** Where the segment from..to first enters the box, or null. */
    public static class_243 clip(class_238 b, class_243 from, class_243 to) {
        double[] r = clipFace(b.field_1323, b.field_1322, b.field_1321, b.field_1320, b.field_1325, b.field_1324, from, to);
        if (r == null) return null;
        double t = r[0];
        return new class_243(from.field_1352 + (to.field_1352 - from.field_1352) * t, from.field_1351 + (to.field_1351 - from.field_1351) * t,
                from.field_1350 + (to.field_1350 - from.field_1350) * t);
    }

    /**
     * Slab test of a segment against a box: {t (0..1 along the segment), face} or null. face: 0 west, 1 east,
     * 2 down, 3 up, 4 north, 5 south (the side of the box that was entered); -1 if from is inside.
     */
    public static double[] clipFace(double minX, double minY, double minZ, double maxX, double maxY, double maxZ, class_243 from, class_243 to) {
        double[] o = {from.field_1352, from.field_1351, from.field_1350};
        double[] d = {to.field_1352 - o[0], to.field_1351 - o[1], to.field_1350 - o[2]};
        double[] lo = {minX, minY, minZ};
        double[] hi = {maxX, maxY, maxZ};
        double tEnter = 0.0, tExit = 1.0;
        int face = -1;
        for (int a = 0; a < 3; a++) {
            if (Math.abs(d[a]) < 1.0E-12) {
                if (o[a] < lo[a] || o[a] > hi[a]) return null;
                continue;
            }
            double t1 = (lo[a] - o[a]) / d[a], t2 = (hi[a] - o[a]) / d[a];
            int f1 = a * 2, f2 = a * 2 + 1;
            if (t1 > t2) {
                double tt = t1; t1 = t2; t2 = tt;
                int ff = f1; f1 = f2; f2 = ff;
            }
            if (t1 > tEnter) {
                tEnter = t1;
                face = f1;
            }
            tExit = Math.min(tExit, t2);
            if (tEnter > tExit) return null;
        }
        return new double[] {tEnter, face};
    }
}
