// Stand-in for Fabric API's WorldRenderEvents (AFTER_TRANSLUCENT, fired by the stand-in game for each world frame).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    private WorldRenderEvents() {}

    public static final Event<AfterTranslucent> AFTER_TRANSLUCENT = new Event<>(listeners -> context -> {
        for (AfterTranslucent l : listeners) l.afterTranslucent(context);
    });

    @FunctionalInterface
    public interface AfterTranslucent {
        void afterTranslucent(WorldRenderContext context);
    }
}
