package draberio.avm_staff.commandblock.neoforge.ride

import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.Minecraft
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.world.phys.Vec3
import draberio.avm_staff.commandblock.ClientRideState
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.event_handler.RideHandler

/**
 * Ride hooks (ride state update, firework particles, ride rendering). Reached
 * only through [RideBridge] when GeckoLib is loaded.
 */
internal object RideGeoHooks {

    /**
     * The state update runs even with no level loaded. Particles need a world, so they stop at the
     * null check.
     */
    fun clientTick(client: Minecraft) {
        RideGeoState.update()
        val world = client.level ?: return

        // Firework particles at each rider's staff tip while riding.
        val cfg = CommandBlockConfig
        val count = cfg.rideParticleCount.toInt()
        val speed = cfg.rideParticleSpeed
        val off = cfg.rideParticleOffset
        val up = cfg.rideParticleOffUp
        val shoot = cfg.rideParticleShoot
        // Tips are keyed by player UUID. A tip whose player is not in the current world is
        // skipped. The local player in first person is never drawn, so it joins without one.
        val me = client.player?.takeIf { client.options.cameraType.isFirstPerson }
        for ((uuid, tip) in RideGeoRenderer.staffTips + listOfNotNull(me?.let { it.uuid to it.position() })) {
            val rider = world.players().firstOrNull { it.uuid == uuid } ?: continue
            // A rider counts as riding if it is the local player mounted via
            // RideHandler, or ClientRideState reports it as riding.
            val riding = (uuid == client.player?.uuid && RideHandler.mounted) ||
                ClientRideState.isRiding(uuid)
            if (!riding) continue
            val look = rider.lookAngle
            // The offset moves the emitter along the look direction. For example, off = 0.5
            // looking straight ahead on +x moves the emitter 0.5 blocks forward from the tip, plus
            // `up` vertically.
            var sx = tip.x + look.x * off
            var sy = tip.y + look.y * off + up
            var sz = tip.z + look.z * off
            // In first person, anchor the local rider's particles behind the player.
            if (uuid == client.player?.uuid && client.options.cameraType.isFirstPerson) {
                // This shadows the config offset. The emitter goes 2.4 blocks behind the player at
                // half eye height, so the particles stay out of the camera view.
                val off = 2.4
                sx = rider.x - look.x * off
                sy = rider.y + rider.eyeHeight * 0.5 - look.y * off
                sz = rider.z - look.z * off
            }
            // With shoot = 1.0, jet = 0.75, so each particle is pushed 0.75 blocks per tick along
            // the look vector, on top of the random spread scaled by speed. When shoot < 0.25 the
            // push points backwards.
            val jet = shoot - 0.25
            // A count of 0 or less spawns no particles.
            repeat(count) {
                // The position jitter is ±0.075 blocks on each axis.
                world.addParticle(
                    ParticleTypes.FIREWORK,
                    sx + (world.random.nextDouble() - 0.5) * 0.15,
                    sy + (world.random.nextDouble() - 0.5) * 0.15,
                    sz + (world.random.nextDouble() - 0.5) * 0.15,
                    (world.random.nextDouble() - 0.5) * speed + look.x * jet,
                    (world.random.nextDouble() - 0.5) * speed + look.y * jet,
                    (world.random.nextDouble() - 0.5) * speed + look.z * jet,
                )
            }
        }
    }

    fun render(matrices: PoseStack, cam: Vec3, tickDelta: Float) {
        RideGeoRenderer.render(matrices, cam, tickDelta)
    }
}
