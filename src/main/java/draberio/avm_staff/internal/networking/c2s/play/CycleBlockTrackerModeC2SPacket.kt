/*
 * Empty client-to-server packet that asks the server to cycle the sender's block tracker mode.
 * Unlike the other control packets here, its receiver checks neither the player type nor the held
 * staff ability. It captures context.player, then, in the context.queue task, passes the player's
 * method_5667() value and its world, cast to class_3218, to
 * CommandBlockHandler.cycleBlockTrackerMode.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

class CycleBlockTrackerModeC2SPacket() : class_8710 {
    override fun method_56479(): class_8710.class_9154<CycleBlockTrackerModeC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID: class_8710.class_9154<CycleBlockTrackerModeC2SPacket> =
            class_8710.class_9154(
                class_2960.method_60655("avm_staff", "cycle_block_tracker_mode")
            )

        /**
         * A regular class rather than an object, so the codec is built from one instance created
         * when the companion initialises.
         */
        val CODEC: class_9139<class_9129, CycleBlockTrackerModeC2SPacket> =
            class_9139.method_56431(CycleBlockTrackerModeC2SPacket())

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { _, context ->
                val player = context.player
                context.queue {
                    CommandBlockHandler.cycleBlockTrackerMode(player.method_5667(), player.method_37908() as class_3218)
                }
            }
        }
    }
}
