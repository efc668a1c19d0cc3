// Stand-in for Fabric API's ServerEntityEvents (ENTITY_LOAD, fed by standin.Hooks.ENTITY_LOAD).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_3218;

public final class ServerEntityEvents {
    private ServerEntityEvents() {}

    public static final Event<Load> ENTITY_LOAD = new Event<>(listeners -> (entity, world) -> {
        for (Load l : listeners) l.onLoad(entity, world);
    });

    static {
        // Fires only through standin.Hooks after class initialization, unlike Fabric API.
        standin.Hooks.ENTITY_LOAD.add((entity, world) -> ENTITY_LOAD.invoker().onLoad(entity, world));
    }

    @FunctionalInterface
    public interface Load {
        void onLoad(class_1297 entity, class_3218 world);
    }
}
