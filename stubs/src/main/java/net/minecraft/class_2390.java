// Stand-in for Minecraft's DustParticleEffect (intermediary class_2390): coloured dust.
package net.minecraft;

import org.joml.Vector3f;

public class class_2390 implements class_2394 {
    private final Vector3f color;
    private final float scale;

    public class_2390(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        this.scale = Math.max(0.01f, Math.min(4.0f, scale));
    }

    @Override
    public class_2396<class_2390> method_10295() {
        return class_2398.field_11212;
    }

    @Override
    public String toString() {
        return method_10295() + " " + color.x + " " + color.y + " " + color.z + " " + scale;
    }
}
