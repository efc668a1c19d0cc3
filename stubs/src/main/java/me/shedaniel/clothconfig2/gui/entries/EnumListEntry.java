// Stand-in for Cloth Config's EnumListEntry: one of an enum's constants (a cycling button on the screen).
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

public class EnumListEntry<T extends Enum<?>> extends AbstractConfigListEntry<T> {
    private final Class<T> type;
    private final Function<Enum<?>, class_2561> nameProvider;

    public EnumListEntry(class_2561 fieldName, Class<T> type, T value, T defaultValue, Consumer<T> saveConsumer,
                         class_2561[] tooltip, Function<Enum<?>, class_2561> nameProvider) {
        super(fieldName, value, defaultValue, saveConsumer, tooltip);
        this.type = type;
        this.nameProvider = nameProvider;
    }

    public List<T> getValues() {
        return Arrays.asList(type.getEnumConstants());
    }

    /** How a constant is shown: the name provider's text, else the constant's name. */
    public class_2561 nameOf(T value) {
        return nameProvider != null ? nameProvider.apply(value) : class_2561.method_43470(value.name());
    }
}
