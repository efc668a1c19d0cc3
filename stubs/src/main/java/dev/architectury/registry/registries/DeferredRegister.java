// Stand-in for Architectury's DeferredRegister: collects a mod's entries for one registry and registers them on register().
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

public class DeferredRegister<T> {
    private final String modId;
    private final class_5321<? extends class_2378<T>> key;
    private final List<Entry<T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(String modId, class_5321<? extends class_2378<T>> key) {
        this.modId = modId;
        this.key = key;
    }

    public static <T> DeferredRegister<T> create(String modId, class_5321<? extends class_2378<T>> key) {
        return new DeferredRegister<>(modId, key);
    }

    public <R extends T> RegistrySupplier<R> register(String name, Supplier<? extends R> supplier) {
        return register(class_2960.method_60655(modId, name), supplier);
    }

    public <R extends T> RegistrySupplier<R> register(class_2960 id, Supplier<? extends R> supplier) {
        Entry<T> entry = new Entry<>(id, supplier);
        entries.add(entry);
        if (registered) entry.registerInto(registry());
        @SuppressWarnings("unchecked") RegistrySupplier<R> result = (RegistrySupplier<R>) entry;
        return result;
    }

    /** Creates every entry and registers it into the Minecraft registry of this register's key. */
    public void register() {
        if (registered) throw new IllegalStateException("Already registered " + modId + " entries of " + key);
        registered = true;
        class_2378<T> registry = registry();
        for (Entry<T> entry : entries) entry.registerInto(registry);
    }

    @SuppressWarnings("unchecked")
    private class_2378<T> registry() {
        class_2378<T> registry = (class_2378<T>) class_7923.field_41167.method_10223(key.method_29177());
        if (registry == null) throw new IllegalStateException("No registry " + key.method_29177() + " for " + modId + " entries");
        return registry;
    }

    private static final class Entry<T> implements RegistrySupplier<Object> {
        private final class_2960 id;
        private final Supplier<? extends T> supplier;
        private T value;

        Entry(class_2960 id, Supplier<? extends T> supplier) {
            this.id = id;
            this.supplier = supplier;
        }

        void registerInto(class_2378<T> registry) {
            value = class_2378.method_10230(registry, id, supplier.get());
        }

        @Override public class_2960 getId() { return id; }
        @Override public boolean isPresent() { return value != null; }

        @Override
        public Object get() {
            if (value == null) throw new IllegalStateException("Registry entry " + id + " is not registered yet");
            return value;
        }
    }
}
