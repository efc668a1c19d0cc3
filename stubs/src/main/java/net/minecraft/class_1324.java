// Stand-in for Minecraft's EntityAttributeInstance (intermediary class_1324).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    private final class_6880<class_1320> attribute;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public class_1324(class_6880<class_1320> attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.comp_349().getDefaultValue();
    }

    public class_6880<class_1320> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    /** setBaseValue */
    public void method_6192(double value) {
        // No update callback runs here or when modifiers change, unlike Minecraft, whose instance
        // notifies its owner through a callback given to its constructor.
        baseValue = value;
    }

    /** addTemporaryModifier: fails if a modifier with the same id is already applied. */
    public void method_26835(class_1322 modifier) {
        if (modifiers.containsKey(modifier.id())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.id(), modifier);
    }

    /** hasModifier */
    public boolean method_6196(class_2960 id) {
        return modifiers.containsKey(id);
    }

    /** removeModifier */
    public boolean method_6200(class_2960 id) {
        return modifiers.remove(id) != null;
    }

    public Collection<class_1322> getModifiers() {
        return new ArrayList<>(modifiers.values());
    }

    /** getValue: base plus added values, times (1 + sum of base multipliers), times each (1 + total multiplier), clamped. */
    public double method_6194() {
        double added = baseValue;
        for (class_1322 m : modifiers.values()) if (m.operation() == class_1322.class_1323.field_6328) added += m.value();
        double value = added;
        for (class_1322 m : modifiers.values()) if (m.operation() == class_1322.class_1323.field_6330) value += added * m.value();
        for (class_1322 m : modifiers.values()) if (m.operation() == class_1322.class_1323.field_6331) value *= 1.0 + m.value();
        return attribute.comp_349().clamp(value);
    }
}
