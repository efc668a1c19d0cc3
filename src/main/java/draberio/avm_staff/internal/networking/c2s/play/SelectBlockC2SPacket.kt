/*
 * Sends one Int from client to server, where it is looked up in class_7923.field_41178 by
 * method_10200 and the result stored through CommandBlockHandler.setSelectedBlock under the
 * sender's method_5667() value. CODEC encodes blockId with class_9135.field_49675 and rebuilds the
 * packet through the constructor reference.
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

class SelectBlockC2SPacket(val blockId: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<SelectBlockC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID: class_8710.class_9154<SelectBlockC2SPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "select_block"))

        val CODEC: class_9139<class_9129, SelectBlockC2SPacket> =
            class_9139.method_56434(
                class_9135.field_49675, { it.blockId },
                ::SelectBlockC2SPacket
            )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
                val player = context.player
                context.queue {
                    // Only block items can be selected.
                    val item = class_7923.field_41178.method_10200(packet.blockId)
                    // Any result that is not a class_1747, null included, is ignored, so an
                    // unknown id leaves the stored selection as it was.
                    if (item is class_1747) {
                        CommandBlockHandler.setSelectedBlock(player.method_5667(), item)
                    }
                }
            }
        }
    }
}
