// Stand-in for Cloth Config's TextListEntry: a line of text in the list, with no value.
package me.shedaniel.clothconfig2.gui.entries;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

public class TextListEntry extends AbstractConfigListEntry<Object> {
    public TextListEntry(class_2561 text) {
        super(text, null, null, null, new class_2561[0]);
    }

    public class_2561 getText() {
        return getFieldName();
    }
}
