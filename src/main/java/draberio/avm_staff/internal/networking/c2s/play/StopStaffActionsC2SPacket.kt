/*
 * Tells the server to stop the sender's staff actions. The packet has no payload, so it is a
 * singleton object, and any value CODEC yields is this same instance. On receipt, the queued task
 * calls clearStaffStateOnDeath for the player and then player.method_6075(), in that order.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import net.minecraft.class_2960
import draberio.avm_staff.internal.staff.handler.clearStaffStateOnDeath

object StopStaffActionsC2SPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<StopStaffActionsC2SPacket> = ID

    val ID = class_8710.class_9154<StopStaffActionsC2SPacket>(
        class_2960.method_60655("avm_staff", "stop_staff_actions")
    )

    val CODEC: class_9139<class_9129, StopStaffActionsC2SPacket> = class_9139.method_56431(StopStaffActionsC2SPacket)

    fun register() {
        NetworkManager.registerReceiver(
            NetworkManager.Side.C2S,
            ID,
            CODEC
        ) { _, context ->
            context.queue {
                val player = context.player as? class_3222 ?: return@queue
                // Staff state is cleared first, then method_6075 is called on the same player.
                clearStaffStateOnDeath(player)
                player.method_6075()
            }
        }
    }

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
