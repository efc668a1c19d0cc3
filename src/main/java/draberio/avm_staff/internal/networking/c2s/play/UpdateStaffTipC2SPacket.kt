/*
 * Sends the client's staff-tip position to the server, which records it per player with the
 * current world time. The client builds the packet from three coordinates and calls sendToServer.
 * CODEC writes the three doubles and reads them back in the same x, y, z order. register must run
 * before any packet arrives; its queued handler checks the sender and the values before passing
 * them to CommandBlockHandler.setKnownStaffTip.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * Client → Server: reports the world position of the client's staff tip. The
 * server stores it for the sending player together with the current world time.
 */
class UpdateStaffTipC2SPacket(val x: Double, val y: Double, val z: Double) : class_8710 {

    override fun method_56479(): class_8710.class_9154<UpdateStaffTipC2SPacket> = ID

    fun sendToServer() = NetworkManager.sendToServer(this)

    companion object {
        val ID: class_8710.class_9154<UpdateStaffTipC2SPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "update_staff_tip"))

        // Writer and reader must keep the same x, y, z order. Kotlin evaluates constructor
        // arguments left to right, so the three readDouble calls fill x, y and z in turn.
        val CODEC: class_9139<class_9129, UpdateStaffTipC2SPacket> =
            class_9139.method_56438(
                { v, buf -> buf.method_52940(v.x); buf.method_52940(v.y); buf.method_52940(v.z) },
                { buf -> UpdateStaffTipC2SPacket(buf.readDouble(), buf.readDouble(), buf.readDouble()) }
            )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                CODEC
            ) { packet, context ->
                context.queue {
                    val player = context.player as? class_3222 ?: return@queue
                    // NaN or infinite coordinates are dropped here, so a stored tip always has
                    // finite values.
                    if (!packet.x.isFinite() || !packet.y.isFinite() || !packet.z.isFinite()) return@queue
                    CommandBlockHandler.setKnownStaffTip(
                        player.method_5667(),
                        class_243(packet.x, packet.y, packet.z),
                        player.method_51469().method_8510()
                    )
                }
            }
        }
    }
}
