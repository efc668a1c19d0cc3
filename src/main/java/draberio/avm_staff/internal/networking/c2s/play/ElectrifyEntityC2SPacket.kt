/*
 * Forwards a client's request to electrify one entity, named by its integer entity id, to
 * CommandBlockHandler on the server. The codec writes the id as a var-int and reads it back in the
 * same order. The receiver drops the packet unless the sender is a class_3222, and otherwise
 * queues the handler call.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

class ElectrifyEntityC2SPacket(
    val entityId: Int
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ElectrifyEntityC2SPacket> = ID

    fun sendToServer() = NetworkManager.sendToServer(this)

    companion object {
        val ID: class_8710.class_9154<ElectrifyEntityC2SPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "electrify_entity"))

        val CODEC: class_9139<class_9129, ElectrifyEntityC2SPacket> = class_9139.method_56438(
            { packet, buf -> buf.method_10804(packet.entityId) },
            { buf -> ElectrifyEntityC2SPacket(buf.method_10816()) }
        )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, ctx ->
                val player = ctx.player as? class_3222 ?: return@registerReceiver
                ctx.queue {
                    CommandBlockHandler.electrifyEntityFromPacket(player, packet.entityId)
                }
            }
        }
    }
}
