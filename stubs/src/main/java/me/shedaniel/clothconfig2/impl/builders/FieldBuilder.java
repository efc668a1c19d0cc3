// Stand-in for Cloth Config's FieldBuilder: what every entry builder sets (default, tooltip, save consumer).
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

public abstract class FieldBuilder<T, A extends AbstractConfigListEntry<T>, SELF extends FieldBuilder<T, A, SELF>> {
    protected final class_2561 fieldName;
    protected final T value;
    protected T defaultValue;
    protected Consumer<T> saveConsumer;
    protected class_2561[] tooltip = new class_2561[0];

    protected FieldBuilder(class_2561 fieldName, T value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    private SELF self() {
        return (SELF) this;
    }

    public SELF setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return self();
    }

    public SELF setTooltip(class_2561... tooltip) {
        this.tooltip = tooltip;
        return self();
    }

    public SELF setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return self();
    }

    public abstract A build();
}
