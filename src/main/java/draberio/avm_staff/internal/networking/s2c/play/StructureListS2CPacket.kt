/*
 * Sends the server's structure names as plain strings to a client, whose receiver passes the
 * decoded list to StructureNameStore.setSynced. Encoding writes the list size and then each name;
 * decoding reads the size first and then exactly that many strings, so the two lambdas must change
 * together. register chooses the server half or the client half by environment and has to run
 * before any sendTo.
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
import draberio.avm_staff.internal.command.StructureNameStore

/**
 * Sends the server's list of structure names to a client.
 */
class StructureListS2CPacket(
    val names: List<String>
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<StructureListS2CPacket> = ID

    fun sendTo(player: class_3222) {
        NetworkManager.sendToPlayer(player, this)
    }

    companion object {
        val ID: class_8710.class_9154<StructureListS2CPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "structure_list"))

        val CODEC: class_9139<class_9129, StructureListS2CPacket> =
            class_9139.method_56438(
                { value, buf ->
                    buf.method_10804(value.names.size)
                    for (name in value.names) buf.method_10814(name)
                },
                { buf ->
                    val size = buf.method_10816()
                    // A size of 3 reads three strings in the order they were written. A size of 0
                    // yields an empty list, which is still handed to setSynced.
                    StructureListS2CPacket(List(size) { buf.method_19772() })
                }
            )

        fun register() {
            if (Platform.getEnvironment() == Env.SERVER) {
                NetworkManager.registerS2CPayloadType(ID, CODEC)
            } else {
                NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                    context.queue { StructureNameStore.setSynced(packet.names) }
                }
            }
        }
    }
}
