// Stand-in for Cloth Config's IntegerSliderEntry: an integer between min and max (a slider on the screen).
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;
import java.util.function.Function;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

public class IntegerSliderEntry extends AbstractConfigListEntry<Integer> {
    private final int min, max;
    private final Function<Integer, class_2561> textGetter;

    public IntegerSliderEntry(class_2561 fieldName, int min, int max, int value, Integer defaultValue,
                              Consumer<Integer> saveConsumer, class_2561[] tooltip, Function<Integer, class_2561> textGetter) {
        super(fieldName, value, defaultValue, saveConsumer, tooltip);
        this.min = min;
        this.max = max;
        this.textGetter = textGetter;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    /** Clamped to min..max. */
    @Override
    public void setValue(Integer value) {
        super.setValue(Math.max(min, Math.min(max, value)));
    }

    /** The current value as the slider shows it. */
    public class_2561 getValueText() {
        return textGetter != null ? textGetter.apply(getValue()) : class_2561.method_43470(String.valueOf(getValue()));
    }
}
