package draberio.avm_staff.commandblock.neoforge.ride

import com.mojang.blaze3d.vertex.PoseStack
import dev.architectury.platform.Platform
import net.minecraft.client.Minecraft
import net.minecraft.world.phys.Vec3

/**
 * Client-side entry point for the optional GeckoLib ride effect, called from
 * [draberio.avm_staff.commandblock.neoforge.CommandBlockModClient]. [RideGeoHooks]
 * is only touched when [available] reports GeckoLib as loaded.
 */
object RideBridge {

    /**
     * Lazy evaluation checks the loaded-mod list on first use, after mod loading, and caches the
     * result for the session.
     */
    val available: Boolean by lazy { Platform.isModLoaded("geckolib") }

    /**
     * RideGeoHooks is referenced only behind the check, so its class loads only when GeckoLib is
     * installed.
     */
    fun clientTick(client: Minecraft) {
        if (available) RideGeoHooks.clientTick(client)
    }

    fun render(matrices: PoseStack, cam: Vec3, tickDelta: Float) {
        if (available) RideGeoHooks.render(matrices, cam, tickDelta)
    }
}
