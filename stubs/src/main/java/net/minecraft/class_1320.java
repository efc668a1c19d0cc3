// Stand-in for Minecraft's EntityAttribute (intermediary class_1320).
package net.minecraft;

public class class_1320 {
    private final String translationKey;
    private final double fallback;
    private final double min;
    private final double max;

    public class_1320(String translationKey, double fallback, double min, double max) {
        this.translationKey = translationKey;
        this.fallback = fallback;
        this.min = min;
        this.max = max;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public double getDefaultValue() {
        return fallback;
    }

    /** Keeps a computed value inside the attribute's range. */
    public double clamp(double value) {
        // Every attribute clamps here; in Minecraft only ClampedEntityAttribute does, while the
        // base class returns the value unchanged.
        if (Double.isNaN(value)) return min;
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString() {
        return translationKey;
    }
}
