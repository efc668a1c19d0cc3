// Stand-in for Cloth Config's ColorEntry: an RGB colour (a #RRGGBB text field on the screen).
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

public class ColorEntry extends AbstractConfigListEntry<Integer> {
    public ColorEntry(class_2561 fieldName, int value, Integer defaultValue, Consumer<Integer> saveConsumer,
                      class_2561[] tooltip) {
        super(fieldName, value, defaultValue, saveConsumer, tooltip);
    }

    /** The colour as typed: #RRGGBB. */
    public String getHex() {
        return String.format("#%06X", getValue() & 0xFFFFFF);
    }

    /** Takes "#RRGGBB", "RRGGBB" or "0xRRGGBB"; anything else leaves the value as it is and returns false. */
    public boolean setHex(String text) {
        String s = text.trim();
        if (s.startsWith("#")) s = s.substring(1);
        else if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
        if (!s.matches("[0-9a-fA-F]{6}")) return false;
        setValue(Integer.parseInt(s, 16));
        return true;
    }
}
