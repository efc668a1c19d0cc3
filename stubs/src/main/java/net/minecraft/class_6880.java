// Stand-in for Minecraft's RegistryEntry (intermediary class_6880).
package net.minecraft;

public interface class_6880<T> {
    /** value */
    T comp_349();

    /** of: a direct entry, bound to no registry. */
    static <T> class_6880<T> method_40223(T value) {
        return new class_6881<>(value);
    }

    /** Stand-in for Minecraft's RegistryEntry.Direct (intermediary class_6880$class_6881). */
    record class_6881<T>(T comp_349) implements class_6880<T> {
    }

    /** Stand-in for Minecraft's RegistryEntry.Reference (intermediary class_6880$class_6883): an entry bound to a registry id. */
    class class_6883<T> implements class_6880<T> {
        private final class_2370<T> owner;
        private final class_5321<T> key;
        final int rawId;
        private T value;

        class_6883(class_2370<T> owner, class_5321<T> key, int rawId, T value) {
            this.owner = owner;
            this.key = key;
            this.rawId = rawId;
            this.value = value;
        }

        /** registryKey */
        public class_5321<T> method_40237() {
            return key;
        }

        @Override
        public T comp_349() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            return value;
        }

        /** setValue: replaces the held value in place (the registry then finds the entry by the new value). */
        void method_45918(T value) {
            T old = this.value;
            this.value = value;
            if (owner != null) owner.rebind(this, old, value);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
