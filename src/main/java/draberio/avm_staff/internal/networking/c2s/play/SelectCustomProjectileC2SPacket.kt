/*
 * Carries a client's chosen projectile entity id to the server as one string. On the server, the
 * receiver set up by register either sets or clears the sender's custom projectile in
 * CommandBlockHandler.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * Packet to select custom projectile for a player.
 */
class SelectCustomProjectileC2SPacket(val entityId: String) : class_8710 {

    companion object {
        val ID = class_8710.class_9154<SelectCustomProjectileC2SPacket>(
            class_2960.method_60655("avm_staff", "select_custom_projectile")
        )

        /**
         * The encoder and decoder each handle exactly one string in the same position, so both
         * lambdas must change together if a field is added.
         */
        val CODEC: class_9139<class_9129, SelectCustomProjectileC2SPacket> =
            class_9139.method_56438(
                { value, buf -> buf.method_10814(value.entityId) },
                { buf -> SelectCustomProjectileC2SPacket(buf.method_19772()) }
            )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                CODEC
            ) { packet, context ->
                context.queue {
                    // The work runs on the task given to context.queue, not inside the receive
                    // callback, and senders that are not class_3222 are dropped without reply.
                    val player = context.player as? class_3222 ?: return@queue
                    // A blank id such as "   " clears the selection. Any other string is stored
                    // exactly as received.
                    if (packet.entityId.isBlank()) {
                        CommandBlockHandler.clearCustomProjectile(player.method_5667())
                    } else {
                        CommandBlockHandler.setCustomProjectile(player.method_5667(), packet.entityId)
                    }
                }
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<SelectCustomProjectileC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
