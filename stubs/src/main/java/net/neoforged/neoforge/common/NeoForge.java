// Stand-in for NeoForge's NeoForge class (net.neoforged.neoforge.common.NeoForge): the game event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class NeoForge {
    private NeoForge() {}

    /** The game bus: game events (damage, death, joins, ticks, rendering, commands) go here. */
    public static final IEventBus EVENT_BUS = new IEventBus();

    private static boolean booted;

    /**
     * Stand-in loader start: joins the stand-in Minecraft's hooks to the game bus, once.
     * Damage asks LivingIncomingDamageEvent (canceled = no damage), deaths post LivingDeathEvent,
     * entities added to a server world post EntityJoinLevelEvent.
     */
    public static synchronized void bootStandIn() {
        if (booted) return;
        booted = true;
        standin.Hooks.ALLOW_DAMAGE.add((entity, source, amount) ->
                !EVENT_BUS.post(new LivingIncomingDamageEvent(entity, source, amount)).isCanceled());
        standin.Hooks.AFTER_DEATH.add((entity, source) -> EVENT_BUS.post(new LivingDeathEvent(entity, source)));
        standin.Hooks.ENTITY_LOAD.add((entity, world) -> EVENT_BUS.post(new EntityJoinLevelEvent(entity, world)));
    }
}
