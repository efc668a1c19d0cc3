/*
 * A client sends this fieldless payload to have the server call
 * CommandBlockHandler.releaseDefenseWallInPlace for it. The object is its own only instance, so
 * CODEC is built from the object itself, and register must run on the server before the ID is
 * handled.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

object ReleaseDefenseWallC2SPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<ReleaseDefenseWallC2SPacket> = ID

    val ID: class_8710.class_9154<ReleaseDefenseWallC2SPacket> =
        class_8710.class_9154(
            class_2960.method_60655("avm_staff", "release_defense_wall")
        )

    val CODEC: class_9139<class_9129, ReleaseDefenseWallC2SPacket> =
        class_9139.method_56431(ReleaseDefenseWallC2SPacket)

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    fun register() {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { _, context ->
            val player = context.player as? class_3222 ?: return@registerReceiver
            context.queue {
                CommandBlockHandler.releaseDefenseWallInPlace(player)
            }
        }
    }
}
