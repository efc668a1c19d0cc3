/*
 * Carries one player's placement settings from server to client. The server builds the packet from
 * enum indices and an optional wall position, then calls sendTo. CODEC writes and reads the fields
 * in one fixed order. On a client, the receiver maps the indices back to PlacementMode and
 * BlockTrackerMode values and stores them, with the wall position, in ClientPlacementState.
 * register chooses by environment whether to register only the payload type or also the receiver.
 */
package draberio.avm_staff.internal.networking.s2c.play

import dev.architectury.networking.NetworkManager
import dev.architectury.platform.Platform
import dev.architectury.utils.Env
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.commandblock.ClientPlacementState
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.util.BlockTrackerMode

// Syncs a player's placement state (PlacementMode and BlockTrackerMode indices and the
// optional wall-center position) to the client. Out-of-range indices fall back to defaults.
class PlacementStateS2CPacket(
    val placement: Int,
    val blockTracker: Int,
    val wallCenter: class_2338? = null,
) : class_8710 {
    override fun method_56479() = ID

    fun sendTo(player: class_3222) = NetworkManager.sendToPlayer(player, this)

    companion object {
        val ID = class_8710.class_9154<PlacementStateS2CPacket>(class_2960.method_60655("avm_staff", "placement_state"))

        val CODEC: class_9139<class_9129, PlacementStateS2CPacket> = class_9139.method_56438(
            { v, buf ->
                buf.method_10804(v.placement)
                buf.method_10804(v.blockTracker)
                // The presence flag goes before the position so the reader knows whether a
                // position follows; without it a null wallCenter could not be told apart from
                // whatever bytes come next.
                buf.method_52964(v.wallCenter != null)
                v.wallCenter?.let { buf.method_10807(it) }
            },
            { buf ->
                val p = buf.method_10816()
                val bt = buf.method_10816()
                val has = buf.readBoolean()
                PlacementStateS2CPacket(p, bt, if (has) buf.method_10811() else null)
            }
        )

        fun register() {
            if (Platform.getEnvironment() == Env.SERVER)
                return NetworkManager.registerS2CPayloadType(ID, CODEC)
            // Outside the SERVER environment the receiver defers its work through context.queue
            // instead of updating ClientPlacementState inside the callback itself.
            NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                context.queue {
                    val modes = PlacementMode.values()
                    // Indices are positions in the values() arrays, so both sides need the same
                    // enum order; getOrElse turns any out-of-range index, such as -1 or one past
                    // the last value, into SINGLE_BLOCK, and likewise into FLOOR_MAKER below.
                    val placement = modes.getOrElse(packet.placement) { PlacementMode.SINGLE_BLOCK }
                    val trackerModes = BlockTrackerMode.values()
                    val tracker = trackerModes.getOrElse(packet.blockTracker) { BlockTrackerMode.FLOOR_MAKER }
                    ClientPlacementState.set(placement, tracker)
                    // This is assigned on every packet, so a packet without a position clears any
                    // wall center the client held before.
                    ClientPlacementState.wallCenter = packet.wallCenter
                }
            }
        }
    }
}
