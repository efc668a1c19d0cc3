// Stand-in for Minecraft's SpawnEggItem (intermediary class_1826).
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

public class class_1826 extends class_1792 {
    private static final Map<class_1299<?>, class_1826> SPAWN_EGGS = new IdentityHashMap<>();

    private final class_1299<?> type;

    /**
     * Colours are dropped here; Minecraft keeps them.
     */
    public class_1826(class_1299<?> type, int primaryColor, int secondaryColor, class_1792.class_1793 settings) {
        super(settings);
        this.type = type;
        SPAWN_EGGS.put(type, this);
    }

    /** forEntity: the egg of that entity type, or null when it has none. */
    public static class_1826 method_8019(class_1299<?> type) {
        return SPAWN_EGGS.get(type);
    }
}
