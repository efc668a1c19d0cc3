/*
 * Carries one UUID from client to server, where the queued task calls
 * CommandBlockHandler.setShieldEntityOnStaff with the sending player, that UUID and false. CODEC
 * moves just that UUID, register must run on the server for the ID to be handled, and sendToServer
 * is the client's side of the exchange.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import java.util.UUID
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

class RemoveShieldEntityC2SPacket(val entity: UUID) : class_8710 {
    override fun method_56479(): class_8710.class_9154<RemoveShieldEntityC2SPacket> = ID

    companion object {
        val ID: class_8710.class_9154<RemoveShieldEntityC2SPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "remove_shield_entity"))

        val CODEC: class_9139<class_9129, RemoveShieldEntityC2SPacket> =
            class_9139.method_56438(
                { packet, buf -> buf.method_10797(packet.entity) },
                { buf -> RemoveShieldEntityC2SPacket(buf.method_10790()) }
            )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
                context.queue {
                    val player = context.player as? class_3222 ?: return@queue
                    CommandBlockHandler.setShieldEntityOnStaff(player, packet.entity, false)
                }
            }
        }
    }

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
