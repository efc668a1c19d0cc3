// Stand-in for NeoForge's LivingIncomingDamageEvent: asked before a living entity takes damage; canceling prevents it.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingIncomingDamageEvent extends Event implements ICancellableEvent {
    private final class_1309 entity;
    private final class_1282 source;
    /**
     * Fixed in this stub, unlike NeoForge, whose listeners can change it with setAmount.
     */
    private final float amount;
    private boolean canceled;

    public LivingIncomingDamageEvent(class_1309 entity, class_1282 source, float amount) {
        this.entity = entity;
        this.source = source;
        this.amount = amount;
    }

    public class_1309 getEntity() {
        return entity;
    }

    public class_1282 getSource() {
        return source;
    }

    public float getAmount() {
        return amount;
    }

    @Override
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
