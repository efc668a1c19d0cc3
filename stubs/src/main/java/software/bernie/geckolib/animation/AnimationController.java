// Stand-in for GeckoLib's AnimationController: asks its handler each frame which animation to play, and plays it on the bones.
package software.bernie.geckolib.animation;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.GeoBone;

public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> handler;
    private RawAnimation current;
    private boolean restart = true;
    private double startTick;
    private String currentName;

    /** transitionTicks: blend time between animations (the stand-in switches at once). */
    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTicks;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    /** Plays [animation] from its start, unless an equal animation is already playing. */
    public void setAnimation(RawAnimation animation) {
        if (animation == null || !animation.equals(current)) {
            current = animation;
            restart = true;
        }
    }

    /** Stand-in observation: the name of the animation this controller played in the last frame, or null. */
    public String getCurrentAnimationName() {
        return currentName;
    }

    /**
     * One frame: runs the handler, then adds the current animation's keyframe values at [tick]
     * (rotation degrees -> radians, position pixels) to the named bones.
     */
    public void process(AnimationState<T> state, double tick, Map<String, Animation> animations,
                        Function<String, GeoBone> bones) {
        PlayState play = handler.handle(state.withController(this));
        if (play == PlayState.STOP || current == null) {
            current = null;
            currentName = null;
            return;
        }
        if (restart) {
            startTick = tick;
            restart = false;
        }
        double t = tick - startTick;
        Animation playing = null;
        double at = 0;
        List<RawAnimation.Stage> stages = current.getAnimationStages();
        for (RawAnimation.Stage stage : stages) {
            Animation anim = animations.get(stage.animationName());
            if (anim == null) continue;
            RawAnimation.LoopType loop = stage.loopType() == RawAnimation.LoopType.DEFAULT ? anim.loop() : stage.loopType();
            double len = anim.length();
            if (loop == RawAnimation.LoopType.LOOP) {
                playing = anim;
                at = len > 0 ? t % len : 0;
                break;
            }
            if (loop == RawAnimation.LoopType.HOLD_ON_LAST_FRAME || t < len) {
                playing = anim;
                at = Math.min(t, len);
                break;
            }
            t -= len;
        }
        currentName = playing == null ? null : playing.name();
        if (playing == null) return;
        for (Map.Entry<String, Animation.BoneAnimation> e : playing.bones().entrySet()) {
            GeoBone bone = bones.apply(e.getKey());
            if (bone == null) continue;
            double[] rot = Animation.sample(e.getValue().rotation(), at);
            if (rot != null) {
                bone.setRotX(bone.getRotX() + (float) Math.toRadians(rot[0]));
                bone.setRotY(bone.getRotY() + (float) Math.toRadians(rot[1]));
                bone.setRotZ(bone.getRotZ() + (float) Math.toRadians(rot[2]));
            }
            double[] pos = Animation.sample(e.getValue().position(), at);
            if (pos != null) {
                bone.setPosX(bone.getPosX() + (float) pos[0]);
                bone.setPosY(bone.getPosY() + (float) pos[1]);
                bone.setPosZ(bone.getPosZ() + (float) pos[2]);
            }
        }
    }
}
