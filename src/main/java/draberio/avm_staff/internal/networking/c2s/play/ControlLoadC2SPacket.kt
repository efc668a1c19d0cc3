/*
 * Sends an empty client-to-server signal that asks the server to load a controlled projectile for
 * the sender. The client calls sendToServer, and the receiver installed by register does the work
 * through context.queue. It checks the sender's held staff ability and only then calls
 * CommandBlockHandler.loadControlledProjectile. register must run on the server before any such
 * packet arrives.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_3222
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

object ControlLoadC2SPacket : class_8710 {
    val ID: class_8710.class_9154<ControlLoadC2SPacket> =
        class_8710.class_9154(class_2960.method_60655("avm_staff", "control_load"))

    /**
     * The packet has no fields, so the codec is built from the single object and nothing is
     * written to the buffer.
     */
    val CODEC: class_9139<class_9129, ControlLoadC2SPacket> =
        class_9139.method_56431(ControlLoadC2SPacket)

    override fun method_56479(): class_8710.class_9154<ControlLoadC2SPacket> = ID

    fun register() {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { _, context ->
            context.queue {
                val serverPlayer = context.player as? class_3222 ?: return@queue
                val ability = CommandBlockHandler.heldStaffAbility(serverPlayer)
                // Any ability value other than 4 drops the request with no reply to the client.
                if (ability != 4) return@queue
                CommandBlockHandler.loadControlledProjectile(serverPlayer)
            }
        }
    }

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
