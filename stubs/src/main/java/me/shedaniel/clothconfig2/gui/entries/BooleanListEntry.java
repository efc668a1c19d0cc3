// Stand-in for Cloth Config's BooleanListEntry: an on/off entry (a toggle button on the screen).
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

public class BooleanListEntry extends AbstractConfigListEntry<Boolean> {
    public BooleanListEntry(class_2561 fieldName, boolean value, Boolean defaultValue, Consumer<Boolean> saveConsumer,
                            class_2561[] tooltip) {
        super(fieldName, value, defaultValue, saveConsumer, tooltip);
    }
}
