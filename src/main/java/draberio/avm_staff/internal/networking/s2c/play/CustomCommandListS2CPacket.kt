/*
 * Sends one player the custom command list as an ordered list of string triples, which the client
 * passes whole to ClientCustomCommandList.set. The codec writes the entry count as a
 * variable-length int, then each triple's three strings. The reader uses that count to know how
 * many triples follow. register only declares the payload type on a dedicated server and installs
 * the receiver elsewhere.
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
import draberio.avm_staff.commandblock.ClientCustomCommandList

/** Server → client: the custom command list entries, each a triple of strings. */
class CustomCommandListS2CPacket(val entries: List<Triple<String, String, String>>) : class_8710 {

    override fun method_56479(): class_8710.class_9154<CustomCommandListS2CPacket> = ID

    fun sendTo(player: class_3222) = NetworkManager.sendToPlayer(player, this)

    companion object {
        val ID: class_8710.class_9154<CustomCommandListS2CPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "custom_command_list"))

        val CODEC: class_9139<class_9129, CustomCommandListS2CPacket> =
            class_9139.method_56438(
                { v, buf ->
                    buf.method_10804(v.entries.size)
                    // Each triple is written first, second, third. An empty list writes only a
                    // zero count.
                    for ((o, n, c) in v.entries) { buf.method_10814(o); buf.method_10814(n); buf.method_10814(c) }
                },
                { buf ->
                    val n = buf.method_10816()
                    val out = ArrayList<Triple<String, String, String>>(n)
                    // Triple's arguments are evaluated left to right, so the three reads fill the
                    // fields in the order they were written. A count of 0 leaves the list empty.
                    repeat(n) { out.add(Triple(buf.method_19772(), buf.method_19772(), buf.method_19772())) }
                    CustomCommandListS2CPacket(out)
                }
            )

        fun register() {
            if (Platform.getEnvironment() == Env.SERVER) {
                NetworkManager.registerS2CPayloadType(ID, CODEC)
            } else {
                NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                    context.queue { ClientCustomCommandList.set(packet.entries) }
                }
            }
        }
    }
}
