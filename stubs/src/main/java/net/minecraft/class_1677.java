// Stand-in for Minecraft's SmallFireballEntity (intermediary class_1677): sets what it hits on fire.
package net.minecraft;

public class class_1677 extends class_1668 {
    public class_1677(class_1299<? extends class_1677> type, class_1937 world) {
        super(type, world);
    }

    /** A small fireball from owner, flying with that velocity. */
    public class_1677(class_1937 world, class_1309 owner, class_243 velocity) {
        super(class_1299.field_6049, world, owner, velocity);
    }

    @Override
    protected void onEntityHit(class_3966 hit) {
        class_1297 target = hit.method_17782();
        int fire = target.method_20802();
        target.method_20803(Math.max(fire, 100));
        if (!target.method_5643(world.method_48963().fireball(this, method_24921()), 5.0f)) target.method_20803(fire);
        method_31472();
    }

    @Override
    protected void onBlockHit(class_3965 hit) {
        // Unlike Minecraft, this sets no block on fire.
        method_31472();
    }
}
