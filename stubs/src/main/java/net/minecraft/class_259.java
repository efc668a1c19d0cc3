// Stand-in for Minecraft's VoxelShapes (intermediary class_259).
package net.minecraft;

import java.util.List;

public final class class_259 {
    private class_259() {}

    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 FULL_CUBE = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

    /** empty */
    public static class_265 method_1073() {
        return EMPTY;
    }

    /** fullCube */
    public static class_265 method_1077() {
        return FULL_CUBE;
    }

    /** cuboid */
    public static class_265 method_1081(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Unlike Minecraft's cuboid, a min above its max is not rejected here.
        return new class_265(List.of(new class_238(x1, y1, z1, x2, y2, z2)));
    }
}
