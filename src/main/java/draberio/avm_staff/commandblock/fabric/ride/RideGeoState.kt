package draberio.avm_staff.commandblock.fabric.ride

import draberio.avm_staff.internal.event_handler.RideHandler
import draberio.avm_staff.internal.event_handler.RideMode
import software.bernie.geckolib.animation.RawAnimation

object RideGeoState {

    /** GeckoLib clock; [reset] leaves it running. */
    @Volatile
    var tick: Int = 0
        private set

    @Volatile
    var current: RawAnimation = RawAnimation.begin().thenPlayAndHold(RIDE_A)
        private set

    private var pose = 'A'
    private var pendingTarget = 'A'
    private var pendingTicks = 0

    private const val DEBOUNCE_TICKS = 4

    private const val RIDE_A = "ride_a"
    private const val RIDE_B = "ride_b"
    private const val RIDE_AB = "ride_ab"
    private const val RIDE_BA = "ride_ba"

    fun reset() {
        pose = 'A'
        pendingTarget = 'A'
        pendingTicks = 0
        current = RawAnimation.begin().thenPlayAndHold(RIDE_A)
    }

    fun update() {
        tick++

        // Forward flight holds pose B, rising holds A, and hovering keeps whichever is held.
        val target = when (RideHandler.mode) {
            RideMode.FORWARD -> 'B'
            RideMode.ASCEND -> 'A'
            RideMode.HOVER -> pose
        }

        if (target == pose) {
            pendingTicks = 0
            return
        }

        if (target == pendingTarget) pendingTicks++
        else {
            pendingTarget = target
            pendingTicks = 1
        }

        // A new pose must be asked for DEBOUNCE_TICKS ticks in a row; then the transition plays
        // once and the new pose holds.
        if (pendingTicks >= DEBOUNCE_TICKS) {
            pendingTicks = 0
            if (target == 'B') {
                pose = 'B'
                current = RawAnimation.begin().thenPlay(RIDE_AB).thenPlayAndHold(RIDE_B)
            } else {
                pose = 'A'
                current = RawAnimation.begin().thenPlay(RIDE_BA).thenPlayAndHold(RIDE_A)
            }
        }
    }
}
