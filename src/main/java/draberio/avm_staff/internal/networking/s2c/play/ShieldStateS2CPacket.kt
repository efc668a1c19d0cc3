/*
 * Sends one player's shield values (the active flag, radius, color and wobble) to every listed
 * player, and on the client stores them in ClientShieldState keyed by that player's UUID. The
 * codec's write and read steps follow the same field order. register does only payload-type
 * registration in the SERVER environment and adds a queued receiver otherwise.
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
import draberio.avm_staff.commandblock.ClientShieldState
import java.util.UUID

// Broadcasts a player's shield state (active flag, radius, color and wobble amount)
// to all clients.
class ShieldStateS2CPacket(
    val player: UUID,
    val active: Boolean,
    val radius: Double,
    val color: Int,
    val wobble: Double,
) : class_8710 {
    override fun method_56479() = ID

    fun broadcast(server: MinecraftServer) =
        NetworkManager.sendToPlayers(server.method_3760().method_14571(), this)

    companion object {
        val ID = class_8710.class_9154<ShieldStateS2CPacket>(class_2960.method_60655("avm_staff", "shield_state"))

        val CODEC: class_9139<class_9129, ShieldStateS2CPacket> = class_9139.method_56438(
            { v, buf ->
                buf.method_10797(v.player)
                buf.method_52964(v.active)
                // Both doubles are read back with readDouble and the color with readInt, each at
                // the position where it was written.
                buf.method_52940(v.radius)
                buf.method_53002(v.color)
                buf.method_52940(v.wobble)
            },
            { buf ->
                val uuid = buf.method_10790()
                // Arguments are evaluated left to right, which makes their order the read order;
                // it must match active, radius, color and wobble as written above.
                ShieldStateS2CPacket(uuid, buf.readBoolean(), buf.readDouble(), buf.readInt(), buf.readDouble())
            }
        )

        fun register() {
            if (Platform.getEnvironment() == Env.SERVER)
                return NetworkManager.registerS2CPayloadType(ID, CODEC)
            NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, ID, CODEC
            ) { packet, context ->
                context.queue {
                    // All five values are passed in a single call inside the queued task rather
                    // than being set one by one.
                    ClientShieldState.set(packet.player, packet.active, packet.radius, packet.color, packet.wobble)
                }
            }
        }
    }
}
