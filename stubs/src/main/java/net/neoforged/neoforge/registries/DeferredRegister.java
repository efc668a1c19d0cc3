// Stand-in for NeoForge's DeferredRegister: entries queued by name, registered into a registry on the mod bus's RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final class_2378<T> registry;
    private final String namespace;
    private final List<Entry<T, ?>> entries = new ArrayList<>();
    private boolean attached;
    private boolean registered;

    private record Entry<T, I extends T>(DeferredHolder<T, I> holder, Function<class_2960, ? extends I> factory) {
        void register(class_2378<T> registry) {
            I value = factory.apply(holder.getId());
            class_2378.method_10230(registry, holder.getId(), value);
            holder.bind(value);
        }
    }

    protected DeferredRegister(class_2378<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(class_2378<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    /** Queues namespace:name; the factory gets the entry's id when the register event runs. */
    public <I extends T> DeferredHolder<T, I> register(String name, Function<class_2960, ? extends I> factory) {
        if (registered) throw new IllegalStateException("Cannot register new entries after RegisterEvent: " + name);
        DeferredHolder<T, I> holder = new DeferredHolder<>(class_2960.method_60655(namespace, name));
        // Duplicate names are not checked in this stub; NeoForge's DeferredRegister throws on a
        // duplicate registration.
        entries.add(new Entry<>(holder, factory));
        return holder;
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        return register(name, id -> supplier.get());
    }

    /** Attaches to the mod bus: the queued entries are registered when RegisterEvent is posted there. */
    public void register(IEventBus bus) {
        if (attached) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        attached = true;
        bus.addListener(RegisterEvent.class, event -> {
            if (registered) return;
            registered = true;
            for (Entry<T, ?> entry : entries) entry.register(registry);
        });
    }
}
