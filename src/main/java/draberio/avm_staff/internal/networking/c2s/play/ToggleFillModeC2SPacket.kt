/*
 * Defines a client-to-server packet with no payload that flips the sending player's fill mode
 * between solid block and air/remove. The client calls sendToServer. The server side has to call
 * register before the packet can be handled. The receiver flips the mode in CommandBlockHandler
 * under the value of method_5667, sends back a colour-coded line naming the new mode, and plays
 * ModSounds.BEAM_START.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * C2S packet: toggle block-fill mode between solid block and air.
 */
object ToggleFillModeC2SPacket : class_8710 {
    val ID: class_8710.class_9154<ToggleFillModeC2SPacket> =
        class_8710.class_9154(class_2960.method_60655("avm_staff", "toggle_fill_mode"))

    /**
     * The object carries no data, so the codec is built from the single instance itself and every
     * decode yields that same object.
     */
    val CODEC: class_9139<class_9129, ToggleFillModeC2SPacket> = class_9139.method_56431(this)

    override fun method_56479(): class_8710.class_9154<ToggleFillModeC2SPacket> = ID

    fun sendToServer() = NetworkManager.sendToServer(this)

    fun register() = NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { _, ctx ->
        val player = ctx.player as? class_3222 ?: return@registerReceiver
        // ctx.queue defers the work to the game thread, so the handler state and the world are not
        // touched from the network thread.
        ctx.queue {
            // toggleFillMode returns the state after flipping: true selects the air/remove
            // message, false the solid-block one.
            val newIsAir = CommandBlockHandler.toggleFillMode(player.method_5667())
            player.method_7353(
                class_2561.method_43470(
                    if (newIsAir) "§7[§aFill§7] §eMode: §fAir / Remove"
                    else "§7[§aFill§7] §eMode: §fSolid Block"
                ),
                true
            )
            // The sound is played in the player's own world at the player's block position, after
            // the message.
            player.method_51469().method_8396(null, player.method_24515(), ModSounds.BEAM_START, class_3419.field_15248, 0.5f, 1.4f)
        }
    }
}
