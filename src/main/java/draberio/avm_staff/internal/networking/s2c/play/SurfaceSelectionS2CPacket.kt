/*
 * Sends one player's surface selection to every player in the collection the server returns; each
 * client passes it to ClientSurfaceState.set. A selection is a UUID, a set of points held as three
 * parallel coordinate arrays, and trailing axis, offset and depth values. The codec writes the
 * UUID, then the point count, then each point's x, y and z interleaved, and finally the three
 * trailing values. The decoder mirrors that exact order.
 */
package draberio.avm_staff.internal.networking.s2c.play

import dev.architectury.networking.NetworkManager
import dev.architectury.platform.Platform
import dev.architectury.utils.Env
import java.util.UUID
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import net.minecraft.server.MinecraftServer
import draberio.avm_staff.commandblock.ClientSurfaceState

/** Broadcasts a player's surface selection to all players on the server. */
class SurfaceSelectionS2CPacket(
    val player: UUID,
    val xs: IntArray,
    val ys: IntArray,
    val zs: IntArray,
    val axis: Int,
    val offset: Int,
    val depth: Int
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<SurfaceSelectionS2CPacket> = ID

    fun broadcast(server: MinecraftServer) {
        NetworkManager.sendToPlayers(server.method_3760().method_14571(), this)
    }

    companion object {
        val ID: class_8710.class_9154<SurfaceSelectionS2CPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "surface_selection"))

        val CODEC: class_9139<class_9129, SurfaceSelectionS2CPacket> =
            class_9139.method_56438(
                { value, buf ->
                    buf.method_10797(value.player)
                    // Only the length of xs is written. ys and zs must be at least that long, and
                    // any extra entries in them are not sent.
                    buf.method_10804(value.xs.size)
                    for (i in value.xs.indices) {
                        // For example, the points (1,2,3) and (4,5,6) go out as the count 2
                        // followed by 1,2,3,4,5,6.
                        buf.method_10804(value.xs[i]); buf.method_10804(value.ys[i]); buf.method_10804(value.zs[i])
                    }
                    // axis, offset and depth follow the points and are read back in this order.
                    // Reordering the constructor arguments in the decoder would swap them.
                    buf.method_10804(value.axis); buf.method_10804(value.offset); buf.method_10804(value.depth)
                },
                { buf ->
                    val player = buf.method_10790()
                    val n = buf.method_10816()
                    val xs = IntArray(n); val ys = IntArray(n); val zs = IntArray(n)
                    // Each triple is read back into index i of the three arrays, which undoes the
                    // interleaving.
                    repeat(n) { i -> xs[i] = buf.method_10816(); ys[i] = buf.method_10816(); zs[i] = buf.method_10816() }
                    // Kotlin evaluates arguments left to right, so these three reads fill axis,
                    // offset and depth in the order they were written.
                    SurfaceSelectionS2CPacket(player, xs, ys, zs, buf.method_10816(), buf.method_10816(), buf.method_10816())
                }
            )

        fun register() {
            if (Platform.getEnvironment() == Env.SERVER) {
                NetworkManager.registerS2CPayloadType(ID, CODEC)
            } else {
                NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                    context.queue {
                        ClientSurfaceState.set(packet.player, packet.xs, packet.ys, packet.zs, packet.axis, packet.offset, packet.depth)
                    }
                }
            }
        }
    }
}
