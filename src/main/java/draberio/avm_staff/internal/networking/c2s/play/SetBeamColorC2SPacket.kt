/*
 * Transmits a beam colour picked on the client as one Int. The server stores it for the sender
 * through CommandBlockHandler.setBeamColor, which happens only once register has run.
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

class SetBeamColorC2SPacket(val color: Int) : class_8710 {
    companion object {
        val ID = class_8710.class_9154<SetBeamColorC2SPacket>(class_2960.method_60655("avm_staff", "set_beam_color"))

        /**
         * method_56432 maps the single Int into a packet through the constructor and back out
         * through the color getter. method_56430 then gives the codec type declared here.
         */
        val PACKET_CODEC: class_9139<class_9129, SetBeamColorC2SPacket> =
            class_9135.field_49675.method_56432(
            ::SetBeamColorC2SPacket,
            SetBeamColorC2SPacket::color
        ).method_56430()

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                PACKET_CODEC
            ) { packet, context ->
                context.queue {
                    // Only class_3222 senders reach this point, on the queued task. The colour Int
                    // is forwarded exactly as received.
                    val player = context.player as? class_3222 ?: return@queue
                    CommandBlockHandler.setBeamColor(player.method_5667(), packet.color)
                }
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<SetBeamColorC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
