// Stand-in for Minecraft's RegistryKey (intermediary class_5321): a registry id plus an entry id.
package net.minecraft;

public final class class_5321<T> {
    private static final class_2960 ROOT = class_2960.method_60656("root");

    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    /** of(registryKey, id) */
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) {
        // Each call makes a new key that is compared by value. Minecraft interns keys, so equal
        // keys are one object.
        return new class_5321<>(registry.value, value);
    }

    /** ofRegistry(id) */
    public static <T> class_5321<class_2378<T>> method_29180(class_2960 registry) {
        return new class_5321<>(ROOT, registry);
    }

    /** getValue: the entry's id. */
    public class_2960 method_29177() { return value; }

    /** getRegistry: the id of the registry the entry belongs to. */
    public class_2960 method_41185() { return registry; }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof class_5321<?> k && registry.equals(k.registry) && value.equals(k.value));
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + value.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }
}
