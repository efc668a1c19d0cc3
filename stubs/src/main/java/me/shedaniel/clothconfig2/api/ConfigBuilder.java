// Stand-in for Cloth Config's ConfigBuilder: collects categories and entries and builds the config screen.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.class_2561;
import net.minecraft.class_437;

public class ConfigBuilder {
    private class_437 parent;
    private class_2561 title = class_2561.method_43470("Config");
    private boolean transparentBackground;
    private Runnable savingRunnable;
    private final List<ConfigCategory> categories = new ArrayList<>();
    private final ConfigEntryBuilder entryBuilder = new ConfigEntryBuilder();

    protected ConfigBuilder() {}

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    public ConfigBuilder setParentScreen(class_437 parent) {
        this.parent = parent;
        return this;
    }

    public ConfigBuilder setTitle(class_2561 title) {
        this.title = title;
        return this;
    }

    public ConfigBuilder transparentBackground() {
        this.transparentBackground = true;
        return this;
    }

    /** Runs after every entry's save consumer when the screen is saved. */
    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public ConfigEntryBuilder entryBuilder() {
        return entryBuilder;
    }

    /** The category with that name (by its text), created at the end of the list if new. */
    public ConfigCategory getOrCreateCategory(class_2561 name) {
        for (ConfigCategory c : categories)
            if (c.getCategoryKey().getString().equals(name.getString())) return c;
        ConfigCategory category = new ConfigCategory(name);
        categories.add(category);
        return category;
    }

    public class_437 build() {
        return new ClothConfigScreen(parent, title, categories, savingRunnable, transparentBackground);
    }
}
