/*
 * Serializes a snapshot of electrified entity ids and block positions and pushes it from the
 * server to clients, where it is handed to ClientElectrifiedState. The server builds a packet and
 * calls broadcast, and CODEC carries it through encode and decode. register must run on both sides
 * before any send.
 */
package draberio.avm_staff.internal.networking.s2c.play

import dev.architectury.networking.NetworkManager
import dev.architectury.platform.Platform
import dev.architectury.utils.Env
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import net.minecraft.server.MinecraftServer
import draberio.avm_staff.commandblock.ClientElectrifiedState

/**
 * Sent to every player with the full set of electrified entity ids and block
 * positions; the client hands the whole set to [ClientElectrifiedState].
 */
class ElectrifiedStateS2CPacket(
    val entityIds: IntArray,
    val blocks: List<class_2338>
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<ElectrifiedStateS2CPacket> = ID

    /**
     * Sends this one packet to every player in the collection from
     * server.method_3760().method_14571().
     */
    fun broadcast(server: MinecraftServer) {
        NetworkManager.sendToPlayers(server.method_3760().method_14571(), this)
    }

    companion object {
        val ID: class_8710.class_9154<ElectrifiedStateS2CPacket> = class_8710.class_9154(
            class_2960.method_60655("avm_staff", "electrified_state")
        )

        val CODEC: class_9139<class_9129, ElectrifiedStateS2CPacket> = class_9139.method_56438(
            { v, buf -> encode(v, buf) },
            { buf -> decode(buf) }
        )

        fun register() {
            // A dedicated server only needs the payload type for sending; any other environment
            // registers the receiver, which also binds ID to CODEC for decoding.
            if (Platform.getEnvironment() == Env.SERVER) {
                NetworkManager.registerS2CPayloadType(ID, CODEC)
            } else {
                NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                    context.queue {
                        ClientElectrifiedState.set(packet.entityIds, packet.blocks)
                    }
                }
            }
        }

        private fun encode(v: ElectrifiedStateS2CPacket, buf: class_9129) {
            // The layout is id count, ids, block count, positions, and decode reads the same four
            // parts in this order; two ids and one block write 2, id, id, 1, pos.
            buf.method_10804(v.entityIds.size)
            for (id in v.entityIds) buf.method_10804(id)
            buf.method_10804(v.blocks.size)
            for (pos in v.blocks) buf.method_10807(pos)
        }

        private fun decode(buf: class_9129): ElectrifiedStateS2CPacket {
            // An empty snapshot reads two zero counts, giving an empty array and list that still
            // reach ClientElectrifiedState.set.
            val n = buf.method_10816()
            val ids = IntArray(n) { buf.method_10816() }
            val m = buf.method_10816()
            val blocks = ArrayList<class_2338>(m)
            repeat(m) { blocks.add(buf.method_10811()) }
            return ElectrifiedStateS2CPacket(ids, blocks)
        }
    }
}
