// Stand-in for Minecraft's BufferRenderer (intermediary class_286): "draws" a finished buffer by tallying its vertices.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_286 {
    /** drawWithGlobalProgram: counts the vertices against the current label, keyed by shader and draw mode. */
    public static void method_43433(class_9801 buffer) {
        try (buffer) {
            class_5944 shader = RenderSystem.getShader();
            String layer = (shader == null ? "no_shader" : shader.toString()) + "/" + buffer.standinDrawMode();
            standin.RenderTally.add(layer, buffer.standinVertexCount());
        }
    }
}
