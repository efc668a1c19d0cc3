/*
 * Server-bound trigger with no payload that asks CommandBlockHandler to toggle surface selection
 * for the sender. This object only holds the id, the empty codec and the register/send pair.
 * Checks, feedback and state changes belong to toggleSurfaceSelection, and register must run
 * before any packet can be handled.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

object ToggleSurfaceSelectC2SPacket : class_8710 {
    val ID: class_8710.class_9154<ToggleSurfaceSelectC2SPacket> =
        class_8710.class_9154(class_2960.method_60655("avm_staff", "toggle_surface_select"))
    val CODEC: class_9139<class_9129, ToggleSurfaceSelectC2SPacket> = class_9139.method_56431(this)

    override fun method_56479(): class_8710.class_9154<ToggleSurfaceSelectC2SPacket> = ID

    fun register() = NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { _, ctx ->
        ctx.queue {
            val player = ctx.player as? class_3222 ?: return@queue
            // No staff-ability check is made here, unlike the single-block packet. Any gating is
            // left to toggleSurfaceSelection.
            CommandBlockHandler.toggleSurfaceSelection(player)
        }
    }

    fun sendToServer() = NetworkManager.sendToServer(this)
}
