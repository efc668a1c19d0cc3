// Stand-in for Cloth Config's TextDescriptionBuilder: builds a text-only entry.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.TextListEntry;
import net.minecraft.class_2561;

public class TextDescriptionBuilder {
    private final class_2561 text;

    public TextDescriptionBuilder(class_2561 text) {
        this.text = text;
    }

    public TextListEntry build() {
        return new TextListEntry(text);
    }
}
