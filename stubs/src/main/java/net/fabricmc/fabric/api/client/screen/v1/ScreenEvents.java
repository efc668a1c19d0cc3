// Stand-in for Fabric API's ScreenEvents (AFTER_INIT and per-screen afterRender, fed by standin.Hooks SCREEN_INIT/SCREEN_RENDER).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
    private ScreenEvents() {}

    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, scaledWidth, scaledHeight) -> {
        for (AfterInit l : listeners) l.afterInit(client, screen, scaledWidth, scaledHeight);
    });

    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

    /** The render event of one screen; its listeners run after that screen draws. */
    public static Event<AfterRender> afterRender(class_437 screen) {
        return AFTER_RENDER.computeIfAbsent(screen, s -> new Event<>(listeners -> (scr, drawContext, mouseX, mouseY, tickDelta) -> {
            for (AfterRender l : listeners) l.afterRender(scr, drawContext, mouseX, mouseY, tickDelta);
        }));
    }

    static {
        standin.Hooks.SCREEN_INIT.add(screen -> {
            // A re-initialised screen starts with no render listeners, as a fresh init would.
            AFTER_RENDER.remove(screen);
            AFTER_INIT.invoker().afterInit(class_310.method_1551(), screen, screen.field_22789, screen.field_22790);
        });
        standin.Hooks.SCREEN_RENDER.add((screen, context, mouseX, mouseY, tickDelta) -> {
            Event<AfterRender> event = AFTER_RENDER.get(screen);
            if (event != null) event.invoker().afterRender(screen, context, mouseX, mouseY, tickDelta);
        });
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
