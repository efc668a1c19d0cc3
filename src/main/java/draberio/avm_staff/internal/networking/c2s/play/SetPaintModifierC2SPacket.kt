/*
 * Carries one boolean from client to server saying whether the paint modifier is held, and applies
 * it there. A client builds the packet and calls sendToServer. register must have run first so a
 * C2S receiver exists for ID. Each received packet is decoded by PACKET_CODEC and queued. The
 * queued task then calls CommandBlockHandler.setPaintModifierHeld with the sending player's
 * method_5667() value and the flag.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139
import net.minecraft.class_2960
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

class SetPaintModifierC2SPacket(
    val held: Boolean
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<SetPaintModifierC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        /**
         * The id joins the avm_staff namespace with the path set_paint_modifier, and each packet
         * type in this package uses its own path, so client and server must agree on it to route
         * the payload to this codec.
         */
        val ID: class_8710.class_9154<SetPaintModifierC2SPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "set_paint_modifier"))

        val PACKET_CODEC: class_9139<class_9129, SetPaintModifierC2SPacket> =
            class_9135.field_48547.method_56432(
                { held -> SetPaintModifierC2SPacket(held) },
                SetPaintModifierC2SPacket::held
            ).method_56430()

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                PACKET_CODEC
            ) { packet, context ->
                // run on server thread
                context.queue {
                    // If the context player is not a class_3222, the packet is dropped and the
                    // held state is left unchanged.
                    val player = context.player as? class_3222 ?: return@queue
                    CommandBlockHandler.setPaintModifierHeld(player.method_5667(), packet.held)
                }
            }
        }
    }
}
