/*
 * Delivers a single int mask from the server to one player, and that player's client stores it
 * with ClientControlPoolTypes.set. The server sends with sendTo, and the codec carries the mask as
 * a variable-length int both ways. register only declares the payload type on a dedicated server
 * and installs the receiving handler in any other environment, so it must run on both sides before
 * the first packet is sent.
 */
package draberio.avm_staff.internal.networking.s2c.play

import dev.architectury.networking.NetworkManager
import dev.architectury.platform.Platform
import dev.architectury.utils.Env
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.commandblock.ClientControlPoolTypes

/** Server → client: the control-pool type mask. */
class ControlPoolTypesS2CPacket(val mask: Int) : class_8710 {

    override fun method_56479(): class_8710.class_9154<ControlPoolTypesS2CPacket> = ID

    fun sendTo(player: class_3222) = NetworkManager.sendToPlayer(player, this)

    companion object {
        val ID: class_8710.class_9154<ControlPoolTypesS2CPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "control_pool_types"))

        val CODEC: class_9139<class_9129, ControlPoolTypesS2CPacket> =
            class_9139.method_56438(
                { v, buf -> buf.method_10804(v.mask) },
                { buf -> ControlPoolTypesS2CPacket(buf.method_10816()) }
            )

        fun register() {
            if (Platform.getEnvironment() == Env.SERVER) {
                NetworkManager.registerS2CPayloadType(ID, CODEC)
            } else {
                NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                    context.queue { ClientControlPoolTypes.set(packet.mask) }
                }
            }
        }
    }
}
