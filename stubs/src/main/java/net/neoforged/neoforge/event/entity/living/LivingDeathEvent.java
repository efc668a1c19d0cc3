// Stand-in for NeoForge's LivingDeathEvent: a living entity has died.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.neoforged.bus.api.Event;

/**
 * Not cancelable in this stub, unlike NeoForge, where canceling prevents the death.
 */
public class LivingDeathEvent extends Event {
    private final class_1309 entity;
    private final class_1282 source;

    public LivingDeathEvent(class_1309 entity, class_1282 source) {
        this.entity = entity;
        this.source = source;
    }

    public class_1309 getEntity() {
        return entity;
    }

    public class_1282 getSource() {
        return source;
    }
}
