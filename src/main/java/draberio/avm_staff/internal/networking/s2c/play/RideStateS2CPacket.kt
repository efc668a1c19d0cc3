/*
 * Sends one player's riding flag and mode to every player in the server's list, and on the client
 * stores them in ClientRideState keyed by that player's UUID. The codec writes the UUID, the flag
 * and the mode in that order. When the environment is SERVER, register records only the payload
 * type; otherwise it also adds the receiver.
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
import draberio.avm_staff.commandblock.ClientRideState
import java.util.UUID

// Broadcasts a player's ride state (riding flag and mode) to all clients.
class RideStateS2CPacket(
    val player: UUID,
    val riding: Boolean,
    val mode: Int,
) : class_8710 {
    override fun method_56479() = ID

    fun broadcast(server: MinecraftServer) =
        NetworkManager.sendToPlayers(server.method_3760().method_14571(), this)

    companion object {
        val ID = class_8710.class_9154<RideStateS2CPacket>(class_2960.method_60655("avm_staff", "ride_state"))

        val CODEC: class_9139<class_9129, RideStateS2CPacket> = class_9139.method_56438(
            { v, buf ->
                buf.method_10797(v.player)
                buf.method_52964(v.riding)
                buf.method_10804(v.mode)
            },
            { buf ->
                val uuid = buf.method_10790()
                // Kotlin evaluates constructor arguments left to right, so after the UUID the
                // boolean and the int are read in the order they were written; swapping these
                // arguments would misread the buffer.
                RideStateS2CPacket(uuid, buf.readBoolean(), buf.method_10816())
            }
        )

        fun register() {
            if (Platform.getEnvironment() == Env.SERVER)
                return NetworkManager.registerS2CPayloadType(ID, CODEC)
            NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, ID, CODEC
            ) { packet, context -> context.queue { ClientRideState.set(packet.player, packet.riding, packet.mode) } }
        }
    }
}
