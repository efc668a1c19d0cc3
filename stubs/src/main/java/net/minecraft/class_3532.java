// Stand-in for Minecraft's MathHelper (intermediary class_3532); Mojang's Mth.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    /**
     * Exact Math.sin here, while the real helper reads a precomputed sine table, so results can
     * differ slightly.
     */
    public static float method_15374(float value) {
        return (float) Math.sin(value);
    }

    /** wrapDegrees: into [-180, 180). */
    public static float method_15393(float degrees) {
        float f = degrees % 360.0f;
        if (f >= 180.0f) f -= 360.0f;
        if (f < -180.0f) f += 360.0f;
        return f;
    }

    public static double method_16436(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static float method_16439(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    // Mojang names (NeoForge code).
    public static float sin(float value) { return method_15374(value); }

    public static float wrapDegrees(float degrees) { return method_15393(degrees); }

    public static double lerp(double delta, double start, double end) { return method_16436(delta, start, end); }

    public static float lerp(float delta, float start, float end) { return method_16439(delta, start, end); }
}
