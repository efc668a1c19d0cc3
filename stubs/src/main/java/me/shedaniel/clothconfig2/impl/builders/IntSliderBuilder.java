// Stand-in for Cloth Config's IntSliderBuilder: builds an integer slider entry between min and max.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Function;
import me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry;
import net.minecraft.class_2561;

public class IntSliderBuilder extends FieldBuilder<Integer, IntegerSliderEntry, IntSliderBuilder> {
    private final int min, max;
    private Function<Integer, class_2561> textGetter;

    public IntSliderBuilder(class_2561 fieldName, int value, int min, int max) {
        super(fieldName, value);
        this.min = min;
        this.max = max;
    }

    /** How the slider shows a value (default: the number). */
    public IntSliderBuilder setTextGetter(Function<Integer, class_2561> textGetter) {
        this.textGetter = textGetter;
        return this;
    }

    @Override
    public IntegerSliderEntry build() {
        return new IntegerSliderEntry(fieldName, min, max, value, defaultValue, saveConsumer, tooltip, textGetter);
    }
}
