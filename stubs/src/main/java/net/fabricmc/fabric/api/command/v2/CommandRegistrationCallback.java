// Stand-in for Fabric API's CommandRegistrationCallback (EVENT, fired by the stand-in game when its command manager is built).
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess, environment) -> {
        for (CommandRegistrationCallback l : listeners) l.register(dispatcher, registryAccess, environment);
    });

    /** registryAccess and environment are unused by the add-on; the stand-in game passes what it has (or null). */
    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Object environment);
}
