/*
 * Carries a data-less client request to cycle the single-block mode, which the server honours only
 * while CommandBlockHandler reports ability 3 for the held staff. The player cast, the ability
 * check and the cycle all run inside ctx.queue. The new mode's label is then sent back to the
 * player.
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

object ToggleSingleBlockModeC2SPacket : class_8710 {
    val ID: class_8710.class_9154<ToggleSingleBlockModeC2SPacket> =
        class_8710.class_9154(class_2960.method_60655("avm_staff", "toggle_single_block_mode"))
    val CODEC: class_9139<class_9129, ToggleSingleBlockModeC2SPacket> = class_9139.method_56431(this)

    override fun method_56479(): class_8710.class_9154<ToggleSingleBlockModeC2SPacket> = ID

    fun register() = NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { _, ctx ->
        ctx.queue {
            // The cast happens on the game thread here. A non-class_3222 sender ends the task with
            // no effect.
            val player = ctx.player as? class_3222 ?: return@queue
            // Only while the held staff is in ability 3
            if (CommandBlockHandler.heldStaffAbility(player) != 3) return@queue
            // cycleSingleBlockMode moves this player's stored mode on and returns the new value,
            // whose label() fills the message. A request outside ability 3 changes nothing and
            // sends no message.
            val newMode = CommandBlockHandler.cycleSingleBlockMode(player.method_5667())
            player.method_7353(class_2561.method_43470("§7[§aSingle Block§7] Mode: §f${newMode.label()}"), true)
        }
    }

    fun sendToServer() = NetworkManager.sendToServer(this)
}
