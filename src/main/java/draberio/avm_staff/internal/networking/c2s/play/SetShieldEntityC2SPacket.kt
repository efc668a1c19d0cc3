/*
 * Asks the server to toggle a shield entity for the sender's staff, naming it by an integer entity
 * id. The client calls sendToServer after register has set up the receiver. The server decodes the
 * id with CODEC. On the queued task, it passes the class_3222 player and that id to
 * toggleShieldEntityForPlayer.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139
import net.minecraft.class_2960
import draberio.avm_staff.internal.staff.handler.toggleShieldEntityForPlayer

/**
 * Client->Server packet that toggles a shield entity for the player's staff.
 */
class SetShieldEntityC2SPacket(val entityId: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<SetShieldEntityC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID = class_8710.class_9154<SetShieldEntityC2SPacket>(
            class_2960.method_60655("avm_staff", "set_shield_entity")
        )

        /**
         * method_56434 builds the codec from one field codec, a getter and the constructor, so the
         * entity id is the only value in the payload.
         */
        val CODEC: class_9139<class_9129, SetShieldEntityC2SPacket> = class_9139.method_56434(
            class_9135.field_49675,
            SetShieldEntityC2SPacket::entityId,
            ::SetShieldEntityC2SPacket
        )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                CODEC
            ) { packet, context ->
                context.queue {
                    // A context whose player is not a class_3222 stops here, before
                    // toggleShieldEntityForPlayer is reached.
                    val player = context.player as? class_3222 ?: return@queue
                    toggleShieldEntityForPlayer(player, packet.entityId)
                }
            }
        }
    }
}
