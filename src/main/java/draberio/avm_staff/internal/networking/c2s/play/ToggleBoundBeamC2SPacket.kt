/*
 * Asks the server to toggle the sending player's bound beam, using a singleton packet with no
 * payload. The server acts only when the player is a class_3222,
 * CommandBlockHandler.heldStaffAbility returns 1 and the player's beam mode is BeamMode.BOUND;
 * otherwise the request is silently ignored.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.BeamMode
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

object ToggleBoundBeamC2SPacket : class_8710 {

    val ID    = class_8710.class_9154<ToggleBoundBeamC2SPacket>(class_2960.method_60655("avm_staff", "toggle_bound_beam"))
    /**
     * No bytes are written or read, and decoding always yields this same object instance.
     */
    val CODEC: class_9139<class_9129, ToggleBoundBeamC2SPacket> = class_9139.method_56431(ToggleBoundBeamC2SPacket)

    override fun method_56479(): class_8710.class_9154<ToggleBoundBeamC2SPacket> = ID

    /**
     * The packet argument is ignored because the singleton carries nothing, so every decision
     * comes from server-side state queried in the queued task.
     */
    fun register() {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { _, context ->
            context.queue {
                val player = context.player as? class_3222 ?: return@queue
                if (CommandBlockHandler.heldStaffAbility(player) != 1) return@queue
                if (CommandBlockHandler.getBeamMode(player.method_5667()) != BeamMode.BOUND) return@queue

                CommandBlockHandler.toggleBoundBeam(player)
            }
        }
    }

    fun sendToServer() = NetworkManager.sendToServer(this)
}
