/*
 * Emits ride particles on each client tick and hands rendering straight to RideGeoRenderer. A tick
 * first advances RideGeoState, then reads particle tuning from CommandBlockConfig. It then walks
 * every recorded staff tip, plus the local player when in first person, skipping anyone not
 * riding. Each rider gets a burst of particles at a point offset along their look direction.
 */
package draberio.avm_staff.commandblock.fabric.ride

import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_4587

import draberio.avm_staff.commandblock.ClientRideState
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.event_handler.RideHandler

internal object RideGeoHooks {

    fun clientTick(client: class_310) {
        RideGeoState.update()
        val world = client.field_1687 ?: return
        val cfg = CommandBlockConfig
        val count = cfg.rideParticleCount.toInt()
        val speed = cfg.rideParticleSpeed
        val off = cfg.rideParticleOffset
        val up = cfg.rideParticleOffUp
        val shoot = cfg.rideParticleShoot

        // Riders with a recorded staff tip emit particles, and so does the local player in first
        // person, where it is never drawn; anyone not currently riding is skipped.
        val me = client.field_1724?.takeIf { client.field_1690.method_31044().method_31034() }
        for ((uuid, tip) in RideGeoRenderer.staffTips + listOfNotNull(me?.let { it.method_5667() to it.method_19538() })) {
            val rider = world.method_18456().firstOrNull { it.method_5667() == uuid } ?: continue
            // The local player counts as riding through RideHandler.mounted, and every other
            // player through ClientRideState.
            val riding = (uuid == client.field_1724?.method_5667() && RideHandler.mounted) ||
                ClientRideState.isRiding(uuid)
            if (!riding) continue
            val look = rider.method_5720()
            // The spawn point moves off blocks along the look vector from the tip and is raised by
            // up; for example, off 0.5 with look (0, 0, 1) gives the tip's z plus 0.5.
            var sx = tip.field_1352 + look.field_1352 * off
            var sy = tip.field_1351 + look.field_1351 * off + up
            var sz = tip.field_1350 + look.field_1350 * off
            // In first person the tip is not visible, so emit behind the local rider instead
            if (uuid == client.field_1724?.method_5667() && client.field_1690.method_31044().method_31034()) {
                // The point sits 2.4 blocks behind the rider along the look vector, at half eye
                // height; looking straight along +x puts it at x minus 2.4.
                val back = 2.4
                val eyeHeight = rider.method_5751()
                sx = rider.method_23317() - look.field_1352 * back
                sy = rider.method_23318() + eyeHeight * 0.5 - look.field_1351 * back
                sz = rider.method_23321() - look.field_1350 * back
            }
            // Velocity is random jitter scaled by speed plus a push along the look direction of
            // shoot minus 0.25, so shoot 0.25 gives no push and smaller values push backwards;
            // positions are also jittered by up to 0.075 on each axis.
            val jet = shoot - 0.25
            repeat(count) {
                world.method_8406(
                    class_2398.field_11248,
                    sx + (world.field_9229.method_43058() - 0.5) * 0.15,
                    sy + (world.field_9229.method_43058() - 0.5) * 0.15,
                    sz + (world.field_9229.method_43058() - 0.5) * 0.15,
                    (world.field_9229.method_43058() - 0.5) * speed + look.field_1352 * jet,
                    (world.field_9229.method_43058() - 0.5) * speed + look.field_1351 * jet,
                    (world.field_9229.method_43058() - 0.5) * speed + look.field_1350 * jet
                )
            }
        }
    }

    fun render(matrices: class_4587, cam: class_243, tickDelta: Float) {
        RideGeoRenderer.render(matrices, cam, tickDelta)
    }
}
