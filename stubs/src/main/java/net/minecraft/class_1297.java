// Stand-in for Minecraft's Entity (intermediary class_1297).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final class_1299<?> type;
    protected class_1937 world;
    private int id = NEXT_ID.getAndIncrement();
    /**
     * Unlike Minecraft, which gives each new entity a random UUID, this stub derives the UUID from
     * the id.
     */
    private UUID uuid = new UUID(0x5374616E64496EL, id);

    private double x, y, z;
    /** prevX / prevY / prevZ: position at the start of this tick (for drawing between ticks). */
    public double field_6014, field_6036, field_5969;
    private float yaw, pitch;
    /** prevYaw / prevPitch */
    public float field_5982, field_6004;
    private class_243 velocity = class_243.field_1353;
    /** velocityDirty */
    public boolean field_6007;
    /** velocityModified: the velocity was set and must be sent to clients. */
    public boolean field_6037;
    /** noClip: moves through blocks. */
    public boolean field_5960;
    /** horizontalCollision / verticalCollision of the last move. */
    public boolean field_5976, field_5992;
    private boolean onGround;
    /** fallDistance */
    public float field_6017;
    /** timeUntilRegen: ticks left of hurt invulnerability. */
    public int field_6008;
    public int age;

    private final Set<String> commandTags = new HashSet<>();
    private class_2561 customName;
    private boolean noGravity, glowing, invulnerable, silent, sneaking;
    private int fireTicks;
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();
    private RemovalReason removalReason;

    /** Why an entity left its world. */
    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    // ---- identity ----

    /** getType */
    public class_1299<?> method_5864() {
        return type;
    }

    /** getId: the number the world and packets know this entity by. */
    public int method_5628() {
        return id;
    }

    /** setId */
    public void method_5838(int id) {
        this.id = id;
    }

    /** getUuid */
    public UUID method_5667() {
        return uuid;
    }

    /** setUuid */
    public void method_5826(UUID uuid) {
        this.uuid = uuid;
        // A UUID of this game's own kind (a saved entity's): later entities' ids go past it, so none gets it again.
        if (uuid.getMostSignificantBits() == 0x5374616E64496EL) NEXT_ID.accumulateAndGet((int) uuid.getLeastSignificantBits() + 1, Math::max);
    }

    /** Mojang getUUID */
    public UUID getUUID() {
        return method_5667();
    }

    /** getWorld */
    public class_1937 method_37908() {
        return world;
    }

    /** Mojang level() */
    public class_1937 level() {
        return method_37908();
    }

    /** Moves the entity into another world (the game's dimension change). */
    public void setWorld(class_1937 world) {
        this.world = world;
    }

    /** getName: the custom name, else the type's name. */
    public class_2561 method_5477() {
        if (customName != null) return customName;
        return class_2561.method_43470(type.getReadableName());
    }

    /** Mojang getName */
    public class_2561 getName() {
        return method_5477();
    }

    /** getDisplayName */
    public class_2561 method_5476() {
        return method_5477();
    }

    /** getCustomName */
    public class_2561 method_5797() {
        return customName;
    }

    /** setCustomName */
    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    /** getServer */
    public net.minecraft.server.MinecraftServer method_5682() {
        return world == null ? null : world.method_8503();
    }

    // ---- position ----

    /** getX */
    public double method_23317() {
        return x;
    }

    /** getY */
    public double method_23318() {
        return y;
    }

    /** getZ */
    public double method_23321() {
        return z;
    }

    /** Mojang getX / getY / getZ */
    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** Mojang xo / yo / zo (previous position) */
    public double getXo() {
        return field_6014;
    }

    public double getYo() {
        return field_6036;
    }

    public double getZo() {
        return field_5969;
    }

    /** getPos */
    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    /** Mojang position() */
    public class_243 position() {
        return method_19538();
    }

    /** getBlockPos: the block the feet are in. */
    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    /** Mojang blockPosition() */
    public class_2338 blockPosition() {
        return method_24515();
    }

    /** getLerpedPos: between the previous and the current position. */
    public class_243 method_30950(float tickDelta) {
        return new class_243(lerp(tickDelta, field_6014, x), lerp(tickDelta, field_6036, y), lerp(tickDelta, field_5969, z));
    }

    /** setPosition(x, y, z) */
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** setPosition(Vec3d) */
    public void method_33574(class_243 pos) {
        method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    /** refreshPositionAndAngles: position, previous position and rotation at once (no drawing between). */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        method_36456(yaw);
        method_36457(pitch);
        field_5982 = this.yaw;
        field_6004 = this.pitch;
    }

    /** requestTeleport */
    public void method_5859(double x, double y, double z) {
        method_5808(x, y, z, yaw, pitch);
        field_6017 = 0;
    }

    /** getWidth */
    public float method_17681() {
        return type.getWidth() * getScale();
    }

    /** getHeight */
    public float method_17682() {
        return type.getHeight() * getScale();
    }

    /** Size factor (living entities have a SCALE attribute). */
    protected float getScale() {
        return 1.0f;
    }

    /** getStandingEyeHeight */
    public float method_5751() {
        return type.getEyeHeight() * getScale();
    }

    /** Mojang getEyeHeight */
    public float getEyeHeight() {
        return method_5751();
    }

    /** getEyeY */
    public double method_23320() {
        return y + method_5751();
    }

    /** getEyePos */
    public class_243 method_33571() {
        return new class_243(x, method_23320(), z);
    }

    /** getCameraPosVec: the eye position between the previous and the current tick. */
    public class_243 method_5836(float tickDelta) {
        return new class_243(lerp(tickDelta, field_6014, x), lerp(tickDelta, field_6036, y) + method_5751(), lerp(tickDelta, field_5969, z));
    }

    /** getBoundingBox */
    public class_238 method_5829() {
        double h = method_17681() / 2.0;
        return new class_238(x - h, y, z - h, x + h, y + method_17682(), z + h);
    }

    /** distanceTo */
    public float method_5739(class_1297 other) {
        return (float) Math.sqrt(method_5858(other));
    }

    /** squaredDistanceTo(Entity) */
    public double method_5858(class_1297 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** squaredDistanceTo(Vec3d) */
    public double method_5707(class_243 p) {
        double dx = x - p.field_1352, dy = y - p.field_1351, dz = z - p.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- rotation ----

    /** getYaw */
    public float method_36454() {
        return yaw;
    }

    /** setYaw */
    public void method_36456(float yaw) {
        if (Float.isFinite(yaw)) this.yaw = yaw % 360.0f;
    }

    /** getPitch */
    public float method_36455() {
        return pitch;
    }

    /** setPitch (kept within -90..90) */
    public void method_36457(float pitch) {
        if (Float.isFinite(pitch)) this.pitch = Math.max(-90.0f, Math.min(90.0f, pitch % 360.0f));
    }

    /** Mojang getXRot / getYRot and xRotO (pitch and yaw, previous pitch) */
    public float getXRot() {
        return pitch;
    }

    public float getYRot() {
        return yaw;
    }

    public float getXRotO() {
        return field_6004;
    }

    /** getRotationVector: the unit look vector of the current pitch and yaw. */
    public class_243 method_5720() {
        return rotationVector(pitch, yaw);
    }

    /** Mojang getLookAngle */
    public class_243 getLookAngle() {
        return method_5720();
    }

    /** getRotationVec: the look vector between the previous and the current rotation. */
    public class_243 method_5828(float tickDelta) {
        return rotationVector(lerp(tickDelta, field_6004, pitch), lerp(tickDelta, field_5982, yaw));
    }

    protected static class_243 rotationVector(float pitch, float yaw) {
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        double c = Math.cos(p);
        return new class_243(Math.sin(w) * c, -Math.sin(p), Math.cos(w) * c);
    }

    /** setHeadYaw: living entities turn their head; others have none. */
    public void method_5847(float headYaw) {
    }

    /** getTargetingMargin: how much bigger than its box the entity is to aim at. */
    public float method_5871() {
        return 0.0f;
    }

    /** getHorizontalFacing: the compass direction of the yaw (0 = south, 90 = west). */
    public class_2350 method_5735() {
        int q = Math.floorMod(Math.round(yaw / 90.0f), 4);
        return switch (q) {
            case 0 -> class_2350.field_11035;
            case 1 -> class_2350.field_11039;
            case 2 -> class_2350.field_11043;
            default -> class_2350.field_11034;
        };
    }

    // ---- velocity and movement ----

    /** getVelocity */
    public class_243 method_18798() {
        return velocity;
    }

    /** Mojang getDeltaMovement */
    public class_243 getDeltaMovement() {
        return velocity;
    }

    /** setVelocity(Vec3d) */
    public void method_18799(class_243 v) {
        this.velocity = v;
    }

    /** setVelocity(x, y, z) */
    public void method_18800(double vx, double vy, double vz) {
        method_18799(new class_243(vx, vy, vz));
    }

    /** addVelocity */
    public void method_5762(double dx, double dy, double dz) {
        method_18799(velocity.method_1031(dx, dy, dz));
        field_6007 = true;
    }

    /** isOnGround */
    public boolean method_24828() {
        return onGround;
    }

    /** setOnGround */
    public void method_24830(boolean onGround) {
        this.onGround = onGround;
    }

    /** hasNoGravity */
    public boolean method_5740() {
        return noGravity;
    }

    /** setNoGravity */
    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /**
     * Moves by (dx, dy, dz), stopped by solid blocks unless noClip: Y first, then X, then Z, each cut
     * at the first block box in the way. Sets the collision flags and onGround, and adds up fall distance.
     */
    public void move(double dx, double dy, double dz) {
        // Unlike Minecraft, this stub has no step-up, so entities do not climb blocks up to their
        // step height. It also always clips X before Z, where Minecraft clips the larger
        // horizontal move first.
        if (field_5960 || world == null) {
            method_5814(x + dx, y + dy, z + dz);
            field_5976 = false;
            field_5992 = false;
            return;
        }
        class_238 box = method_5829();
        List<class_238> walls = world.blockCollisions(this, box.method_18804(new class_243(dx, dy, dz)).method_1014(1.0E-7));
        double minX = box.field_1323, minY = box.field_1322, minZ = box.field_1321, maxX = box.field_1320, maxY = box.field_1325, maxZ = box.field_1324;
        double my = dy;
        for (class_238 w : walls) my = clipY(w, minX, minZ, maxX, maxZ, minY, maxY, my);
        minY += my;
        maxY += my;
        double mx = dx;
        for (class_238 w : walls) mx = clipX(w, minY, minZ, maxY, maxZ, minX, maxX, mx);
        minX += mx;
        maxX += mx;
        double mz = dz;
        for (class_238 w : walls) mz = clipZ(w, minX, minY, maxX, maxY, minZ, maxZ, mz);
        method_5814(x + mx, y + my, z + mz);
        field_5976 = mx != dx || mz != dz;
        field_5992 = my != dy;
        boolean wasOnGround = onGround;
        onGround = field_5992 && dy < 0;
        if (mx != dx || mz != dz || my != dy) {
            class_243 v = velocity;
            method_18800(mx != dx ? 0 : v.field_1352, my != dy ? 0 : v.field_1351, mz != dz ? 0 : v.field_1350);
        }
        if (onGround) {
            if (field_6017 > 0) onLanding(field_6017);
            field_6017 = 0;
        } else if (my < 0) {
            field_6017 -= (float) my;
        }
        if (!wasOnGround && onGround) field_6007 = true;
    }

    private static final double EPS = 1.0E-7;

    private static double clipY(class_238 w, double minX, double minZ, double maxX, double maxZ, double minY, double maxY, double d) {
        if (w.field_1320 <= minX + EPS || w.field_1323 >= maxX - EPS || w.field_1324 <= minZ + EPS || w.field_1321 >= maxZ - EPS) return d;
        if (d > 0 && w.field_1322 >= maxY - EPS) return Math.min(d, w.field_1322 - maxY);
        if (d < 0 && w.field_1325 <= minY + EPS) return Math.max(d, w.field_1325 - minY);
        return d;
    }

    private static double clipX(class_238 w, double minY, double minZ, double maxY, double maxZ, double minX, double maxX, double d) {
        if (w.field_1325 <= minY + EPS || w.field_1322 >= maxY - EPS || w.field_1324 <= minZ + EPS || w.field_1321 >= maxZ - EPS) return d;
        if (d > 0 && w.field_1323 >= maxX - EPS) return Math.min(d, w.field_1323 - maxX);
        if (d < 0 && w.field_1320 <= minX + EPS) return Math.max(d, w.field_1320 - minX);
        return d;
    }

    private static double clipZ(class_238 w, double minX, double minY, double maxX, double maxY, double minZ, double maxZ, double d) {
        if (w.field_1320 <= minX + EPS || w.field_1323 >= maxX - EPS || w.field_1325 <= minY + EPS || w.field_1322 >= maxY - EPS) return d;
        if (d > 0 && w.field_1321 >= maxZ - EPS) return Math.min(d, w.field_1321 - maxZ);
        if (d < 0 && w.field_1324 <= minZ + EPS) return Math.max(d, w.field_1324 - minZ);
        return d;
    }

    /** Called when the entity lands after falling; living entities take fall damage here. */
    protected void onLanding(float fallDistance) {
    }

    /** raycast: the block the entity looks at, up to maxDistance from the eyes. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 start = method_5836(tickDelta);
        class_243 end = start.method_1019(method_5828(tickDelta).method_1021(maxDistance));
        return world.method_17742(new class_3959(start, end, class_3959.class_3960.field_17559,
                includeFluids ? class_3959.class_242.field_1347 : class_3959.class_242.field_1348, this));
    }

    // ---- ticking ----

    /** tick: one game tick of this entity. */
    public void method_5773() {
        baseTick();
    }

    /** The part of the tick every entity does: previous position and rotation, age, fire. */
    public void baseTick() {
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        field_5982 = yaw;
        field_6004 = pitch;
        age++;
        if (field_6008 > 0) field_6008--;
        if (fireTicks > 0) {
            fireTicks--;
            if (fireTicks % 20 == 0 && this instanceof class_1309 living && world != null && !world.field_9236) {
                living.method_5643(world.method_48963().onFire(), 1.0f);
            }
        }
        // Fixed at -128 in this stub. Minecraft uses 64 below the world's bottom Y, so the limit
        // differs by dimension.
        if (y < -128 && world != null && !world.field_9236) onOutOfWorld();
    }

    /** Falling out of the world. */
    protected void onOutOfWorld() {
        method_31472();
    }

    /** interact: what a player's right click on this entity does; plain entities do nothing. */
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    // ---- damage ----

    /** damage: plain entities ignore damage. */
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    /** isInvulnerableTo: invulnerable entities ignore all damage but the kind that bypasses invulnerability. */
    public boolean method_5679(class_1282 source) {
        return isRemoved() || (invulnerable && !source.method_48789(class_8103.field_42242));
    }

    /** isImmuneToExplosion: whether an explosion leaves this entity alone. */
    public boolean method_5659(class_1927 explosion) {
        return false;
    }

    // ---- flags ----

    /** isAlive */
    public boolean method_5805() {
        return !isRemoved();
    }

    /** isRemoved */
    public boolean method_31481() {
        return removalReason != null;
    }

    private boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    /** discard: removed from its world for good. */
    public void method_31472() {
        remove(RemovalReason.DISCARDED);
    }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (vehicle != null) stopRiding();
        for (class_1297 p : new ArrayList<>(passengers)) p.stopRiding();
        if (world != null) world.onEntityRemoved(this);
    }

    /** Lets a removed entity (a respawning player) come back. */
    public void unsetRemoved() {
        removalReason = null;
    }

    /** isGlowing */
    public boolean method_5851() {
        return glowing;
    }

    /** setGlowing */
    public void method_5834(boolean glowing) {
        this.glowing = glowing;
    }

    /** isInvulnerable */
    public boolean method_5655() {
        return invulnerable;
    }

    /** setInvulnerable */
    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** isSilent */
    public boolean method_5701() {
        return silent;
    }

    /** setSilent */
    public void method_5803(boolean silent) {
        this.silent = silent;
    }

    /** isSneaking */
    public boolean method_5715() {
        return sneaking;
    }

    /** setSneaking */
    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** isSpectator */
    public boolean method_7325() {
        return false;
    }

    /** getFireTicks */
    public int method_20802() {
        return fireTicks;
    }

    /** setFireTicks */
    public void method_20803(int ticks) {
        this.fireTicks = ticks;
    }

    /** extinguish */
    public void method_5646() {
        fireTicks = 0;
    }

    /** hasPermissionLevel: plain entities have none. */
    public boolean method_5687(int level) {
        return level <= 0;
    }

    // ---- command tags ----

    /** getCommandTags */
    public Set<String> method_5752() {
        return commandTags;
    }

    /** addCommandTag: false if already there (or 1024 tags). */
    public boolean method_5780(String tag) {
        return commandTags.size() < 1024 && commandTags.add(tag);
    }

    /** removeCommandTag */
    public boolean method_5738(String tag) {
        return commandTags.remove(tag);
    }

    // ---- vehicles ----

    /** getVehicle */
    public class_1297 method_5854() {
        return vehicle;
    }

    /** startRiding */
    public boolean method_5804(class_1297 entity) {
        // Only self and null are refused here. Minecraft also refuses to let an entity ride its
        // own passenger chain, and refuses riding its current vehicle again.
        if (entity == this || entity == null) return false;
        if (vehicle != null) stopRiding();
        vehicle = entity;
        entity.passengers.add(this);
        return true;
    }

    /** stopRiding */
    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    // ---- sound ----

    /** playSound: where the entity is, unless it is silent. */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        if (!silent && world != null) world.method_43128(null, x, y, z, sound, getSoundCategory(), volume, pitch);
    }

    /** getSoundCategory */
    public class_3419 getSoundCategory() {
        return class_3419.field_15254;
    }

    // ---- NBT ----

    /** writeNbt: the entity's data as NBT (flags, fire, fall distance, custom name, subclass data). */
    public class_2487 method_5647(class_2487 nbt) {
        // Unlike Minecraft, this stub writes no Pos, Motion, Rotation or UUID, so a round trip
        // loses position and identity.
        nbt.method_10566("FallDistance", class_2494.method_23244(field_6017));
        nbt.method_10569("Fire", fireTicks);
        nbt.method_10556("OnGround", onGround);
        nbt.method_10556("Invulnerable", invulnerable);
        // Stored as a plain string here. Minecraft stores the custom name as serialized text.
        if (customName != null) nbt.method_10582("CustomName", customName.getString());
        if (silent) nbt.method_10556("Silent", true);
        if (noGravity) nbt.method_10556("NoGravity", true);
        if (glowing) nbt.method_10556("Glowing", true);
        writeCustomDataToNbt(nbt);
        return nbt;
    }

    /** readNbt: sets the entity from the keys present in the NBT. */
    public void method_5651(class_2487 nbt) {
        if (nbt.method_10545("Fire")) fireTicks = nbt.method_10550("Fire");
        if (nbt.method_10545("OnGround")) onGround = nbt.method_10577("OnGround");
        if (nbt.method_10545("Invulnerable")) invulnerable = nbt.method_10577("Invulnerable");
        if (nbt.method_10545("CustomName")) customName = class_2561.method_43470(nbt.method_10558("CustomName"));
        if (nbt.method_10545("Silent")) silent = nbt.method_10577("Silent");
        if (nbt.method_10545("NoGravity")) noGravity = nbt.method_10577("NoGravity");
        if (nbt.method_10545("Glowing")) glowing = nbt.method_10577("Glowing");
        readCustomDataFromNbt(nbt);
    }

    /** readCustomDataFromNbt: subclass data. */
    protected void readCustomDataFromNbt(class_2487 nbt) {
    }

    /** writeCustomDataToNbt: subclass data. */
    protected void writeCustomDataToNbt(class_2487 nbt) {
    }

    // ---- helpers ----

    protected static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    protected static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** One line for event output: id, type and name. */
    public String describe() {
        return method_5628() + " " + type.toShortString() + " " + method_5477().getString();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + describe() + String.format(" @ %.2f %.2f %.2f]", x, y, z);
    }
}
