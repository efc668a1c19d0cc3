// Stand-in for Blaze3D's RenderSystem: the render state calls set here are only kept (nothing is drawn).
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.minecraft.class_5944;

public final class RenderSystem {
    private RenderSystem() {}

    private static Supplier<class_5944> shader = () -> null;
    private static final class_2960[] shaderTextures = new class_2960[12];
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};
    private static boolean blend;
    private static boolean depthTest;
    private static boolean depthMask = true;
    private static boolean cull = true;
    private static float lineWidth = 1f;

    /**
     * This stub keeps the supplier and calls it on every read, whereas Blaze3D calls it once when
     * the shader is set.
     */
    public static void setShader(Supplier<class_5944> program) { shader = program; }
    public static void setShaderTexture(int slot, class_2960 texture) { shaderTextures[slot] = texture; }
    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }
    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    /**
     * Empty in this stub, whereas Blaze3D sets the standard source-alpha, one-minus-source-alpha
     * blend function.
     */
    public static void defaultBlendFunc() {}
    public static void enableDepthTest() { depthTest = true; }
    public static void disableDepthTest() { depthTest = false; }
    public static void depthMask(boolean mask) { depthMask = mask; }
    public static void enableCull() { cull = true; }
    public static void disableCull() { cull = false; }
    public static void lineWidth(float width) { lineWidth = width; }

    public static class_5944 getShader() { return shader.get(); }
    public static class_2960 getShaderTexture(int slot) { return shaderTextures[slot]; }
    public static float[] getShaderColor() { return shaderColor.clone(); }
    public static float getShaderLineWidth() { return lineWidth; }

    /** The state as one line, for the stand-in game's render report. */
    public static String standinState() {
        class_5944 s = shader.get();
        return "shader=" + (s == null ? "none" : s) + " texture=" + shaderTextures[0] + " blend=" + blend
            + " depthTest=" + depthTest + " depthMask=" + depthMask + " cull=" + cull + " lineWidth=" + lineWidth;
    }
}
