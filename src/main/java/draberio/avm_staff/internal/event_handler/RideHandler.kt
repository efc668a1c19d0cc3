/*
 * Runs client-side staff riding: toggleMount launches the airborne local player, and
 * applyRideMovement must then run each tick to set velocity from the held keys. mounted, mode,
 * bobTick and staffBlend are shared state between those calls. The server is sent a
 * SetRidingStaffC2SPacket on mount, on dismount and only when the ride mode changes.
 */
package draberio.avm_staff.internal.event_handler

import kotlin.math.sin

import net.minecraft.class_1802
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_3417
import net.minecraft.class_746

import opekope2.avm_staff.util.StaffUtil

import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.networking.c2s.play.EjectStaffC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetRidingStaffC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.StopStaffActionsC2SPacket

object RideHandler {

    /**
     * Set only by toggleMount and dismount; while false, applyRideMovement does nothing.
     */
    var mounted = false
        private set

    var mode: RideMode = RideMode.HOVER
        private set

    /**
     * Moves toward 1 in FORWARD mode and toward 0 otherwise, closing 20% of the gap per tick: 0.2,
     * 0.36, 0.488, about 0.89 after ten ticks.
     */
    var staffBlend = 0f
        private set

    private var flySound: RideFlySound? = null

    private fun startFlySound() {
        // Null gives null != false, which is true, so a new sound starts when there is none or the
        // current one reports done.
        if (flySound?.method_4793() != false) {
            val s = RideFlySound()
            flySound = s
            class_310.method_1551().method_1483().method_4873(s)
        }
    }

    private const val LAUNCH_BOOST = 0.42
    private const val ASCEND_SPEED = 0.45
    private const val FORWARD_SPEED = 0.95
    private const val HOVER_BOB = 0.018

    /**
     * Reset on mount and counted up once per ride tick; it drives the hover bob and the landing
     * grace.
     */
    private var bobTick = 0
    val rideTick get() = bobTick

    fun toggleMount(player: class_746) {
        if (mounted) {
            dismount(player, "§7[§dStaff Ride§7] §cDismounted")
            return
        }

        val item = player.method_6047()
        if (StaffUtil.getItemInStaff(item) != class_1802.field_8866) {
            player.method_7353(class_2561.method_43470("§7[§dStaff Ride§7] §cHold the command staff to ride it"), true)
            return
        }

        // Taking off requires not being on the ground, so the player has to jump first.
        if (player.method_24828()) {
            player.method_7353(class_2561.method_43470("§7[§dStaff Ride§7] §eJump first, then press to take off!"), true)
            return
        }

        mounted = true
        mode = RideMode.HOVER
        bobTick = 0
        // Fall distance is reset on mount and on every ride tick, so landing after a ride does not
        // deal fall damage.
        player.field_6017 = 0f

        player.method_18799(player.method_18798().method_1031(0.0, LAUNCH_BOOST, 0.0))
        player.field_6007 = true

        player.method_5783(class_3417.field_14550, 0.6f, 1.3f)
        startFlySound()
        // lastSentMode is set before the packet goes out, so the first ride tick does not send the
        // same mode again.
        lastSentMode = mode.ordinal
        SetRidingStaffC2SPacket(true, mode.ordinal).sendToServer()
        player.method_7353(class_2561.method_43470("§7[§dStaff Ride§7] §aMounted — §fSpace§a to rise, §fSpace+W§a to fly forward"), true)
    }

    private fun dismount(player: class_746, message: String) {
        mounted = false
        mode = RideMode.HOVER
        player.field_6017 = 0f
        player.method_7353(class_2561.method_43470(message), true)
        SetRidingStaffC2SPacket(false, 0).sendToServer()
    }

    fun applyRideMovement(player: class_746) {
        if (!mounted) return

        val item = player.method_6047()
        if (StaffUtil.getItemInStaff(item) != class_1802.field_8866) {
            dismount(player, "§7[§dStaff Ride§7] §cDismounted")
            return
        }

        // bobTick must be above 5, so ground contact in the first six ride ticks after takeoff
        // does not end the ride.
        if (player.method_24828() && bobTick > 5) {
            // On landing the player gets a small 0.25 upward push and keeps horizontal velocity.
            player.method_18799(class_243(player.method_18798().field_1352, 0.25, player.method_18798().field_1350))
            player.field_6007 = true
            if (CommandBlockConfig.rideCrashEnabled) {
                EjectStaffC2SPacket.sendToServer()
                StopStaffActionsC2SPacket.sendToServer()
                dismount(player, "§7[§dStaff§7] §cCrashed!")
            } else {
                dismount(player, "§7[§dStaff§7] §aLanded")
            }
            return
        }

        val opts = class_310.method_1551().field_1690
        val spaceDown = opts.field_1903.method_1434()
        val wDown     = opts.field_1894.method_1434()
        // True when W or any of the other three movement keys checked here is held.
        val anyMoving = wDown || opts.field_1881.method_1434() || opts.field_1913.method_1434() || opts.field_1849.method_1434()

        player.field_6017 = 0f

        bobTick++
        when {
            // Space with any movement key flies along the look vector at 0.95 per tick; Space
            // alone rises straight up at 0.45 with no horizontal speed.
            spaceDown && anyMoving -> {
                mode = RideMode.FORWARD
                val flyDir = player.method_5720().method_1021(FORWARD_SPEED)
                player.method_18799(flyDir)
            }
            spaceDown -> {
                mode = RideMode.ASCEND
                player.method_18799(class_243(0.0, ASCEND_SPEED, 0.0))
            }
            else -> {
                mode = RideMode.HOVER
                // With no Space held, velocity is only a sine bob of amplitude 0.018 and a period
                // of about 42 ticks (2π/0.15), so the rider hangs in place.
                val bob = sin(bobTick * 0.15) * HOVER_BOB
                player.method_18799(class_243(0.0, bob, 0.0))
            }
        }

        val target = if (mode == RideMode.FORWARD) 1f else 0f
        staffBlend += (target - staffBlend) * 0.2f

        player.field_6007 = true

        // The server is sent a packet only when the mode changes; the -1 start value never matches
        // any ordinal.
        if (mode.ordinal != lastSentMode) {
            lastSentMode = mode.ordinal
            SetRidingStaffC2SPacket(true, mode.ordinal).sendToServer()
        }
    }

    private var lastSentMode = -1
}
