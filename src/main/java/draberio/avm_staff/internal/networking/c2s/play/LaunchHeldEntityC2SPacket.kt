/*
 * Asks the server to launch the sender's held entity forward. The singleton object carries no
 * data, so its unit codec writes nothing and always decodes to the same instance. The receiver
 * ignores senders that are not class_3222 before queuing, then queues the CommandBlockHandler call
 * for the game thread.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

object LaunchHeldEntityC2SPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<LaunchHeldEntityC2SPacket> = ID

    val ID: class_8710.class_9154<LaunchHeldEntityC2SPacket> =
        class_8710.class_9154(class_2960.method_60655("avm_staff", "launch_held_entity"))
    val CODEC: class_9139<class_9129, LaunchHeldEntityC2SPacket> = class_9139.method_56431(LaunchHeldEntityC2SPacket)

    fun sendToServer() = NetworkManager.sendToServer(this)

    fun register() {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { _, ctx ->
            val player = ctx.player as? class_3222 ?: return@registerReceiver
            ctx.queue {
                CommandBlockHandler.launchHeldEntityForward(player)
            }
        }
    }
}
