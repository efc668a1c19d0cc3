/*
 * Sends a raw item registry id from client to server so that the matching item is toggled in the
 * player's favorites. The id is encoded with class_9135.field_49675 and resolved on the game
 * thread through class_7923.field_41178. It is passed to CommandBlockHandler.toggleFavoriteBlock
 * only when it resolves to a class_1747.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_1747
import net.minecraft.class_2960
import net.minecraft.class_7923
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * Client → Server: toggle a block in the player's favorites list.
 * [blockId] is the raw int ID from the item registry (class_7923.field_41178).
 */
class ToggleFavoriteBlockC2SPacket(val blockId: Int) : class_8710 {

    override fun method_56479(): class_8710.class_9154<ToggleFavoriteBlockC2SPacket> = ID

    fun sendToServer() = NetworkManager.sendToServer(this)

    companion object {
        val ID = class_8710.class_9154<ToggleFavoriteBlockC2SPacket>(
            class_2960.method_60655("avm_staff", "toggle_favorite_block")
        )

        // Encodes blockId with class_9135.field_49675 and rebuilds the packet from the decoded int
        // through the constructor.
        val CODEC: class_9139<class_9129, ToggleFavoriteBlockC2SPacket> =
            class_9139.method_56434(
                class_9135.field_49675, ToggleFavoriteBlockC2SPacket::blockId,
                ::ToggleFavoriteBlockC2SPacket
            )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S, ID, CODEC
            ) { packet, context ->
                val player = context.player
                context.queue {
                    // The id is a raw registry index rather than a name, so it resolves to the
                    // same item only while client and server number the registry the same way.
                    val item = class_7923.field_41178.method_10200(packet.blockId)
                    // Any result that is not a class_1747, null included, is ignored, so ids of
                    // other items toggle nothing.
                    if (item is class_1747) {
                        CommandBlockHandler.toggleFavoriteBlock(player.method_5667(), item)
                    }
                }
            }
        }
    }
}
