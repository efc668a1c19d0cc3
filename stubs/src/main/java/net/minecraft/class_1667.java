// Stand-in for Minecraft's ArrowEntity (intermediary class_1667).
package net.minecraft;

public class class_1667 extends class_1665 {
    public class_1667(class_1299<? extends class_1667> type, class_1937 world) {
        super(type, world);
    }

    /** An arrow shot by owner, made from that arrow stack (shotFrom is the bow, or null). */
    public class_1667(class_1937 world, class_1309 owner, class_1799 stack, class_1799 shotFrom) {
        // shotFrom is ignored here; Minecraft keeps the weapon stack.
        super(class_1299.field_6122, world, owner, stack);
    }
}
