// Stand-in for Architectury's ClientRawInputEvent (MOUSE_SCROLLED, MOUSE_CLICKED_PRE: raw mouse input, asked before the game handles it; an interrupting result consumes it).
package dev.architectury.event.events.client;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import net.minecraft.class_310;
import standin.Hooks;

public interface ClientRawInputEvent {
    /**
     * The game's scroll hook always passes 0 as amountX, while Architectury passes the real
     * horizontal scroll amount.
     */
    Event<MouseScrolled> MOUSE_SCROLLED = joined(listeners -> (client, amountX, amountY) -> {
        for (MouseScrolled l : listeners) {
            EventResult r = l.mouseScrolled(client, amountX, amountY);
            if (r.interruptsFurtherEvaluation()) return r;
        }
        return EventResult.pass();
    }, e -> Hooks.MOUSE_SCROLL.add(vertical ->
        e.invoker().mouseScrolled(class_310.method_1551(), 0, vertical).interruptsFurtherEvaluation()));

    /**
     * The game's button hook always passes 0 as mods, while Architectury passes the GLFW modifier
     * bits of the click.
     */
    Event<MouseClicked> MOUSE_CLICKED_PRE = joined(listeners -> (client, button, action, mods) -> {
        for (MouseClicked l : listeners) {
            EventResult r = l.mouseClicked(client, button, action, mods);
            if (r.interruptsFurtherEvaluation()) return r;
        }
        return EventResult.pass();
    }, e -> Hooks.MOUSE_BUTTON.add((button, action) ->
        e.invoker().mouseClicked(class_310.method_1551(), button, action, 0).interruptsFurtherEvaluation()));

    @FunctionalInterface
    interface MouseScrolled {
        EventResult mouseScrolled(class_310 client, double amountX, double amountY);
    }

    @FunctionalInterface
    interface MouseClicked {
        EventResult mouseClicked(class_310 client, int button, int action, int mods);
    }

    /** Stand-in game: the event joins the game's mouse hook (standin.Hooks) when it is first registered to. */
    private static <T> Event<T> joined(Function<List<T>, T> invokerFactory, Consumer<Event<T>> join) {
        return new Event<T>(invokerFactory) {
            private boolean joined;

            @Override
            public void register(T listener) {
                if (!joined) {
                    joined = true;
                    join.accept(this);
                }
                super.register(listener);
            }
        };
    }
}
