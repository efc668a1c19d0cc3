package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_7924
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.networking.s2c.play.StructureListS2CPacket

/**
 * Sent when the STRUCTURE command screen opens. The reply tags each name with what it places:
 * T a saved template, S a structure, J a template pool (jigsaw).
 */
class RequestStructureListC2SPacket() : class_8710 {
    override fun method_56479(): class_8710.class_9154<RequestStructureListC2SPacket> = ID

    companion object {
        val ID: class_8710.class_9154<RequestStructureListC2SPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "request_structure_list"))

        // No payload: nothing is written, and each read yields a fresh packet.
        val CODEC: class_9139<class_9129, RequestStructureListC2SPacket> =
            class_9139.method_56438(
                { _, _ -> },
                { RequestStructureListC2SPacket() }
            )

        fun register() {
            // The reply goes back only to the requesting player.
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { _, context ->
                context.queue {
                    val player = context.player as? class_3222 ?: return@queue
                    val world = player.method_51469()
                    val registries = world.method_30349()
                    // Each group is sorted on its own, and the combined list keeps the order T,
                    // then S, then J.
                    val templates = world.method_14183().method_44226().map { it.toString() }.sorted().toList()
                    val structures = registries.method_30530(class_7924.field_41246).method_10235().map { it.toString() }.sorted()
                    val pools = registries.method_30530(class_7924.field_41249).method_10235().map { it.toString() }.sorted()
                    // The reply is sent even when all three lists are empty.
                    StructureListS2CPacket(
                        templates.map { "T$it" } + structures.map { "S$it" } + pools.map { "J$it" }
                    ).sendTo(player)
                }
            }
        }
    }

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
