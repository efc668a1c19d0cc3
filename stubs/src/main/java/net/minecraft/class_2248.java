// Stand-in for Minecraft's Block (intermediary class_2248): a kind of block, its properties and states.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class class_2248 extends class_4970 {
    private final List<class_2769<?>> properties;
    private final Map<Map<class_2769<?>, Comparable<?>>, class_2680> states = new HashMap<>();
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings, class_2769<?>... properties) {
        super(settings);
        this.properties = List.of(properties);
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (class_2769<?> p : properties) values.put(p, p.method_11898().iterator().next());
        this.defaultState = stateFor(values);
    }

    /** The canonical state for these property values (one object per combination). */
    class_2680 stateFor(Map<class_2769<?>, Comparable<?>> values) {
        Map<class_2769<?>, Comparable<?>> key = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        return states.computeIfAbsent(key, k -> new class_2680(this, k));
    }

    List<class_2769<?>> properties() {
        return properties;
    }

    /** setDefaultState */
    protected final void method_9590(class_2680 state) {
        this.defaultState = state;
    }

    /** getDefaultState */
    public final class_2680 method_9564() {
        return defaultState;
    }

    /** getPlacementState: the default state unless a block chooses by context. */
    public class_2680 method_9605(class_1750 ctx) {
        return method_9564();
    }

    /** getTranslationKey */
    public String method_9539() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return "block." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    /** getName: the English name made from the id ("command_block" -> "Command Block"). */
    public class_5250 method_9518() {
        // Minecraft returns a translatable text for the translation key; this stub builds literal
        // English text from the id.
        return class_2561.method_43470(englishName(class_7923.field_41175.method_10221(this)));
    }

    static String englishName(class_2960 id) {
        if (id == null) return "?";
        List<String> words = new ArrayList<>();
        for (String w : id.method_12832().split("[_/]")) {
            if (!w.isEmpty()) words.add(w.substring(0, 1).toUpperCase(Locale.ROOT) + w.substring(1));
        }
        return String.join(" ", words);
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(this) + "}";
    }
}
