/*
 * Fieldless client-to-server payload whose receiver forwards the sender's method_5667() and
 * method_51469() values to CommandBlockHandler.reselectDefenseWall. CODEC is made from the object
 * itself, and register has to run on the server before the ID is handled.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

// Asks the server to reselect the player's defense wall in the player's world.
object ReselectDefenseWallC2SPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<ReselectDefenseWallC2SPacket> = ID

    val ID: class_8710.class_9154<ReselectDefenseWallC2SPacket> =
        class_8710.class_9154(
            class_2960.method_60655("avm_staff", "reselect_defense_wall")
        )

    val CODEC: class_9139<class_9129, ReselectDefenseWallC2SPacket> =
        class_9139.method_56431(ReselectDefenseWallC2SPacket)

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    fun register() {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { _, context ->
            val player = context.player as? class_3222 ?: return@registerReceiver
            context.queue { CommandBlockHandler.reselectDefenseWall(player.method_5667(), player.method_51469()) }
        }
    }
}
