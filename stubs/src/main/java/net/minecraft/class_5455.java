// Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455): a world's registries, built-in and data-driven.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public interface class_5455 {
    /** get(key): the registry with that key; a missing one throws. */
    <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key);

    /** of(rootRegistry): the built-in registries of the root, plus the data-driven ones (empty here: no data packs). */
    static class_5455 method_40302(class_2378<? extends class_2378<?>> root) {
        Map<class_2960, class_2378<?>> dynamic = new HashMap<>();
        for (class_5321<? extends class_2378<?>> key : class_7924.standinDataDriven()) {
            dynamic.put(key.method_29177(), new class_2370<>(cast(key)));
        }
        return new class_5455() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
                class_2378<?> registry = root.method_10223(key.method_29177());
                if (registry == null) registry = dynamic.get(key.method_29177());
                if (registry == null) throw new IllegalStateException("Missing registry: " + key);
                return (class_2378<E>) registry;
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <T> class_5321<? extends class_2378<T>> cast(class_5321<?> key) {
        return (class_5321<? extends class_2378<T>>) key;
    }
}
