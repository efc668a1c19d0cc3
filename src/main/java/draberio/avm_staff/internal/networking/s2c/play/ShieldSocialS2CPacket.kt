/*
 * Sends the whole shield social state in one packet to every listed player: a map from each owner
 * to their linked players, a color per player, and a list of players with joining off. CODEC lays
 * these out as three count-prefixed sections in a fixed order. The client receiver turns the lists
 * into sets before handing everything to ClientShieldSocial.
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
import draberio.avm_staff.commandblock.ClientShieldSocial
import java.util.UUID

// Broadcasts the shield links, per-player shield colors and the players who have
// joining turned off to all clients.
class ShieldSocialS2CPacket(
    val links: Map<UUID, List<UUID>>,
    val colors: Map<UUID, Int>,
    val joiningOff: List<UUID>,
) : class_8710 {
    override fun method_56479() = ID

    fun broadcast(server: MinecraftServer) =
        NetworkManager.sendToPlayers(server.method_3760().method_14571(), this)

    companion object {
        val ID = class_8710.class_9154<ShieldSocialS2CPacket>(class_2960.method_60655("avm_staff", "shield_social"))

        val CODEC: class_9139<class_9129, ShieldSocialS2CPacket> = class_9139.method_56438(
            { v, buf ->
                buf.method_10804(v.links.size)
                v.links.forEach { (owner, friends) ->
                    buf.method_10797(owner)
                    buf.method_10804(friends.size)
                    friends.forEach { buf.method_10797(it) }
                }
                buf.method_10804(v.colors.size)
                // Each color is written after its UUID and read back with readInt, so the encoder
                // and decoder must keep this pairing.
                v.colors.forEach { (u, c) -> buf.method_10797(u); buf.method_53002(c) }
                buf.method_10804(v.joiningOff.size)
                v.joiningOff.forEach { buf.method_10797(it) }
            },
            { buf ->
                val nl = buf.method_10816(); val links = HashMap<UUID, List<UUID>>(nl)
                repeat(nl) {
                    val owner = buf.method_10790(); val nf = buf.method_10816()
                    val friends = ArrayList<UUID>(nf); repeat(nf) { friends += buf.method_10790() }
                    // If the same owner UUID appears twice, the later friend list replaces the
                    // earlier one; colors below behave the same way.
                    links[owner] = friends
                }
                val nc = buf.method_10816(); val colors = HashMap<UUID, Int>(nc)
                repeat(nc) { colors[buf.method_10790()] = buf.readInt() }
                val no = buf.method_10816(); val out = ArrayList<UUID>(no)
                repeat(no) { out += buf.method_10790() }
                ShieldSocialS2CPacket(links, colors, out)
            }
        )

        fun register() {
            if (Platform.getEnvironment() == Env.SERVER)
                return NetworkManager.registerS2CPayloadType(ID, CODEC)
            NetworkManager.registerReceiver(
                NetworkManager.Side.S2C, ID, CODEC
            ) { packet, context ->
                context.queue {
                    // Converting to sets drops duplicate friends and list order, so a received
                    // list [B, B] ends up as {B}.
                    val links = packet.links.mapValues { (_, v) -> v.toSet() }
                    ClientShieldSocial.set(links, packet.colors)
                    ClientShieldSocial.setJoiningOff(packet.joiningOff.toSet())
                }
            }
        }
    }
}
