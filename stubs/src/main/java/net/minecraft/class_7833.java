// Stand-in for Minecraft's RotationAxis (intermediary class_7833); Mojang's Axis.
package net.minecraft;

import org.joml.Quaternionf;

@FunctionalInterface
public interface class_7833 {
    class_7833 field_40714 = rad -> new Quaternionf().rotationX(rad);
    class_7833 field_40716 = rad -> new Quaternionf().rotationY(rad);
    class_7833 field_40718 = rad -> new Quaternionf().rotationZ(rad);

    // Mojang names.
    class_7833 XP = field_40714;
    class_7833 YP = field_40716;
    class_7833 ZP = field_40718;

    /** rotation: a quaternion turning by the angle in radians about this axis. */
    Quaternionf method_23626(float rad);

    /** rotationDegrees, as both Mojang and the callers here name it. */
    default Quaternionf rotationDegrees(float deg) {
        return method_23626((float) Math.toRadians(deg));
    }
}
