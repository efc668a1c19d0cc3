/*
 * Carries one numeric adjustment for a staff ability from client to server, chosen by a SETTING_*
 * code. The client calls sendToServer, and register binds ID and CODEC so the server decodes the
 * setting code and delta and forwards the delta, in a queued task, to the matching
 * CommandBlockHandler adjuster. A setting is applied only while the player's held staff reports
 * the ability number for that setting. If the ability doesn't match, or the code is unknown,
 * nothing happens and no reply is sent.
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
 * Unified C2S packet for per-ability staff settings.
 *
 * [setting] is one of the SETTING_* constants identifying which value to adjust.
 * The server checks that the player is holding the matching ability before applying.
 */
class AdjustStaffSettingC2SPacket(val setting: Int, val delta: Double) : class_8710 {

    override fun method_56479(): class_8710.class_9154<AdjustStaffSettingC2SPacket> = ID

    fun sendToServer() = NetworkManager.sendToServer(this)

    /**
     * The SETTING_* codes travel as var-ints and are matched in register, so client and server
     * must agree on every number or adjustments land on the wrong setting.
     */
    companion object {
        // Setting constants.
        const val SETTING_BEAM_DISTANCE: Int = 0
        const val SETTING_DOME_RADIUS: Int = 1
        const val SETTING_PROJECTILE_DISTANCE: Int = 2
        const val SETTING_WALL_DISTANCE: Int = 3
        const val SETTING_STAIR_STEPS: Int = 4

        val ID: class_8710.class_9154<AdjustStaffSettingC2SPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "adjust_staff_setting"))

        // Encoder and decoder must keep the same order: the setting as a var-int first, then the
        // delta as an 8-byte double.
        val CODEC: class_9139<class_9129, AdjustStaffSettingC2SPacket> =
            class_9139.method_56438(
                { value, buf ->
                    buf.method_10804(value.setting)
                    buf.method_52940(value.delta)
                },
                { buf ->
                    AdjustStaffSettingC2SPacket(buf.method_10816(), buf.readDouble())
                },
            )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, ctx ->
                ctx.queue {
                    val player = ctx.getPlayer() as? class_3222 ?: return@queue
                    // Each branch reads the held staff ability again when the task runs, so a
                    // packet that arrives after the player switches items is ignored. A null
                    // ability also ends the task.
                    when (packet.setting) {
                        SETTING_BEAM_DISTANCE -> {
                            val ability = CommandBlockHandler.heldStaffAbility(player) ?: return@queue
                            if (ability != 1) return@queue
                            CommandBlockHandler.adjustBeamDistance(player.method_5667(), packet.delta)
                        }
                        SETTING_DOME_RADIUS -> {
                            val ability = CommandBlockHandler.heldStaffAbility(player) ?: return@queue
                            if (ability != 5) return@queue
                            CommandBlockHandler.adjustDomeRadius(player.method_5667(), packet.delta)
                        }
                        SETTING_PROJECTILE_DISTANCE -> {
                            val ability = CommandBlockHandler.heldStaffAbility(player) ?: return@queue
                            if (ability != 4) return@queue
                            CommandBlockHandler.adjustProjectileThrow(player.method_5667(), packet.delta)
                        }
                        // Wall distance and stair steps both require ability 3, so either setting
                        // can be adjusted while that ability is held.
                        SETTING_WALL_DISTANCE -> {
                            val ability = CommandBlockHandler.heldStaffAbility(player) ?: return@queue
                            if (ability != 3) return@queue
                            CommandBlockHandler.adjustDefenseWallDistance(player.method_5667(), packet.delta)
                        }
                        SETTING_STAIR_STEPS -> {
                            val ability = CommandBlockHandler.heldStaffAbility(player) ?: return@queue
                            if (ability != 3) return@queue
                            // The double delta is truncated toward zero, so 2.9 becomes 2, -1.5
                            // becomes -1, and any delta strictly between -1 and 1 becomes 0.
                            CommandBlockHandler.adjustShaperStairSteps(player.method_5667(), packet.delta.toInt())
                        }
                        else -> {}
                    }
                }
            }
        }
    }
}
