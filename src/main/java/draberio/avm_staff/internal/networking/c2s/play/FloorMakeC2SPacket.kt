/*
 * Carries one boolean from client to server and passes it, with the sending player, to
 * CommandBlockHandler.floorMakeStep. The codec is a boolean codec from class_9135 mapped onto the
 * constructor and the active property, so that single boolean is the whole payload.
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

class FloorMakeC2SPacket(
    val active: Boolean
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<FloorMakeC2SPacket> {
        return ID
    }

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID: class_8710.class_9154<FloorMakeC2SPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "floor_make"))

        val PACKET_CODEC: class_9139<class_9129, FloorMakeC2SPacket> =
            class_9135.field_48547.method_56432(
                ::FloorMakeC2SPacket,
                FloorMakeC2SPacket::active
            ).method_56430()

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, PACKET_CODEC) { packet, ctx ->
                ctx.queue {
                    // Unlike some sibling receivers, the player type check runs inside the queued
                    // task, so a sender that is not a class_3222 is still queued and then skipped.
                    val player = ctx.player as? class_3222 ?: return@queue
                    CommandBlockHandler.floorMakeStep(player, packet.active)
                }
            }
        }
    }
}
