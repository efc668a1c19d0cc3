// Stand-in for Cloth Config's EnumSelectorBuilder: builds an entry that cycles through an enum's constants.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Function;
import me.shedaniel.clothconfig2.gui.entries.EnumListEntry;
import net.minecraft.class_2561;

public class EnumSelectorBuilder<T extends Enum<?>> extends FieldBuilder<T, EnumListEntry<T>, EnumSelectorBuilder<T>> {
    private final Class<T> type;
    private Function<Enum<?>, class_2561> enumNameProvider;

    public EnumSelectorBuilder(class_2561 fieldName, Class<T> type, T value) {
        super(fieldName, value);
        this.type = type;
    }

    /** How a constant is shown (default: its name). */
    public EnumSelectorBuilder<T> setEnumNameProvider(Function<Enum<?>, class_2561> enumNameProvider) {
        this.enumNameProvider = enumNameProvider;
        return this;
    }

    @Override
    public EnumListEntry<T> build() {
        return new EnumListEntry<>(fieldName, type, value, defaultValue, saveConsumer, tooltip, enumNameProvider);
    }
}
