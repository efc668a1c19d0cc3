// Stand-in for Architectury's ClientGuiEvent (RENDER_HUD, fired by the stand-in game for each HUD frame).
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public interface ClientGuiEvent {
    Event<RenderHud> RENDER_HUD = new Event<>(listeners -> (graphics, tickCounter) -> {
        for (RenderHud l : listeners) l.renderHud(graphics, tickCounter);
    });

    @FunctionalInterface
    interface RenderHud {
        void renderHud(class_332 graphics, class_9779 tickCounter);
    }
}
