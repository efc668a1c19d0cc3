// Stand-in for Cloth Config's AbstractConfigListEntry: one config entry with its current value and save consumer.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;
import net.minecraft.class_2561;

public abstract class AbstractConfigListEntry<T> {
    private final class_2561 fieldName;
    private T value;
    private final T defaultValue;
    private final Consumer<T> saveConsumer;
    private final class_2561[] tooltip;

    protected AbstractConfigListEntry(class_2561 fieldName, T value, T defaultValue, Consumer<T> saveConsumer,
                                      class_2561[] tooltip) {
        this.fieldName = fieldName;
        this.value = value;
        this.defaultValue = defaultValue;
        this.saveConsumer = saveConsumer;
        this.tooltip = tooltip;
    }

    public class_2561 getFieldName() {
        return fieldName;
    }

    /** The value currently shown on the screen (edited, not yet saved). */
    public T getValue() {
        return value;
    }

    /** Stand-in: the screen's widget sets the edited value here. */
    public void setValue(T value) {
        this.value = value;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public class_2561[] getTooltip() {
        return tooltip;
    }

    /** Hands the current value to the save consumer. */
    public void save() {
        if (saveConsumer != null) saveConsumer.accept(value);
    }
}
