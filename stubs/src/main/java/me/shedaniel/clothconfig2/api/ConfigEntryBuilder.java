// Stand-in for Cloth Config's ConfigEntryBuilder: starts the builders of each kind of entry.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.ColorFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntSliderBuilder;
import me.shedaniel.clothconfig2.impl.builders.TextDescriptionBuilder;
import net.minecraft.class_2561;

public class ConfigEntryBuilder {
    public BooleanToggleBuilder startBooleanToggle(class_2561 fieldName, boolean value) {
        return new BooleanToggleBuilder(fieldName, value);
    }

    public IntSliderBuilder startIntSlider(class_2561 fieldName, int value, int min, int max) {
        return new IntSliderBuilder(fieldName, value, min, max);
    }

    /** An RGB colour (0xRRGGBB) typed as #RRGGBB. */
    public ColorFieldBuilder startColorField(class_2561 fieldName, int value) {
        return new ColorFieldBuilder(fieldName, value);
    }

    public <T extends Enum<?>> EnumSelectorBuilder<T> startEnumSelector(class_2561 fieldName, Class<T> type, T value) {
        return new EnumSelectorBuilder<>(fieldName, type, value);
    }

    /** A line of text with no value. */
    public TextDescriptionBuilder startTextDescription(class_2561 text) {
        return new TextDescriptionBuilder(text);
    }
}
