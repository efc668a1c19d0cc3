// Stand-in for NeoForge's ModelEvent (mod bus): model loading events.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.class_1091;
import net.neoforged.bus.api.Event;

public abstract class ModelEvent extends Event {
    /** Extra standalone models to load besides those block states and items name. */
    public static class RegisterAdditional extends ModelEvent {
        private final Set<class_1091> models = new LinkedHashSet<>();

        public void register(class_1091 model) {
            models.add(model);
        }

        /** The models registered, for the stand-in client's model manager. */
        public Set<class_1091> getModels() {
            return models;
        }
    }
}
