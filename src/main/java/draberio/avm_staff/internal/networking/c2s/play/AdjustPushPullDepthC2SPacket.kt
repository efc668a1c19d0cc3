/*
 * Sends a signed Push/Pull depth change from client to server and echoes the new depth back. The
 * client calls sendToServer, and the server must call register once so that packets under ID are
 * decoded by CODEC and handed to a queued task that updates CommandBlockHandler and then reads the
 * result.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * C2S packet that changes the Push/Pull depth by [delta] blocks.
 *
 * The server applies the change and reports the resulting depth to the player.
 */
class AdjustPushPullDepthC2SPacket(val delta: Int) : class_8710 {

    override fun method_56479(): class_8710.class_9154<AdjustPushPullDepthC2SPacket> = ID

    fun sendToServer() = NetworkManager.sendToServer(this)

    companion object {
        val ID: class_8710.class_9154<AdjustPushPullDepthC2SPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "adjust_push_pull_depth"))

        // The delta is written with method_53002 and read back with readInt, so both ends must
        // keep the same fixed-width int order.
        val CODEC: class_9139<class_9129, AdjustPushPullDepthC2SPacket> =
            class_9139.method_56438(
                { value, buf -> buf.method_53002(value.delta) },
                { buf -> AdjustPushPullDepthC2SPacket(buf.readInt()) },
            )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, ctx ->
                ctx.queue {
                    val player = ctx.getPlayer() as? class_3222 ?: return@queue
                    CommandBlockHandler.adjustPushPullDepth(player.method_5667(), packet.delta)
                    // The depth is read back after the adjustment, so the message reports the
                    // value CommandBlockHandler stored, not old depth plus delta computed here.
                    val newDepth = CommandBlockHandler.getPushPullDepth(player.method_5667())
                    player.method_7353(
                        class_2561.method_43470("§7[§aPush/Pull§7] Depth: §f${newDepth}"),
                        true,
                    )
                }
            }
        }
    }
}
