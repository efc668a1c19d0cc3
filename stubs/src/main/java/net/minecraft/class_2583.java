// Stand-in for Minecraft's Style (intermediary class_2583): here only a text colour.
package net.minecraft;

import java.util.Objects;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null);

    /**
     * Only colour is kept; Minecraft's Style also holds formatting flags and events.
     */
    private final Integer color;

    private class_2583(Integer color) {
        this.color = color;
    }

    /** withColor(rgb) */
    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb & 0xFFFFFF);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 s && Objects.equals(color, s.color);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(color);
    }

    @Override
    public String toString() {
        return color == null ? "Style{}" : String.format("Style{color=#%06X}", color);
    }
}
