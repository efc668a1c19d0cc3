/*
 * Empty client-to-server signal asking the server to shoot the sender's controlled projectile.
 * Clients call sendToServer, and the receiver from register runs on context.queue. It checks that
 * the sender is a class_3222 whose held staff ability is 4, then calls
 * CommandBlockHandler.shootControlledProjectile. With no payload, the object instance is both the
 * packet that is sent and the one that is decoded.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_3222
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

object ControlShootC2SPacket : class_8710 {
    val ID: class_8710.class_9154<ControlShootC2SPacket> =
        class_8710.class_9154(class_2960.method_60655("avm_staff", "control_shoot"))

    val CODEC: class_9139<class_9129, ControlShootC2SPacket> =
        class_9139.method_56431(ControlShootC2SPacket)

    override fun method_56479(): class_8710.class_9154<ControlShootC2SPacket> = ID

    fun register() {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { _, context ->
            context.queue {
                val serverPlayer = context.player as? class_3222 ?: return@queue
                val ability = CommandBlockHandler.heldStaffAbility(serverPlayer)
                // Other ability values end the task silently, so the client gets no sign that the
                // shot was refused.
                if (ability != 4) return@queue
                CommandBlockHandler.shootControlledProjectile(serverPlayer)
            }
        }
    }

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
