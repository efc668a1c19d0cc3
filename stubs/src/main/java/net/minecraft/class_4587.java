// Stand-in for Minecraft's MatrixStack (intermediary class_4587): a stack of position/normal matrices (JOML).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.addLast(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    /** push. */
    public void method_22903() {
        class_4665 top = stack.getLast();
        stack.addLast(new class_4665(new Matrix4f(top.position), new Matrix3f(top.normal)));
    }

    /** pop. */
    public void method_22909() {
        if (stack.size() <= 1) throw new IllegalStateException("Pose stack underflow");
        stack.removeLast();
    }

    /** translate (double). */
    public void method_22904(double x, double y, double z) { method_46416((float) x, (float) y, (float) z); }

    /** translate (float). */
    public void method_46416(float x, float y, float z) { stack.getLast().position.translate(x, y, z); }

    /** scale. */
    public void method_22905(float x, float y, float z) {
        class_4665 top = stack.getLast();
        top.position.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0f) top.normal.scale(-1f);
        } else {
            // Minecraft also divides these by the cube root of their product, so normals keep
            // their length; this stub does not.
            top.normal.scale(1f / x, 1f / y, 1f / z);
        }
    }

    /** multiply. */
    public void method_22907(Quaternionf rotation) {
        class_4665 top = stack.getLast();
        top.position.rotate(rotation);
        top.normal.rotate(rotation);
    }

    /** peek. */
    public class_4665 method_23760() { return stack.getLast(); }

    /** isEmpty: only the base entry is left. */
    public boolean method_22911() { return stack.size() == 1; }

    /** Depth of the stack (1 = nothing pushed), for the stand-in game. */
    public int standinDepth() { return stack.size(); }

    // Mojang names (PoseStack), used under commandblock/neoforge/.
    public void pushPose() { method_22903(); }
    public void popPose() { method_22909(); }
    public void translate(double x, double y, double z) { method_22904(x, y, z); }
    public void translate(float x, float y, float z) { method_46416(x, y, z); }
    public void scale(float x, float y, float z) { method_22905(x, y, z); }
    public void mulPose(Quaternionf rotation) { method_22907(rotation); }
    public class_4665 last() { return method_23760(); }

    /** Stand-in for MatrixStack.Entry (intermediary class_4587$class_4665): one position and normal matrix. */
    public static final class class_4665 {
        final Matrix4f position;
        final Matrix3f normal;

        class_4665(Matrix4f position, Matrix3f normal) {
            this.position = position;
            this.normal = normal;
        }

        /** getPositionMatrix. */
        public Matrix4f method_23761() { return position; }

        /** getNormalMatrix. */
        public Matrix3f method_23762() { return normal; }

        // Mojang names (PoseStack.Pose), used under commandblock/neoforge/.
        public Matrix4f pose() { return position; }
        public Matrix3f normal() { return normal; }
    }
}
