/*
 * Drives the ride model's GeckoLib animation from RideGeoState: the single controller plays
 * whatever RideGeoState.current holds, and the clock is RideGeoState.tick, so animation only
 * advances as RideGeoState.update increments that tick.
 */
package draberio.avm_staff.commandblock.neoforge.ride

import software.bernie.geckolib.animatable.SingletonGeoAnimatable
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache
import software.bernie.geckolib.animation.AnimatableManager
import software.bernie.geckolib.animation.AnimationController

/**
 * Singleton animatable for the command block staff ride model.
 */
object RideStaffAnimatable : SingletonGeoAnimatable {

    /**
     * One cache backs this singleton, so every rider rendered through it shares the same animation
     * state.
     */
    private val cache = SingletonAnimatableInstanceCache(this)

    /**
     * Single controller that plays [RideGeoState.current].
     */
    override fun registerControllers(registrar: AnimatableManager.ControllerRegistrar) {
        // The handler returns current on every evaluation, so when RideGeoState swaps that
        // reference, the new animation starts without blending, because the transition length is
        // 0.
        registrar.add(
            AnimationController(
                this,
                "ride",
                TRANSITION_TICKS
            ) { state ->
                state.setAndContinue(RideGeoState.current)
            }
        )
    }

    override fun getAnimatableInstanceCache(): AnimatableInstanceCache = cache

    /**
     * GeckoLib's animation clock is [RideGeoState.tick].
     */
    override fun getTick(`object`: Any?): Double = RideGeoState.tick.toDouble()

    /** No blending between animations. */
    private const val TRANSITION_TICKS = 0
}
