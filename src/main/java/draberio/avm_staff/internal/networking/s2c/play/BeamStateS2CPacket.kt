/*
 * Carries one player's command-block beam state, the target entity id and a color, from the server
 * to every online player. The server calls broadcast with the packet, and each client decodes it
 * and hands the three fields to ClientBeamState.set. register picks the side: a dedicated server
 * only registers the payload type, while any other environment registers a receiver.
 */
package draberio.avm_staff.internal.networking.s2c.play

import dev.architectury.networking.NetworkManager
import dev.architectury.platform.Platform
import dev.architectury.utils.Env
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import net.minecraft.server.MinecraftServer
import draberio.avm_staff.commandblock.ClientBeamState
import java.util.UUID

/**
 * Server → clients: the command-block beam state of one player (target entity id
 * and color), broadcast to every online player.
 */
class BeamStateS2CPacket(val player: UUID, val targetEntityId: Int, val color: Int = -1) : class_8710 {

    override fun method_56479(): class_8710.class_9154<BeamStateS2CPacket> = ID

    fun broadcast(server: MinecraftServer) =
        NetworkManager.sendToPlayers(server.method_3760().method_14571(), this)

    companion object {
        val ID: class_8710.class_9154<BeamStateS2CPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "beam_state"))

        // The id goes out as a variable-length int and the color as a fixed four-byte int, and the
        // reader below takes them back in the same order. The default color -1 has every bit set,
        // and the fixed width carries it in four bytes.
        val CODEC: class_9139<class_9129, BeamStateS2CPacket> =
            class_9139.method_56438(
                { v, buf ->
                    buf.method_10797(v.player)
                    buf.method_10804(v.targetEntityId)
                    buf.method_53002(v.color)
                },
                { buf -> BeamStateS2CPacket(buf.method_10790(), buf.method_10816(), buf.readInt()) }
            )

        fun register() {
            if (Platform.getEnvironment() == Env.SERVER) {
                NetworkManager.registerS2CPayloadType(ID, CODEC)
            } else {
                // The handler is queued through the context rather than run directly, so
                // ClientBeamState is updated on the client's game thread.
                NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                    context.queue { ClientBeamState.set(packet.player, packet.targetEntityId, packet.color) }
                }
            }
        }
    }
}
