/*
 * Carries one int entity id from client to server and passes it, with the sending player, to
 * CommandBlockHandler.unelectrifyEntityFromPacket. The codec writes and reads the id as a single
 * integer. Looking up the entity, checking it and removing electrification are all done by that
 * handler on the game thread through ctx.queue.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * C2S: remove electrification from the entity with the given id.
 */
class UnelectrifyEntityC2SPacket(val entityId: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<UnelectrifyEntityC2SPacket> = ID

    fun sendToServer() = NetworkManager.sendToServer(this)

    companion object {
        val ID: class_8710.class_9154<UnelectrifyEntityC2SPacket> = class_8710.class_9154(
            class_2960.method_60655("avm_staff", "unelectrify_entity")
        )

        // method_10804 writes entityId and method_10816 reads it back. The two must stay paired so
        // that client and server agree on the encoding.
        val CODEC: class_9139<class_9129, UnelectrifyEntityC2SPacket> =
            class_9139.method_56438<class_9129, UnelectrifyEntityC2SPacket>(
                { packet, buf -> buf.method_10804(packet.entityId) },
                { buf -> UnelectrifyEntityC2SPacket(buf.method_10816()) }
            )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, ctx ->
                val player = ctx.player as? class_3222 ?: return@registerReceiver
                ctx.queue { CommandBlockHandler.unelectrifyEntityFromPacket(player, packet.entityId) }
            }
        }
    }
}
