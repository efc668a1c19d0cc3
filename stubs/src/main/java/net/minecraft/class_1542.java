// Stand-in for Minecraft's ItemEntity (intermediary class_1542): a dropped stack players pick up by walking into it.
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 stack = new class_1799(class_1802.field_8162);
    private int pickupDelay;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    /** A stack dropped at (x, y, z) with a small random toss. */
    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.field_6052, world);
        method_5814(x, y, z);
        java.util.Random r = world.javaRandom();
        method_18800(r.nextDouble() * 0.2 - 0.1, 0.2, r.nextDouble() * 0.2 - 0.1);
        this.stack = stack;
    }

    /** getStack */
    public class_1799 method_6983() {
        return stack;
    }

    /** setStack */
    public void method_6979(class_1799 stack) {
        this.stack = stack;
    }

    /** setToDefaultPickupDelay: ten ticks before anyone can pick it up. */
    public void method_6988() {
        pickupDelay = 10;
    }

    @Override
    public class_2561 method_5477() {
        class_2561 custom = method_5797();
        return custom != null ? custom : stack.method_7909().method_7848();
    }

    @Override
    public void method_5773() {
        baseTick();
        if (method_31481()) return;
        if (stack.method_7960()) {
            method_31472();
            return;
        }
        // Every positive delay counts down here; Minecraft leaves a delay of 32767 untouched, so
        // such an item is never picked up.
        if (pickupDelay > 0) pickupDelay--;
        if (!method_5740()) method_18799(method_18798().method_1023(0.0, 0.04, 0.0));
        class_243 v = method_18798();
        move(v.field_1352, v.field_1351, v.field_1350);
        // Ground friction is fixed at 0.6 times 0.98; Minecraft uses the slipperiness of the block
        // below and bounces a falling item off the ground.
        double friction = method_24828() ? 0.6 * 0.98 : 0.98;
        v = method_18798();
        method_18800(v.field_1352 * friction, v.field_1351 * 0.98, v.field_1350 * friction);
        if (age >= 6000) {
            method_31472();
            return;
        }
        if (pickupDelay == 0 && !world.field_9236) tryPickup();
    }

    private void tryPickup() {
        class_238 reach = method_5829().method_1014(1.0);
        for (class_1657 player : world.method_18456()) {
            if (!player.method_5805() || player.method_7325() || !player.method_5829().method_994(reach)) continue;
            player.method_31548().method_7394(stack);
            if (stack.method_7960()) {
                method_31472();
                return;
            }
        }
    }

    @Override
    public String describe() {
        return super.describe() + " x" + stack.method_7947();
    }

    @Override
    protected void writeCustomDataToNbt(class_2487 nbt) {
        nbt.method_10569("PickupDelay", pickupDelay);
        nbt.method_10569("Age", age);
    }

    @Override
    protected void readCustomDataFromNbt(class_2487 nbt) {
        if (nbt.method_10545("PickupDelay")) pickupDelay = nbt.method_10550("PickupDelay");
        if (nbt.method_10545("Age")) age = nbt.method_10550("Age");
    }
}
