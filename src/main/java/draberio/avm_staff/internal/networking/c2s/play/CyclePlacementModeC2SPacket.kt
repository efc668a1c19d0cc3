/*
 * Cycles a player's command-block placement mode when the client sends this empty payload, then
 * reports the new mode back as a text line and as a PlacementStateS2CPacket. The object is its
 * only instance, so the unit codec writes no bytes and always decodes to the same object.
 * register() must run before any client sends it. All work goes through ctx.queue so that
 * CommandBlockHandler state is touched on the game thread. Cycling and the message apply to any
 * sender, but clearing the selection and syncing happen only for a class_3222.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.internal.networking.s2c.play.PlacementStateS2CPacket
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

object CyclePlacementModeC2SPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<CyclePlacementModeC2SPacket> = ID

    val ID: class_8710.class_9154<CyclePlacementModeC2SPacket> =
        class_8710.class_9154(class_2960.method_60655("avm_staff", "cycle_placement_mode"))
    val CODEC: class_9139<class_9129, CyclePlacementModeC2SPacket> =
        class_9139.method_56431(CyclePlacementModeC2SPacket)

    fun sendToServer() = NetworkManager.sendToServer(this)

    fun register() {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { _, ctx ->
            val player = ctx.player
            ctx.queue {
                // Cycling runs first because every later step reads the mode it produces.
                CommandBlockHandler.cyclePlacementMode(player.method_5667())
                // Leaving surface-move mode drops any pending surface selection
                (player as? class_3222)?.let { sp ->
                    if (CommandBlockHandler.getPlacementMode(sp.method_5667()) != PlacementMode.SURFACE_MOVE) {
                        CommandBlockHandler.clearSurfaceSelection(sp.method_5667(), sp.method_51469())
                    }
                }
                player.method_7353(
                    class_2561.method_43470("§7[§aPlacement§7] Mode: §f${CommandBlockHandler.getPlacementModeLabel(player.method_5667())}"),
                    true
                )
                // Sync the new mode state back to the client
                (player as? class_3222)?.let { sp ->
                    PlacementStateS2CPacket(
                        CommandBlockHandler.getPlacementMode(sp.method_5667()).ordinal,
                        CommandBlockHandler.getBlockTrackerMode(sp.method_5667()).ordinal
                    ).sendTo(sp)
                }
            }
        }
    }
}
