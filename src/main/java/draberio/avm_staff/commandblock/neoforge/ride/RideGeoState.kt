package draberio.avm_staff.commandblock.neoforge.ride

import draberio.avm_staff.internal.event_handler.RideHandler
import draberio.avm_staff.internal.event_handler.RideMode
import software.bernie.geckolib.animation.RawAnimation

/**
 * Client-side animation state of the ride model.
 */
object RideGeoState {

    /** Monotonic GeckoLib clock; not reset by [reset]. */
    @Volatile
    var tick: Int = 0
        private set

    /** GeckoLib animation to play: holds pose `ride_a` or `ride_b`. */
    @Volatile
    var current: RawAnimation = RawAnimation.begin().thenPlayAndHold(RIDE_A)
        private set

    /** Currently held pose ('A' or 'B'). */
    private var pose = 'A'

    /** Pose waiting to be switched to, and for how many consecutive ticks it was requested. */
    private var pendingTarget = 'A'
    private var pendingTicks = 0

    private const val DEBOUNCE_TICKS = 4

    private const val RIDE_A = "ride_a"
    private const val RIDE_B = "ride_b"
    private const val RIDE_AB = "ride_ab"
    private const val RIDE_BA = "ride_ba"


    /** Resets the pose to `ride_a`. */
    fun reset() {
        pose = 'A'
        pendingTarget = 'A'
        pendingTicks = 0

        current = RawAnimation.begin().thenPlayAndHold(RIDE_A)
    }

    /** Advances the clock and switches pose after [DEBOUNCE_TICKS] consecutive ticks of a new target. */
    fun update() {
        // The clock ticks on every call, even when the pose stays the same.
        tick++

        val target = when (RideHandler.mode) {
            RideMode.FORWARD -> 'B'
            RideMode.ASCEND -> 'A'
            // HOVER keeps whichever pose is held, so it never starts or builds a switch.
            RideMode.HOVER -> pose // no change
        }

        if (target == pose) {
            // Returning to the held pose drops any partial count, so a brief flicker never
            // triggers a transition.
            pendingTicks = 0
            return
        }

        if (target == pendingTarget) pendingTicks++
        else {
            pendingTarget = target
            // A new target restarts the count at 1, so the switch needs DEBOUNCE_TICKS
            // uninterrupted ticks (4 ticks).
            pendingTicks = 1
        }

        // Target held long enough: play the transition (A->B / B->A) and hold the new pose.
        if (pendingTicks >= DEBOUNCE_TICKS) {
            pendingTicks = 0
            if (target == 'B') {
                pose = 'B'
                // The transition plays once, then the new pose holds until the next switch.
                current = RawAnimation.begin().thenPlay(RIDE_AB).thenPlayAndHold(RIDE_B)
            } else {
                pose = 'A'
                current = RawAnimation.begin().thenPlay(RIDE_BA).thenPlayAndHold(RIDE_A)
            }
        }
    }

}
