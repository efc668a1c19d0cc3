/*
 * Routes ride ticks and rendering to RideGeoHooks only when the geckolib mod is loaded. Otherwise
 * both calls return at once. The check runs once, on first use.
 */
package draberio.avm_staff.commandblock.fabric.ride

import dev.architectury.platform.Platform
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_4587

object RideBridge {

    val available: Boolean by lazy { Platform.isModLoaded("geckolib") }

    fun clientTick(client: class_310) {
        if (!available) return
        RideGeoHooks.clientTick(client)
    }

    fun render(matrices: class_4587, cam: class_243, tickDelta: Float) {
        if (!available) return
        RideGeoHooks.render(matrices, cam, tickDelta)
    }
}
