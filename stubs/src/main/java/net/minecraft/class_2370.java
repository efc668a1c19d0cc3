// Stand-in for Minecraft's SimpleRegistry (intermediary class_2370): registers and looks up by Identifier, raw ids in registration order.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class class_2370<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final List<class_6880.class_6883<T>> byRawId = new ArrayList<>();
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();

    public class_2370(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    /** add: a new entry; the id and the value must both be new. */
    public class_6880.class_6883<T> method_10272(class_5321<T> entryKey, T value) {
        // This stub accepts entries at any time, whereas Minecraft's registry throws on adding
        // once it has been frozen.
        class_2960 id = entryKey.method_29177();
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        class_6880.class_6883<T> ref = new class_6880.class_6883<>(this, entryKey, byRawId.size(), value);
        byRawId.add(ref);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    /** Called by a reference whose value is replaced in place. */
    void rebind(class_6880.class_6883<T> ref, T oldValue, T newValue) {
        if (oldValue != null && byValue.get(oldValue) == ref) byValue.remove(oldValue);
        if (newValue != null) byValue.put(newValue, ref);
    }

    @Override
    public class_5321<? extends class_2378<T>> method_30517() { return key; }

    @Override
    public class_2960 method_10221(T value) {
        class_7923.bootstrap();
        class_6880.class_6883<T> ref = byValue.get(value);
        return ref == null ? null : ref.method_40237().method_29177();
    }

    @Override
    public T method_10223(class_2960 id) {
        class_7923.bootstrap();
        class_6880.class_6883<T> ref = id == null ? null : byId.get(id);
        return ref == null ? null : ref.comp_349();
    }

    @Override
    public Optional<T> method_17966(class_2960 id) {
        class_7923.bootstrap();
        class_6880.class_6883<T> ref = id == null ? null : byId.get(id);
        return ref == null ? Optional.empty() : Optional.ofNullable(ref.comp_349());
    }

    @Override
    public Set<class_2960> method_10235() {
        class_7923.bootstrap();
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Optional<class_6880.class_6883<T>> method_55841(class_2960 id) {
        class_7923.bootstrap();
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    @Override
    public class_6880<T> method_47983(T value) {
        class_7923.bootstrap();
        class_6880.class_6883<T> ref = byValue.get(value);
        if (ref == null) throw new IllegalStateException("Trying to access unbound value '" + value + "' from registry " + key);
        return ref;
    }

    @Override
    public int method_10206(T value) {
        class_7923.bootstrap();
        class_6880.class_6883<T> ref = byValue.get(value);
        return ref == null ? -1 : ref.rawId;
    }

    @Override
    public T method_10200(int index) {
        class_7923.bootstrap();
        return index >= 0 && index < byRawId.size() ? byRawId.get(index).comp_349() : null;
    }

    @Override
    public Iterator<T> iterator() {
        class_7923.bootstrap();
        List<T> values = new ArrayList<>(byRawId.size());
        for (class_6880.class_6883<T> ref : byRawId) values.add(ref.comp_349());
        return values.iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
