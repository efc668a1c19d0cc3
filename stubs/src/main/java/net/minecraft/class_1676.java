// Stand-in for Minecraft's ProjectileEntity (intermediary class_1676): an entity with an owner that flies and hits.
package net.minecraft;

import java.util.UUID;

public abstract class class_1676 extends class_1297 {
    private UUID ownerUuid;
    private class_1297 owner;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) {
        super(type, world);
    }

    /** setOwner */
    public void method_7432(class_1297 owner) {
        this.owner = owner;
        this.ownerUuid = owner == null ? null : owner.method_5667();
    }

    /** getOwner */
    public class_1297 method_24921() {
        if (owner != null && !owner.method_31481()) return owner;
        if (ownerUuid != null && world != null) {
            class_1297 found = world.entityByUuid(ownerUuid);
            if (found != null) owner = found;
            return found;
        }
        return null;
    }

    /** setVelocity(x, y, z, speed, divergence): along (x, y, z) at that speed, spread by divergence; faces where it flies. */
    public void method_7485(double x, double y, double z, float speed, float divergence) {
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len < 1.0E-7) len = 1.0;
        java.util.Random r = world.javaRandom();
        double dx = x / len + r.nextGaussian() * 0.0075 * divergence;
        double dy = y / len + r.nextGaussian() * 0.0075 * divergence;
        double dz = z / len + r.nextGaussian() * 0.0075 * divergence;
        method_18800(dx * speed, dy * speed, dz * speed);
        faceVelocity();
    }

    /** Turns yaw and pitch to the direction of flight. */
    protected void faceVelocity() {
        class_243 v = method_18798();
        double h = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
        if (h < 1.0E-7 && Math.abs(v.field_1351) < 1.0E-7) return;
        method_36456((float) Math.toDegrees(Math.atan2(-v.field_1352, v.field_1350)));
        method_36457((float) Math.toDegrees(Math.atan2(-v.field_1351, h)));
    }

    /** Whether the projectile may hit that entity (not spectators, not its owner right after launch). */
    protected boolean canHit(class_1297 entity) {
        if (!entity.method_5805() || entity.method_7325() || entity == this) return false;
        if (entity instanceof class_8113 || entity instanceof class_1542) return false;
        // Here the owner is skipped for five ticks; Minecraft skips it until the projectile has
        // left the owner's box.
        return !(age < 5 && entity == method_24921());
    }

    /**
     * Moves along the velocity this tick: the first block or entity on the way is hit (onBlockHit /
     * onEntityHit). NoClip projectiles hit nothing.
     */
    protected void flyAndHit() {
        class_243 from = method_19538();
        class_243 v = method_18798();
        class_243 to = from.method_1019(v);
        if (!field_5960) {
            class_3965 blockHit = world.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
            if (blockHit.method_17783() != class_239.class_240.field_1333) to = blockHit.method_17784();
            class_3966 entityHit = class_1675.method_18077(world, this, from, to, method_5829().method_18804(v).method_1014(1.0), this::canHit);
            if (entityHit != null) {
                onEntityHit(entityHit);
                if (method_31481()) return;
            } else if (blockHit.method_17783() != class_239.class_240.field_1333) {
                method_33574(blockHit.method_17784());
                onBlockHit(blockHit);
                return;
            }
        }
        method_33574(to);
        faceVelocity();
    }

    protected void onEntityHit(class_3966 hit) {
    }

    protected void onBlockHit(class_3965 hit) {
    }

    @Override
    protected void writeCustomDataToNbt(class_2487 nbt) {
        // The owner is written as a string here; Minecraft stores the owner UUID as an int array.
        if (ownerUuid != null) nbt.method_10582("Owner", ownerUuid.toString());
    }

    @Override
    protected void readCustomDataFromNbt(class_2487 nbt) {
        if (nbt.method_10545("Owner")) {
            ownerUuid = UUID.fromString(nbt.method_10558("Owner"));
            owner = null;
        }
    }
}
