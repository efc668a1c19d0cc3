// Stand-in for NeoForge's cancellable-event marker (net.neoforged.bus.api.ICancellableEvent).
package net.neoforged.bus.api;

/** Once canceled, the bus stops handing the event to further listeners and the poster sees it canceled. */
public interface ICancellableEvent {
    /**
     * These are abstract here, while NeoForge implements both as default methods.
     */
    void setCanceled(boolean canceled);

    boolean isCanceled();
}
