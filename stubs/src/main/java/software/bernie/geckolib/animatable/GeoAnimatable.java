// Stand-in for GeckoLib's GeoAnimatable: something with animation controllers and an animation clock.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

public interface GeoAnimatable {
    /** Adds this animatable's controllers; called once per instance, when its manager is created. */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** The animation clock, in ticks. */
    default double getTick(Object object) {
        return 0;
    }
}
