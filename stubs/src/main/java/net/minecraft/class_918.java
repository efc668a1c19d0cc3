// Stand-in for Minecraft's ItemRenderer (intermediary class_918): sends an item model's quads to a render layer (counted).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix4f;

public class class_918 {
    /** A renderer that draws an item itself (Fabric's BuiltinItemRendererRegistry.DynamicItemRenderer shape). */
    public interface Builtin {
        void render(class_1799 stack, class_811 mode, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay);
    }

    private static final Map<class_1792, Builtin> BUILTIN = new HashMap<>();

    /** Registers a self-drawing item (the staff); its model is then not drawn as quads. */
    public static void standinRegisterBuiltin(class_1792 item, Builtin renderer) {
        synchronized (BUILTIN) { BUILTIN.put(item, renderer); }
    }

    public static Builtin standinBuiltin(class_1792 item) {
        synchronized (BUILTIN) { return BUILTIN.get(item); }
    }

    private final class_1092 models;

    public class_918(class_1092 models) { this.models = models; }

    /** renderItem: applies the model's transform for the mode and draws its quads (or the item's own renderer). */
    public void method_23179(class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
                             class_4597 vertexConsumers, int light, int overlay, class_1087 model) {
        if (stack.method_7960()) return;
        matrices.method_22903();
        try {
            model.method_4709().method_3503(mode).method_23075(leftHanded, matrices);
            matrices.method_46416(-0.5f, -0.5f, -0.5f);
            Builtin builtin = standinBuiltin(stack.method_7909());
            if (builtin != null) {
                builtin.render(stack, mode, matrices, vertexConsumers, light, overlay);
            } else {
                class_4588 buffer = vertexConsumers.getBuffer(class_1921.standinItemLayer());
                Matrix4f m = matrices.method_23760().method_23761();
                for (int q = 0; q < model.standinQuadCount(); q++) {
                    for (int v = 0; v < 4; v++) {
                        // These are placeholder vertices built from the quad index, white with no
                        // texture and an upward normal, in place of the model's baked quads.
                        buffer.method_22918(m, (v & 1), (v >> 1), (q % 2))
                            .method_1336(255, 255, 255, 255).method_22913(0f, 0f).method_22922(overlay)
                            .method_22916(light).method_22914(0f, 1f, 0f);
                    }
                }
            }
        } finally {
            matrices.method_22909();
        }
    }

    /** renderItem for a holder: looks the model up for the stack, then draws it. */
    public void method_23177(class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
                             class_4597 vertexConsumers, class_1937 world, int light, int overlay, int seed) {
        if (stack.method_7960()) return;
        method_23179(stack, mode, leftHanded, matrices, vertexConsumers, light, overlay, method_4019(stack, world, entity, seed));
    }

    /** getModel: the item's inventory model. */
    public class_1087 method_4019(class_1799 stack, class_1937 world, class_1309 entity, int seed) {
        // World, entity and seed are ignored here, so model overrides never apply as they do in
        // Minecraft.
        return models.method_4742(new class_1091(class_7923.field_41178.method_10221(stack.method_7909()), "inventory"));
    }

    // Mojang name (ItemRenderer.renderStatic), used under commandblock/neoforge/.
    public void renderStatic(class_1799 stack, class_811 mode, int light, int overlay, class_4587 matrices,
                             class_4597 vertexConsumers, class_1937 world, int seed) {
        method_23177(null, stack, mode, false, matrices, vertexConsumers, world, light, overlay, seed);
    }
}
