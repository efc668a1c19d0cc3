// Stand-in for NeoForge's DeferredHolder: a registry entry that exists once its DeferredRegister has registered.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.class_2960;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final class_2960 id;
    private T value;

    DeferredHolder(class_2960 id) {
        this.id = id;
    }

    public class_2960 getId() {
        return id;
    }

    void bind(T value) {
        this.value = value;
    }

    /** The registered value; fails before the register event has run, as the real one does. */
    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry entry not present yet: " + id);
        return value;
    }
}
