// Stand-in for Fabric API's ServerLivingEntityEvents (ALLOW_DAMAGE, AFTER_DEATH, fed by standin.Hooks).
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1282;
import net.minecraft.class_1309;

public final class ServerLivingEntityEvents {
    private ServerLivingEntityEvents() {}

    /** Any listener returning false cancels the damage. */
    public static final Event<AllowDamage> ALLOW_DAMAGE = new Event<>(listeners -> (entity, source, amount) -> {
        for (AllowDamage l : listeners) if (!l.allowDamage(entity, source, amount)) return false;
        return true;
    });

    public static final Event<AfterDeath> AFTER_DEATH = new Event<>(listeners -> (entity, source) -> {
        for (AfterDeath l : listeners) l.afterDeath(entity, source);
    });

    static {
        // Unlike Fabric API, these events fire only through standin.Hooks, which this block
        // registers when this class first initializes.
        standin.Hooks.ALLOW_DAMAGE.add((entity, source, amount) -> ALLOW_DAMAGE.invoker().allowDamage(entity, source, amount));
        standin.Hooks.AFTER_DEATH.add((entity, source) -> AFTER_DEATH.invoker().afterDeath(entity, source));
    }

    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(class_1309 entity, class_1282 source, float amount);
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(class_1309 entity, class_1282 damageSource);
    }
}
