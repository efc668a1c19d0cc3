// Stand-in for Minecraft's PersistentProjectileEntity (intermediary class_1665): arrows, which stick in blocks.
package net.minecraft;

public abstract class class_1665 extends class_1676 {
    /** pickupType: who may pick the arrow up once it is stuck. */
    public class_1666 field_7572 = class_1666.field_7592;
    private double damage = 2.0;
    protected boolean inGround;
    private int inGroundTime;
    private class_1799 stack;

    protected class_1665(class_1299<? extends class_1665> type, class_1937 world) {
        super(type, world);
        this.stack = new class_1799(class_1802.field_8107);
    }

    protected class_1665(class_1299<? extends class_1665> type, class_1937 world, class_1309 owner, class_1799 stack) {
        this(type, world);
        this.stack = stack.method_7972();
        method_7432(owner);
        if (owner != null) {
            method_5808(owner.method_23317(), owner.method_23320() - 0.1, owner.method_23321(), owner.method_36454(), owner.method_36455());
            if (owner instanceof class_1657 player) field_7572 = player.method_7337() ? class_1666.field_7594 : class_1666.field_7593;
        }
    }

    /** setDamage: base damage, times the speed on hit. */
    public void method_7438(double damage) {
        this.damage = damage;
    }

    @Override
    public void method_5773() {
        baseTick();
        if (method_31481()) return;
        if (inGround) {
            if (!world.isSolidAt(method_24515()) && !world.isSolidAt(class_2338.method_49637(method_23317(), method_23318() - 0.05, method_23321()))) {
                inGround = false;
                inGroundTime = 0;
            } else {
                if (++inGroundTime >= 1200) method_31472();
                tryPickup();
                return;
            }
        }
        flyAndHit();
        if (method_31481() || inGround) return;
        class_243 v = method_18798().method_1021(0.99);
        if (!method_5740()) v = v.method_1023(0.0, 0.05, 0.0);
        method_18799(v);
    }

    @Override
    protected void onEntityHit(class_3966 hit) {
        class_1297 target = hit.method_17782();
        // No random critical bonus is added here, unlike Minecraft, which adds one for a critical
        // arrow.
        int amount = (int) Math.ceil(Math.max(0.0, Math.min(Integer.MAX_VALUE, method_18798().method_1033() * damage)));
        class_1297 owner = method_24921();
        if (target.method_5643(world.method_48963().arrow(this, owner), amount)) {
            method_31472();
        } else {
            // Minecraft also turns a blocked arrow round by 180 degrees of yaw, which this stub
            // skips.
            method_18799(method_18798().method_1021(-0.1));
        }
    }

    @Override
    protected void onBlockHit(class_3965 hit) {
        inGround = true;
        method_18799(class_243.field_1353);
    }

    private void tryPickup() {
        if (field_7572 == class_1666.field_7592) return;
        for (class_1657 player : world.method_18456()) {
            if (!player.method_5805() || !player.method_5829().method_994(method_5829().method_1014(0.5))) continue;
            if (field_7572 == class_1666.field_7594) {
                if (!player.method_7337()) continue;
            } else if (!player.method_31548().method_7394(stack.method_7972())) {
                continue;
            }
            method_31472();
            return;
        }
    }

    @Override
    protected void writeCustomDataToNbt(class_2487 nbt) {
        super.writeCustomDataToNbt(nbt);
        nbt.method_10567("pickup", (byte) field_7572.ordinal());
        nbt.method_10556("inGround", inGround);
    }

    @Override
    protected void readCustomDataFromNbt(class_2487 nbt) {
        super.readCustomDataFromNbt(nbt);
        // An out-of-range byte wraps round here, so 4 gives ALLOWED through floorMod(4, 3) = 1,
        // where Minecraft gives DISALLOWED for a negative value or one such as 4.
        if (nbt.method_10545("pickup")) field_7572 = class_1666.values()[Math.floorMod(nbt.method_10571("pickup"), 3)];
        if (nbt.method_10545("inGround")) inGround = nbt.method_10577("inGround");
    }

    /** Stand-in for Minecraft's PersistentProjectileEntity.PickupPermission (intermediary class_1665$class_1666). */
    public enum class_1666 {
        /** DISALLOWED */
        field_7592,
        /** ALLOWED */
        field_7593,
        /** CREATIVE_ONLY */
        field_7594
    }
}
