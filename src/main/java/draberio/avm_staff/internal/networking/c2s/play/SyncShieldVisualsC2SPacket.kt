/*
 * Sends a shield colour as an int and a wobble amount as a double from client to server, where
 * they are handed to CommandBlockHandler.setShieldVisuals for the sending player.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * Client → Server: update shield visual settings (color + wobble).
 */
class SyncShieldVisualsC2SPacket(val color: Int, val wobble: Double) : class_8710 {

    override fun method_56479(): class_8710.class_9154<SyncShieldVisualsC2SPacket> = ID

    fun sendToServer() = NetworkManager.sendToServer(this)

    companion object {
        val ID = class_8710.class_9154<SyncShieldVisualsC2SPacket>(
            class_2960.method_60655("avm_staff", "sync_shield_visuals")
        )

        // The encoder writes the color int before the wobble double, and the decoder calls readInt
        // then readDouble in that order. Reordering either side would misread the four-byte int
        // and the eight-byte double.
        val CODEC: class_9139<class_9129, SyncShieldVisualsC2SPacket> =
            class_9139.method_56438(
                { p, buf ->
                    buf.method_53002(p.color)
                    buf.method_52940(p.wobble)
                },
                { buf ->
                    SyncShieldVisualsC2SPacket(buf.readInt(), buf.readDouble())
                }
            )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S, ID, CODEC
            ) { packet, context ->
                val player = context.player as? class_3222 ?: return@registerReceiver
                context.queue {
                    CommandBlockHandler.setShieldVisuals(player.method_5667(), packet.color, packet.wobble)
                }
            }
        }
    }
}
