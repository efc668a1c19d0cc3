// Stand-in for Minecraft's NbtInt (intermediary class_2497).
package net.minecraft;

public final class class_2497 implements class_2520 {
    private final int value;

    private class_2497(int value) {
        this.value = value;
    }

    /** of */
    public static class_2497 method_23247(int value) {
        // Each call creates a new object here, whereas Minecraft returns cached instances for
        // small values.
        return new class_2497(value);
    }

    /** intValue */
    public int method_10701() { return value; }

    @Override public class_2520 method_10707() { return this; }

    @Override public boolean equals(Object o) { return o instanceof class_2497 i && i.value == value; }

    @Override public int hashCode() { return value; }

    @Override public String toString() { return Integer.toString(value); }
}
