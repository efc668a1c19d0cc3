// Stand-in for Cloth Config's ClothConfigScreen: the built config screen, its entries as widgets plus a Save button.
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.List;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;
import me.shedaniel.clothconfig2.gui.entries.ColorEntry;
import me.shedaniel.clothconfig2.gui.entries.EnumListEntry;
import me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry;
import me.shedaniel.clothconfig2.gui.entries.TextListEntry;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;

/**
 * Every category in order: its name as drawn text, then one widget per entry (a toggle per boolean, a slider
 * per integer slider, a #RRGGBB text field per colour, a cycling button per enum, drawn text per description),
 * then "Save": each entry's save consumer gets its current value, then the saving runnable runs, then the
 * parent screen comes back. Closing (Esc) returns to the parent without saving.
 */
public class ClothConfigScreen extends class_437 {
    private static final int ROW = 24, WIDGET_WIDTH = 200, WIDGET_HEIGHT = 20, TEXT_COLOR = 0xFFFFFF;

    private final class_437 parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;
    private final boolean transparentBackground;
    private final List<Line> lines = new ArrayList<>();

    private record Line(class_2561 text, int x, int y) {}

    public ClothConfigScreen(class_437 parent, class_2561 title, List<ConfigCategory> categories, Runnable savingRunnable,
                             boolean transparentBackground) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
        this.transparentBackground = transparentBackground;
    }

    public boolean isTransparentBackground() {
        return transparentBackground;
    }

    @Override
    public void method_25426() {
        lines.clear();
        int x = field_22789 / 2 - WIDGET_WIDTH / 2;
        int y = 30;
        // Every category is laid out on the same page, one below the other and with no scrolling,
        // so rows past the bottom edge fall off screen; Cloth Config instead shows each category
        // as its own tab over a scrolling list.
        for (ConfigCategory category : categories) {
            lines.add(new Line(category.getCategoryKey(), x, y + 6));
            y += ROW;
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                addEntryWidget(entry, x, y);
                y += ROW;
            }
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Save"), button -> saveAll())
                .method_46434(x, y + 4, WIDGET_WIDTH, WIDGET_HEIGHT).method_46431());
    }

    private void addEntryWidget(AbstractConfigListEntry<?> entry, int x, int y) {
        // Only the field name and current value reach the widgets; tooltips and default values are
        // ignored, so there is no hover tooltip and no reset button, unlike Cloth Config, which
        // draws both.
        if (entry instanceof BooleanListEntry toggle) {
            method_37063(class_5676.method_32613(toggle.getValue())
                    .method_32617(x, y, WIDGET_WIDTH, WIDGET_HEIGHT, toggle.getFieldName(), (button, value) -> toggle.setValue(value)));
        } else if (entry instanceof IntegerSliderEntry slider) {
            method_37063(new IntSlider(x, y, WIDGET_WIDTH, WIDGET_HEIGHT, slider));
        } else if (entry instanceof ColorEntry color) {
            lines.add(new Line(color.getFieldName(), x - 110, y + 6));
            class_342 field = new class_342(field_22793, x, y, WIDGET_WIDTH, WIDGET_HEIGHT, color.getFieldName());
            field.method_1852(color.getHex());
            field.method_1863(color::setHex);
            method_37063(field);
        } else if (entry instanceof EnumListEntry<?> selector) {
            addEnumWidget(selector, x, y);
        } else if (entry instanceof TextListEntry text) {
            lines.add(new Line(text.getText(), x, y + 6));
        }
    }

    private <T extends Enum<?>> void addEnumWidget(EnumListEntry<T> entry, int x, int y) {
        method_37063(class_5676.<T>method_32606(entry::nameOf)
                .method_32620(entry.getValues())
                .method_32619(entry.getValue())
                .method_32617(x, y, WIDGET_WIDTH, WIDGET_HEIGHT, entry.getFieldName(), (button, value) -> entry.setValue(value)));
    }

    private void saveAll() {
        for (ConfigCategory category : categories)
            for (AbstractConfigListEntry<?> entry : category.getEntries()) entry.save();
        if (savingRunnable != null) savingRunnable.run();
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 10, TEXT_COLOR);
        for (Line line : lines) context.method_27535(field_22793, line.text(), line.x(), line.y(), TEXT_COLOR);
    }

    /** A slider over an IntegerSliderEntry's min..max, showing "name: value text". */
    private static final class IntSlider extends class_357 {
        private final IntegerSliderEntry entry;

        IntSlider(int x, int y, int width, int height, IntegerSliderEntry entry) {
            super(x, y, width, height, class_2561.method_43473(), fraction(entry));
            this.entry = entry;
            method_25346();
        }

        private static double fraction(IntegerSliderEntry entry) {
            int span = entry.getMax() - entry.getMin();
            return span <= 0 ? 0 : (entry.getValue() - entry.getMin()) / (double) span;
        }

        @Override
        public void method_25346() {
            method_25355(class_2561.method_43470(entry.getFieldName().getString() + ": " + entry.getValueText().getString()));
        }

        @Override
        public void method_25344() {
            entry.setValue(entry.getMin() + (int) Math.round(field_22753 * (entry.getMax() - entry.getMin())));
        }
    }
}
