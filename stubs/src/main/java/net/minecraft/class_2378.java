// Stand-in for Minecraft's Registry (intermediary class_2378).
package net.minecraft;

import java.util.Optional;
import java.util.Set;

public interface class_2378<T> extends class_2359<T> {
    /** getKey: this registry's own key. */
    class_5321<? extends class_2378<T>> method_30517();

    /** getId: null when the value is not registered. */
    class_2960 method_10221(T value);

    /** get(id): null when absent. */
    T method_10223(class_2960 id);

    /** getOrEmpty */
    Optional<T> method_17966(class_2960 id);

    /** getIds */
    Set<class_2960> method_10235();

    /** getEntry(id) */
    Optional<class_6880.class_6883<T>> method_55841(class_2960 id);

    /** getEntry(value) */
    class_6880<T> method_47983(T value);

    /** register: adds the value under the id and returns it; a taken id throws. */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        method_47985(registry, id, entry);
        return entry;
    }

    /** registerReference: like register, returning the entry's reference. */
    @SuppressWarnings("unchecked")
    static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T entry) {
        if (!(registry instanceof class_2370<T> simple)) {
            throw new UnsupportedOperationException("Registry " + registry + " cannot take new entries");
        }
        class_5321<T> key = class_5321.method_29179((class_5321<? extends class_2378<T>>) registry.method_30517(), id);
        return simple.method_10272(key, entry);
    }
}
