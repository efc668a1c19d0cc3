// Stand-in for NeoForge's PlayerEvent and its login / logout / dimension-change events.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_5321;
import net.neoforged.bus.api.Event;

public abstract class PlayerEvent extends Event {
    private final class_1657 player;

    protected PlayerEvent(class_1657 player) {
        this.player = player;
    }

    public class_1657 getEntity() {
        return player;
    }

    /** A player joined the server. */
    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(class_1657 player) {
            super(player);
        }
    }

    /** A player left the server. */
    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(class_1657 player) {
            super(player);
        }
    }

    /** A player moved from the level [from] to the level [to]. */
    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        private final class_5321<class_1937> from;

        /** NeoForge's constructor; only from is read by its listeners here. */
        public PlayerChangedDimensionEvent(class_1657 player, class_5321<class_1937> from, class_5321<class_1937> to) {
            // This stub drops to; NeoForge's event keeps it and offers getTo.
            super(player);
            this.from = from;
        }

        public class_5321<class_1937> getFrom() {
            return from;
        }
    }
}
