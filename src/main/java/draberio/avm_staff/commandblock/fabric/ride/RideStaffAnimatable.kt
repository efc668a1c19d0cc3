package draberio.avm_staff.commandblock.fabric.ride

import software.bernie.geckolib.animatable.SingletonGeoAnimatable
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache
import software.bernie.geckolib.animation.AnimatableManager
import software.bernie.geckolib.animation.AnimationController

object RideStaffAnimatable : SingletonGeoAnimatable {

    // One cache for every rider, so they all share one animation state.
    private val cache = SingletonAnimatableInstanceCache(this)

    private const val TRANSITION_TICKS = 0

    override fun registerControllers(registrar: AnimatableManager.ControllerRegistrar) {
        // The controller asks RideGeoState every frame, so replacing its animation is enough.
        registrar.add(
            AnimationController(this, "ride", TRANSITION_TICKS) { state ->
                state.setAndContinue(RideGeoState.current)
            }
        )
    }

    override fun getAnimatableInstanceCache(): AnimatableInstanceCache = cache

    override fun getTick(`object`: Any?): Double = RideGeoState.tick.toDouble()
}
