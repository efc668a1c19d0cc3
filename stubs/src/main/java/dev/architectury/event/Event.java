// Stand-in for Architectury's Event: keeps listeners and exposes one invoker that calls them all.
package dev.architectury.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** invokerFactory builds the invoker over the live listener list (listeners added later are seen). */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    /**
     * No unregister here, unlike Architectury's Event.
     */
    public void register(T listener) {
        listeners.add(listener);
    }

    /** Calls every registered listener, in registration order. */
    public T invoker() {
        return invoker;
    }

    /** Stand-in game: the listeners one by one (e.g. to count what each one draws). */
    public List<T> standinListeners() {
        return List.copyOf(listeners);
    }
}
