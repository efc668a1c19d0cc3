/*
 * The whole exchange runs inside the queued task: the sender is checked,
 * ServerCustomCommands.all() is read, each entry is reduced to a triple, and the list goes back
 * only to that sender. The request carries no fields, so CODEC is built from the object itself.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.commandblock.ServerCustomCommands
import draberio.avm_staff.internal.networking.s2c.play.CustomCommandListS2CPacket

// Client asks the server for the custom command list; the server replies with a
// CustomCommandListS2CPacket.
object RequestCustomCommandsC2SPacket : class_8710 {
    val ID: class_8710.class_9154<RequestCustomCommandsC2SPacket> =
        class_8710.class_9154(class_2960.method_60655("avm_staff", "request_custom_commands"))

    val CODEC: class_9139<class_9129, RequestCustomCommandsC2SPacket> =
        class_9139.method_56431(RequestCustomCommandsC2SPacket)

    override fun method_56479(): class_8710.class_9154<RequestCustomCommandsC2SPacket> = ID

    fun register() {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { _, context ->
            context.queue {
                val player = context.player as? class_3222 ?: return@queue
                // A sender for whom method_5687(2) is false gets no reply at all, not an empty
                // list.
                if (!player.method_5687(2)) return@queue  // operators only
                // Each entry becomes Triple(owner, name, command) in that order, which is what the
                // reply's constructor takes; with no stored commands the reply still goes out,
                // holding an empty list.
                val commands = ServerCustomCommands.all().map { Triple(it.owner, it.name, it.command) }
                CustomCommandListS2CPacket(commands).sendTo(player)
            }
        }
    }

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
