/*
 * Carries one boolean from client to server to switch the sender's control mode on or off.
 * sendToServer encodes active through CODEC. The receiver installed by register decodes it and
 * defers the work to context.queue. It passes the value to
 * CommandBlockHandler.setControlModeActive only when the sender's held staff ability is 4.
 * register has to run before clients send this packet.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_3222
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

class ControlModeToggleC2SPacket(val active: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ControlModeToggleC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID: class_8710.class_9154<ControlModeToggleC2SPacket> =
            class_8710.class_9154(
                class_2960.method_60655("avm_staff", "control_mode_toggle")
            )

        /**
         * Writer and reader must stay in step: one boolean is written and one boolean is read, so
         * changing only one side would misread the stream.
         */
        val CODEC: class_9139<class_9129, ControlModeToggleC2SPacket> =
            class_9139.method_56438<class_9129, ControlModeToggleC2SPacket>(
                { value, buf -> buf.method_52964(value.active) },
                { buf -> ControlModeToggleC2SPacket(buf.readBoolean()) }
            )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { pkt, context ->
                context.queue {
                    // A context player that is not a class_3222 ends the task without effect.
                    val serverPlayer = context.player as? class_3222 ?: return@queue
                    val ability = CommandBlockHandler.heldStaffAbility(serverPlayer)
                    if (ability != 4) return@queue
                    CommandBlockHandler.setControlModeActive(serverPlayer, pkt.active)
                }
            }
        }
    }
}
