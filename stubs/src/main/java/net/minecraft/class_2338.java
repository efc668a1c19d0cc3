// Stand-in for Minecraft's BlockPos (intermediary class_2338).
package net.minecraft;

public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static class_2338 method_49638(class_2374 pos) {
        return method_49637(pos.method_10216(), pos.method_10214(), pos.method_10215());
    }

    /** add */
    public class_2338 method_10069(int dx, int dy, int dz) {
        // This stub always builds a new object, even for a zero offset, where Minecraft's
        // BlockPos.add returns the same position.
        return new class_2338(x + dx, y + dy, z + dz);
    }

    /** up */
    public class_2338 method_10084() { return method_10086(1); }

    /** up(n) */
    public class_2338 method_10086(int n) { return new class_2338(x, y + n, z); }

    /** down */
    public class_2338 method_10074() { return new class_2338(x, y - 1, z); }

    /** offset(direction) */
    public class_2338 method_10093(class_2350 d) { return method_10079(d, 1); }

    /** offset(direction, distance) */
    public class_2338 method_10079(class_2350 d, int n) {
        return new class_2338(x + d.method_10148() * n, y + d.method_10164() * n, z + d.method_10165() * n);
    }

    /** toCenterPos */
    public class_243 method_46558() {
        return class_243.method_24953(this);
    }

    /** toImmutable: a mutable position's current value as a fixed BlockPos. */
    public class_2338 method_10062() { return this; }

    /** Stand-in for Minecraft's BlockPos.Mutable (intermediary class_2338$class_2339). */
    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        public class_2339(int x, int y, int z) {
            super(x, y, z);
        }

        /** set */
        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public class_2338 method_10062() { return new class_2338(x, y, z); }
    }
}
