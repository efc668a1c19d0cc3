package draberio.avm_staff.commandblock.neoforge.ride

import net.minecraft.client.Minecraft
import net.minecraft.client.player.AbstractClientPlayer

/**
 * Render-time context: the rider whose skin the ride model should show.
 * Set only while the ride model renders.
 */
object RideRenderContext {
    /**
     * @see RideStaffGeoModel.getTextureResource
     */
    @Volatile
    var player: AbstractClientPlayer? = null

    /** The context player, or the local player when no ride render is active. */
    fun current(): AbstractClientPlayer? = player ?: Minecraft.getInstance().player
}
