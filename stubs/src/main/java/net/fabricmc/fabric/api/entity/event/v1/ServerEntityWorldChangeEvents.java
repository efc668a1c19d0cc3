// Stand-in for Fabric API's ServerEntityWorldChangeEvents (AFTER_PLAYER_CHANGE_WORLD, fired by the stand-in game).
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class ServerEntityWorldChangeEvents {
    private ServerEntityWorldChangeEvents() {}

    public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_WORLD = new Event<>(listeners -> (player, origin, destination) -> {
        for (AfterPlayerChange l : listeners) l.afterChangeWorld(player, origin, destination);
    });

    @FunctionalInterface
    public interface AfterPlayerChange {
        void afterChangeWorld(class_3222 player, class_3218 origin, class_3218 destination);
    }
}
