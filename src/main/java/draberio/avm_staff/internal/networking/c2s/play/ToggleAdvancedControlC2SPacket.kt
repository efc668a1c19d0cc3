/*
 * Sends one boolean from client to server telling whether advanced control is on for the sending
 * player's Command Block Staff. The codec is derived from class_9135.field_48547, and the handler
 * queues a task that forwards the flag to CommandBlockHandler.setAdvancedControl keyed by
 * player.method_5667().
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * C2S packet: toggle advanced control for a Command Block Staff.
 */
class ToggleAdvancedControlC2SPacket(val enabled: Boolean) : class_8710 {

    override fun method_56479(): class_8710.class_9154<ToggleAdvancedControlC2SPacket> = ID

    fun sendToServer() = NetworkManager.sendToServer(this)

    companion object {
        val ID = class_8710.class_9154<ToggleAdvancedControlC2SPacket>(
            class_2960.method_60655("avm_staff", "toggle_advanced_control")
        )
        // Maps the enabled field through class_9135.field_48547: encoding reads packet.enabled,
        // and decoding passes the read value to the constructor. method_56430 is then applied so
        // the result matches the declared class_9139<class_9129, ...> type.
        val PACKET_CODEC: class_9139<class_9129, ToggleAdvancedControlC2SPacket> =
            class_9135.field_48547.method_56432(::ToggleAdvancedControlC2SPacket, ToggleAdvancedControlC2SPacket::enabled).method_56430()

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, PACKET_CODEC) { packet, context ->
                context.queue {
                    // Players that are not class_3222 are skipped inside the queued task, so the
                    // flag is never applied for them.
                    val player = context.player as? class_3222 ?: return@queue
                    CommandBlockHandler.setAdvancedControl(player.method_5667(), packet.enabled)
                }
            }
        }
    }
}
