/*
 * One empty client-to-server packet that does one of two jobs, chosen by server state. After the
 * usual checks, a class_3222 sender holding a staff whose ability is 4, the receiver asks
 * CommandBlockHandler whether a control target is stored for this player. If none is stored it
 * sets one; if one is stored it fires a volley. So a press with no target sets it, and a later
 * press fires while that target remains stored.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_3222
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

object ControlTargetC2SPacket : class_8710 {
    val ID: class_8710.class_9154<ControlTargetC2SPacket> =
        class_8710.class_9154(class_2960.method_60655("avm_staff", "control_target"))

    val CODEC: class_9139<class_9129, ControlTargetC2SPacket> =
        class_9139.method_56431(ControlTargetC2SPacket)

    override fun method_56479(): class_8710.class_9154<ControlTargetC2SPacket> = ID

    fun register() {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { _, context ->
            context.queue {
                val serverPlayer = context.player as? class_3222 ?: return@queue
                val ability = CommandBlockHandler.heldStaffAbility(serverPlayer)
                if (ability != 4) return@queue
                // The lookup is keyed by the player's method_5667() value, while both actions take
                // the full player.
                if (CommandBlockHandler.hasControlTarget(serverPlayer.method_5667())) {
                    CommandBlockHandler.fireControlVolley(serverPlayer)
                } else {
                    CommandBlockHandler.setControlTarget(serverPlayer)
                }
            }
        }
    }

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
