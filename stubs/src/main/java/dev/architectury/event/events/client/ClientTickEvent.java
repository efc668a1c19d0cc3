// Stand-in for Architectury's ClientTickEvent (CLIENT_POST, fired by the stand-in game after each client tick).
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import net.minecraft.class_310;

public interface ClientTickEvent<T> {
    Event<Client> CLIENT_POST = new Event<>(listeners -> instance -> {
        for (Client l : listeners) l.tick(instance);
    });

    void tick(T instance);

    @FunctionalInterface
    interface Client extends ClientTickEvent<class_310> {
    }
}
