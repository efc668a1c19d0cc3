// Stand-in for Minecraft's Explosion (intermediary class_1927): hurts and pushes the entities around it.
package net.minecraft;

import java.util.List;

public class class_1927 {
    private final class_1937 world;
    private final class_1297 entity;
    private final class_1309 causingEntity;
    private final double x, y, z;
    private final float power;

    public class_1927(class_1937 world, class_1297 entity, class_1309 causingEntity, double x, double y, double z, float power) {
        this.world = world;
        this.entity = entity;
        this.causingEntity = causingEntity;
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
    }

    /** What exploded (a TNT). */
    public class_1297 getEntity() {
        return entity;
    }

    /** Who set it off. */
    public class_1309 getCausingEntity() {
        return causingEntity;
    }

    public class_243 getPosition() {
        return new class_243(x, y, z);
    }

    public float getPower() {
        return power;
    }

    /**
     * Every entity within twice the power is hurt and pushed away from the centre, more the closer it is,
     * unless it is immune to explosions (isImmuneToExplosion).
     */
    public void affectEntities() {
        double radius = power * 2.0;
        class_238 box = new class_238(x - radius - 1, y - radius - 1, z - radius - 1, x + radius + 1, y + radius + 1, z + radius + 1);
        List<class_1297> hit = world.method_8333(entity, box, e -> true);
        class_1282 source = world.method_48963().explosion(entity, causingEntity);
        for (class_1297 e : hit) {
            if (e.method_5659(this)) continue;
            double dx = e.method_23317() - x, dy = e.method_23320() - y, dz = e.method_23321() - z;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Unlike Minecraft, closeness is not scaled by the entity's exposure, so blocks in
            // between never shield it.
            double closeness = 1.0 - Math.sqrt(e.method_5707(new class_243(x, y, z))) / radius;
            if (closeness <= 0.0 || dist == 0.0) continue;
            e.method_5643(source, (float) (int) ((closeness * closeness + closeness) / 2.0 * 7.0 * radius + 1.0));
            double push = closeness;
            e.method_18799(e.method_18798().method_1031(dx / dist * push, dy / dist * push, dz / dist * push));
            e.field_6037 = true;
        }
    }
}
