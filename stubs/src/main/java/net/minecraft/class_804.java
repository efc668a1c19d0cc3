// Stand-in for Minecraft's Transformation (intermediary class_804): one display transform of an item model.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_804 {
    /** IDENTITY. */
    public static final class_804 field_4284 = new class_804(new Vector3f(), new Vector3f(), new Vector3f(1f, 1f, 1f));

    public final Vector3f field_4287;   // rotation (degrees)
    public final Vector3f field_4286;   // translation
    public final Vector3f field_4285;   // scale

    public class_804(Vector3f rotation, Vector3f translation, Vector3f scale) {
        this.field_4287 = new Vector3f(rotation);
        this.field_4286 = new Vector3f(translation);
        this.field_4285 = new Vector3f(scale);
    }

    /** apply: translate, rotate, scale the stack (mirrored on X for the left hand). */
    public void method_23075(boolean leftHanded, class_4587 matrices) {
        if (this == field_4284) return;
        float sign = leftHanded ? -1f : 1f;
        float rx = field_4287.x(), ry = field_4287.y() * sign, rz = field_4287.z() * sign;
        matrices.method_46416(sign * field_4286.x(), field_4286.y(), field_4286.z());
        matrices.method_22907(new Quaternionf().rotationXYZ(
            (float) Math.toRadians(rx), (float) Math.toRadians(ry), (float) Math.toRadians(rz)));
        matrices.method_22905(field_4285.x(), field_4285.y(), field_4285.z());
    }
}
