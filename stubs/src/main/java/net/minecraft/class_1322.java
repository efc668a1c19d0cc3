// Stand-in for Minecraft's EntityAttributeModifier (intermediary class_1322).
package net.minecraft;

public record class_1322(class_2960 id, double value, class_1323 operation) {

    /** Stand-in for Minecraft's EntityAttributeModifier.Operation (intermediary class_1322$class_1323). */
    public enum class_1323 {
        /** ADD_VALUE: added to the base value. */
        field_6328,
        /** ADD_MULTIPLIED_BASE: the base (with added values) times the sum of these. */
        field_6330,
        /** ADD_MULTIPLIED_TOTAL: the total is multiplied by (1 + each of these). */
        field_6331
    }
}
