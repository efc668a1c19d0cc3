/*
 * Carries a list of UUIDs from the server to a client and hands the whole list to
 * ClientShieldWhitelist.setAll on arrival. The codec writes a count and then each UUID, and reads
 * them back in that order. register must run on both sides before sendTo is used: the server only
 * registers the payload type, while the client installs the receiver.
 */
package draberio.avm_staff.internal.networking.s2c.play

import dev.architectury.networking.NetworkManager
import dev.architectury.platform.Platform
import dev.architectury.utils.Env
import java.util.UUID
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.commandblock.ClientShieldWhitelist

/** Sends the shield whitelist (friend UUIDs) to a client. */
class ShieldWhitelistS2CPacket(val friends: List<UUID>) : class_8710 {

    override fun method_56479(): class_8710.class_9154<ShieldWhitelistS2CPacket> = ID

    fun sendTo(player: class_3222) {
        NetworkManager.sendToPlayer(player, this)
    }

    companion object {
        val ID: class_8710.class_9154<ShieldWhitelistS2CPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "shield_whitelist"))

        val CODEC: class_9139<class_9129, ShieldWhitelistS2CPacket> =
            class_9139.method_56438(
                { value, buf ->
                    buf.method_10804(value.friends.size)
                    // The list order is kept on the wire and duplicates are sent as they are. An
                    // empty list sends only a zero count.
                    for (uuid in value.friends) buf.method_10797(uuid)
                },
                { buf ->
                    val count = buf.method_10816()
                    ShieldWhitelistS2CPacket(List(count) { buf.method_10790() })
                }
            )

        fun register() {
            if (Platform.getEnvironment() == Env.SERVER) {
                NetworkManager.registerS2CPayloadType(ID, CODEC)
            } else {
                // The update is passed to context.queue rather than applied directly inside the
                // receiver callback.
                NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                    context.queue { ClientShieldWhitelist.setAll(packet.friends) }
                }
            }
        }
    }
}
