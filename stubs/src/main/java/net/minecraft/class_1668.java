// Stand-in for Minecraft's ExplosiveProjectileEntity (intermediary class_1668): fireballs, which fly straight.
package net.minecraft;

public abstract class class_1668 extends class_1676 {
    protected class_1668(class_1299<? extends class_1668> type, class_1937 world) {
        super(type, world);
    }

    protected class_1668(class_1299<? extends class_1668> type, class_1937 world, class_1309 owner, class_243 velocity) {
        this(type, world);
        method_7432(owner);
        if (owner != null) method_5808(owner.method_23317(), owner.method_23320() - 0.1, owner.method_23321(), owner.method_36454(), owner.method_36455());
        method_18799(velocity);
    }

    @Override
    public void method_5773() {
        // Unlike Minecraft, this tick applies no drag, acceleration or trail particles, so the
        // velocity stays as set.
        baseTick();
        if (method_31481()) return;
        flyAndHit();
    }
}
