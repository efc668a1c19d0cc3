// Stand-in for Minecraft's HeldItemFeatureRenderer (intermediary class_989): draws the item a living entity holds in one hand.
package net.minecraft;

public class class_989 {
    /** Overlay value for "no overlay". */
    public static final int STANDIN_DEFAULT_OVERLAY = 655360;

    /**
     * renderItem: moves to the hand and draws the held stack through the item renderer. The client mixin
     * hooks this method (HEAD and RETURN); the stand-in game calls it for each held item it draws.
     */
    public void method_4192(class_1309 entity, class_1799 stack, class_811 mode, class_1306 arm,
                            class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (stack.method_7960()) return;
        boolean left = arm == class_1306.field_6182;
        matrices.method_22903();
        // Only the offset is applied here, while Minecraft first applies the arm pose and two
        // rotations.
        matrices.method_46416((left ? -1f : 1f) / 16.0f, 0.125f, -0.625f);
        class_310.method_1551().method_1480().method_23177(entity, stack, mode, left, matrices, vertexConsumers,
            entity.method_37908(), light, STANDIN_DEFAULT_OVERLAY, entity.method_5628());
        matrices.method_22909();
    }
}
