/*
 * Sends a chosen integer index from client to server to set the sender's control selection. CODEC
 * writes and reads the index as an int. On receipt, the work waits for context.queue and requires
 * held staff ability 4. The index is then stored through CommandBlockHandler, keyed by the
 * player's method_5667() value rather than by the player object.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_3222
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

class ControlSelectC2SPacket(val index: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ControlSelectC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID: class_8710.class_9154<ControlSelectC2SPacket> =
            class_8710.class_9154(
                class_2960.method_60655("avm_staff", "control_select")
            )

        /**
         * Encoded with method_53002 and decoded with readInt, so both sides move one int: a client
         * sending index 2 produces a packet whose index is 2 on the server.
         */
        val CODEC: class_9139<class_9129, ControlSelectC2SPacket> =
            class_9139.method_56438<class_9129, ControlSelectC2SPacket>(
                { value, buf -> buf.method_53002(value.index) },
                { buf -> ControlSelectC2SPacket(buf.readInt()) }
            )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { pkt, context ->
                context.queue {
                    val serverPlayer = context.player as? class_3222 ?: return@queue
                    val ability = CommandBlockHandler.heldStaffAbility(serverPlayer)
                    if (ability != 4) return@queue
                    // This receiver forwards the decoded index unchanged; any range handling is
                    // left to setControlSelectionIndex.
                    CommandBlockHandler.setControlSelectionIndex(serverPlayer.method_5667(), pkt.index)
                }
            }
        }
    }
}
