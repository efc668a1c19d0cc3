package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Sent when sneak + use picks the target of the command ability (the aimed entity or the player
 * themself).
 */
class SelectTargetPlayerC2SPacket(val target: UUID) : class_8710 {
    override fun method_56479(): class_8710.class_9154<SelectTargetPlayerC2SPacket> = ID

    companion object {
        val ID: class_8710.class_9154<SelectTargetPlayerC2SPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "select_target_player"))

        val CODEC: class_9139<class_9129, SelectTargetPlayerC2SPacket> =
            class_9139.method_56438(
                { packet, buf -> buf.method_10797(packet.target) },
                { buf -> SelectTargetPlayerC2SPacket(buf.method_10790()) }
            )

        // Player UUID -> chosen target. One map for both sides: the client records its own choice
        // for the screens and the cast, the server what the packet and a click on an entity
        // choose. Concurrent, since a single-player client and its server run on two threads.
        private val selectedTargets = ConcurrentHashMap<UUID, UUID>()

        /**
         * A new choice replaces the old one. Nothing here removes an entry.
         */
        fun setSelectedTarget(player: UUID, target: UUID) {
            selectedTargets[player] = target
        }

        /**
         * Null when this player has never chosen a target.
         */
        fun getSelectedTarget(player: UUID): UUID? = selectedTargets[player]

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
                context.queue {
                    val player = context.player as? class_3222 ?: return@queue
                    // The entry is keyed by the sender's own UUID, so a packet only sets its
                    // sender's target.
                    setSelectedTarget(player.method_5667(), packet.target)
                }
            }
        }
    }

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
