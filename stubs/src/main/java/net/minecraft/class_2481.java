// Stand-in for Minecraft's NbtByte (intermediary class_2481).
package net.minecraft;

public final class class_2481 implements class_2520 {
    private final byte value;

    private class_2481(byte value) {
        this.value = value;
    }

    /** of */
    public static class_2481 method_23233(byte value) {
        // Each call creates a new object here, whereas Minecraft returns cached instances.
        return new class_2481(value);
    }

    /** byteValue */
    public byte method_10698() { return value; }

    @Override public class_2520 method_10707() { return this; }

    @Override public boolean equals(Object o) { return o instanceof class_2481 b && b.value == value; }

    @Override public int hashCode() { return value; }

    @Override public String toString() { return value + "b"; }
}
