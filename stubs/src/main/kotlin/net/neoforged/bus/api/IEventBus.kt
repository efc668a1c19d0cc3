// Stand-in for NeoForge's event bus (net.neoforged.bus.api.IEventBus): listeners by event type, post(event).
package net.neoforged.bus.api

import java.util.function.Consumer

/**
 * A final class rather than an interface, so that `addListener { e: SomeEvent -> ... }` and
 * `addListener(::handler)` from Kotlin resolve the event type at compile time (reified).
 */
class IEventBus {
    private val listeners = ArrayList<Pair<Class<*>, Consumer<Any>>>()

    /** Listens to events of type [T] (and its subclasses); [T] is taken from the listener's parameter type. */
    inline fun <reified T : Event> addListener(noinline listener: (T) -> Unit) {
        addListener(T::class.java, Consumer { listener(it) })
    }

    /** Listens to events of [type] (and its subclasses). */
    fun <T : Event> addListener(type: Class<T>, listener: Consumer<T>) {
        @Suppress("UNCHECKED_CAST")
        synchronized(listeners) { listeners.add(type to (listener as Consumer<Any>)) }
    }

    /**
     * The listeners that [post] would call for an event of [type], in order (the stand-in game calls them one
     * at a time to tally each one's output).
     */
    fun <T : Event> listenersFor(type: Class<T>): List<Consumer<T>> {
        val snapshot = synchronized(listeners) { listeners.toList() }
        @Suppress("UNCHECKED_CAST")
        return snapshot.filter { (t, _) -> t.isAssignableFrom(type) }.map { it.second as Consumer<T> }
    }

    /**
     * Hands [event] to every listener registered for its class or a superclass, in registration order.
     * A cancellable event that gets canceled is not handed to the remaining listeners. Returns [event].
     */
    fun <T : Event> post(event: T): T {
        val snapshot = synchronized(listeners) { listeners.toList() }
        for ((type, listener) in snapshot) {
            // This stub stops at a cancellation for every listener and ignores priorities, while
            // NeoForge still calls listeners registered to receive canceled events.
            if (event is ICancellableEvent && event.isCanceled) break
            if (type.isInstance(event)) listener.accept(event)
        }
        return event
    }
}
