/*
 * Sends a signed step count that raises or lowers the surface offset, which the server applies
 * through CommandBlockHandler together with the player's world. register must run on the server so
 * that packets under ID are decoded by CODEC. The work is queued and is skipped when the sender
 * isn't a server player.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * C2S packet that raises or lowers the vertical surface offset.
 *
 * [delta] is the number of steps to adjust (positive = increase, negative = decrease).
 */
class AdjustSurfaceOffsetC2SPacket(val delta: Int) : class_8710 {

    override fun method_56479(): class_8710.class_9154<AdjustSurfaceOffsetC2SPacket> = ID

    fun sendToServer() = NetworkManager.sendToServer(this)

    companion object {
        val ID: class_8710.class_9154<AdjustSurfaceOffsetC2SPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "adjust_surface_offset"))

        // Built by mapping the int codec class_9135.field_48550 onto the constructor and the delta
        // getter, then retyped to the class_9129 buffer that the receiver expects.
        val CODEC: class_9139<class_9129, AdjustSurfaceOffsetC2SPacket> =
            class_9135.field_48550
                .method_56432(::AdjustSurfaceOffsetC2SPacket, AdjustSurfaceOffsetC2SPacket::delta)
                .method_56430()

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, ctx ->
                ctx.queue {
                    val player = ctx.getPlayer() as? class_3222 ?: return@queue
                    CommandBlockHandler.adjustSurfaceOffset(player.method_5667(), packet.delta, player.method_51469())
                }
            }
        }
    }
}
