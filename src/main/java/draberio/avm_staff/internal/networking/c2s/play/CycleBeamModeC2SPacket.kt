/*
 * Asks the server to advance the sender's beam mode and reports the new mode back. The receiver
 * reads context.player at once, then, inside the context.queue task, requires a class_3222 whose
 * held staff ability is 1. It calls CommandBlockHandler.cycleBeamMode with the player's
 * method_5667() value and sends the returned mode's displayName to that player through
 * method_7353.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

object CycleBeamModeC2SPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<CycleBeamModeC2SPacket> = ID

    val ID: class_8710.class_9154<CycleBeamModeC2SPacket> =
        class_8710.class_9154(class_2960.method_60655("avm_staff", "cycle_beam_mode"))

    val CODEC: class_9139<class_9129, CycleBeamModeC2SPacket> =
        class_9139.method_56431(CycleBeamModeC2SPacket)

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    fun register() {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { _, context ->
            val player = context.player
            context.queue {
                // The type check sits inside the queued task, so a sender of another type is only
                // dropped once the task runs.
                if (player !is class_3222) return@queue
                if (CommandBlockHandler.heldStaffAbility(player) != 1) return@queue
                val newMode = CommandBlockHandler.cycleBeamMode(player.method_5667())
                player.method_7353(
                    class_2561.method_43470("§7[§bBeam§7] Mode: §f${newMode.displayName}"),
                    true
                )
            }
        }
    }
}
