// Stand-in for GeckoLib's AnimationState: what a controller's handler sees for one frame.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final float partialTick;
    private AnimationController<T> controller;

    public AnimationState(T animatable, float partialTick) {
        this.animatable = animatable;
        this.partialTick = partialTick;
    }

    public T getAnimatable() {
        return animatable;
    }

    /** Fraction of a tick since the last tick, 0..1. */
    public float getPartialTick() {
        return partialTick;
    }

    public AnimationController<T> getController() {
        return controller;
    }

    /** Points this state at the controller whose handler is about to run. */
    public AnimationState<T> withController(AnimationController<T> controller) {
        this.controller = controller;
        return this;
    }

    /** Sets the controller's animation and keeps it playing. */
    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
