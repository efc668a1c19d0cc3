/*
 * Fieldless client-to-server payload that, when its queued task runs, calls
 * CommandBlockHandler.reselectSurfaceDirection with the sender if it is a class_3222. ID's type
 * and method_56479's return type are inferred here rather than written out.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

object ReselectSurfaceC2SPacket : class_8710 {
    val ID = class_8710.class_9154<ReselectSurfaceC2SPacket>(class_2960.method_60655("avm_staff", "reselect_surface"))

    val CODEC: class_9139<class_9129, ReselectSurfaceC2SPacket> = class_9139.method_56431(ReselectSurfaceC2SPacket)

    override fun method_56479() = ID

    fun register() {
        // The decoded packet is unused; the request's whole meaning lies in its ID.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
            context.queue {
                val player = context.player as? class_3222 ?: return@queue
                CommandBlockHandler.reselectSurfaceDirection(player)
            }
        }
    }

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
