/*
 * Empty client-to-server signal that asks the server to summon a controlled entity where the
 * sender aims. sendToServer sends the single object. register installs a receiver that defers to
 * context.queue and rejects senders that are not a class_3222 or whose held staff ability is not
 * 4. It then calls CommandBlockHandler.summonControlledAtAim, which receives only the player
 * because the packet carries no data.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_3222
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

object ControlSummonC2SPacket : class_8710 {
    val ID: class_8710.class_9154<ControlSummonC2SPacket> =
        class_8710.class_9154(class_2960.method_60655("avm_staff", "control_summon"))

    /**
     * Built from the object itself, so nothing about the aim or target travels on the wire.
     */
    val CODEC: class_9139<class_9129, ControlSummonC2SPacket> =
        class_9139.method_56431(ControlSummonC2SPacket)

    override fun method_56479(): class_8710.class_9154<ControlSummonC2SPacket> = ID

    fun register() {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { _, context ->
            context.queue {
                val serverPlayer = context.player as? class_3222 ?: return@queue
                val ability = CommandBlockHandler.heldStaffAbility(serverPlayer)
                if (ability != 4) return@queue
                CommandBlockHandler.summonControlledAtAim(serverPlayer)
            }
        }
    }

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
