package draberio.avm_staff.internal.networking.s2c.play

import dev.architectury.networking.NetworkManager
import dev.architectury.platform.Platform
import dev.architectury.utils.Env
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.commandblock.StructurePreviewClient

/**
 * Tells a client to start the structure preview for the given structure.
 */
class StartStructurePreviewS2CPacket(
    val name: String,
    val sizeX: Int,
    val sizeY: Int,
    val sizeZ: Int,
    val blocks: IntArray
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<StartStructurePreviewS2CPacket> = ID

    fun sendTo(player: class_3222) {
        NetworkManager.sendToPlayer(player, this)
    }

    companion object {
        val ID: class_8710.class_9154<StartStructurePreviewS2CPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "start_structure_preview"))

        val CODEC: class_9139<class_9129, StartStructurePreviewS2CPacket> =
            class_9139.method_56438(
                { value, buf ->
                    buf.method_10814(value.name)
                    // The three sizes go in the order X, Y, Z, and the decoder reads them back in
                    // that same order.
                    buf.method_10804(value.sizeX); buf.method_10804(value.sizeY); buf.method_10804(value.sizeZ)
                    // Blocks are prefixed by their own count, so the array length is not derived
                    // from the sizes; a solid 2x3x4 structure would send 72, but nothing here
                    // checks that.
                    buf.method_10804(value.blocks.size)
                    for (coord in value.blocks) buf.method_10804(coord)
                },
                { buf ->
                    val name = buf.method_19772()
                    val sx = buf.method_10816(); val sy = buf.method_10816(); val sz = buf.method_10816()
                    val n = buf.method_10816()
                    // Each coordinate is read as one var-int, in the same order the encoder wrote
                    // them.
                    val blocks = IntArray(n) { buf.method_10816() }
                    StartStructurePreviewS2CPacket(name, sx, sy, sz, blocks)
                }
            )

        fun register() {
            if (Platform.getEnvironment() == Env.SERVER) {
                NetworkManager.registerS2CPayloadType(ID, CODEC)
            } else {
                NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                    context.queue {
                        // The preview is started on the client thread via context.queue, since the
                        // receiver itself may run off-thread.
                        StructurePreviewClient.start(packet.name, packet.sizeX, packet.sizeY, packet.sizeZ, packet.blocks)
                    }
                }
            }
        }
    }
}
