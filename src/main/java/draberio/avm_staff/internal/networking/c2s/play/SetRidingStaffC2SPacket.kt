/*
 * Sends a riding flag and an integer mode from client to server and hands them to
 * CommandBlockHandler.setRidingStaff. Unlike the other receivers in this package, this one casts
 * the player before queueing. The queued task also passes player.field_13995 along with the
 * player's method_5667() value.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import net.minecraft.class_2960
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

class SetRidingStaffC2SPacket(val riding: Boolean, val mode: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<SetRidingStaffC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID = class_8710.class_9154<SetRidingStaffC2SPacket>(
            class_2960.method_60655("avm_staff", "set_riding_staff")
        )

        /**
         * Encoding writes riding and then mode, and decoding reads them back in that same order.
         * Changing the order in one lambda but not the other would misread the bytes, for example
         * taking the boolean byte as the start of the mode.
         */
        val CODEC = class_9139.method_56438<class_9129, SetRidingStaffC2SPacket>(
            { v, buf -> buf.method_52964(v.riding); buf.method_10804(v.mode) },
            { buf -> SetRidingStaffC2SPacket(buf.readBoolean(), buf.method_10816()) }
        )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                CODEC
            ) { packet, context ->
                val player = context.player as? class_3222 ?: return@registerReceiver
                context.queue {
                    CommandBlockHandler.setRidingStaff(player.method_5667(), packet.riding, packet.mode, player.field_13995)
                }
            }
        }
    }
}
