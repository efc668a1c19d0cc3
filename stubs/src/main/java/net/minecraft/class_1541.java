// Stand-in for Minecraft's TntEntity (intermediary class_1541): primed TNT that explodes when its fuse runs out.
package net.minecraft;

public class class_1541 extends class_1297 {
    private int fuse = 80;
    private class_1309 causingEntity;

    public class_1541(class_1299<? extends class_1541> type, class_1937 world) {
        super(type, world);
    }

    /** Primed TNT at (x, y, z), lit by igniter, with the little hop it makes when lit. */
    public class_1541(class_1937 world, double x, double y, double z, class_1309 igniter) {
        this(class_1299.field_6063, world);
        method_5814(x, y, z);
        double angle = world.javaRandom().nextDouble() * Math.PI * 2;
        method_18800(-Math.sin(angle) * 0.02, 0.2, -Math.cos(angle) * 0.02);
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        this.causingEntity = igniter;
    }

    /** setFuse */
    public void method_6967(int fuse) {
        this.fuse = fuse;
    }

    /** Ticks left. */
    public int getFuse() {
        return fuse;
    }

    /** Who lit it. */
    public class_1309 getCausingEntity() {
        return causingEntity;
    }

    @Override
    public void method_5773() {
        baseTick();
        if (method_31481()) return;
        if (!method_5740()) method_18799(method_18798().method_1023(0.0, 0.04, 0.0));
        class_243 v = method_18798();
        move(v.field_1352, v.field_1351, v.field_1350);
        v = method_18798().method_1021(0.98);
        if (method_24828()) v = new class_243(v.field_1352 * 0.7, v.field_1351 * -0.5, v.field_1350 * 0.7);
        method_18799(v);
        // Minecraft also spawns a smoke particle on the client each tick while the fuse burns;
        // this stub spawns none.
        if (--fuse <= 0) {
            method_31472();
            if (!world.field_9236) explode();
        }
    }

    private void explode() {
        world.createExplosion(this, causingEntity, method_23317(), method_23318() + method_17682() / 16.0, method_23321(), 4.0f);
    }

    @Override
    protected void writeCustomDataToNbt(class_2487 nbt) {
        // The fuse is stored as an int here; Minecraft writes it as a short.
        nbt.method_10569("fuse", fuse);
    }

    @Override
    protected void readCustomDataFromNbt(class_2487 nbt) {
        if (nbt.method_10545("fuse")) fuse = nbt.method_10550("fuse");
    }
}
