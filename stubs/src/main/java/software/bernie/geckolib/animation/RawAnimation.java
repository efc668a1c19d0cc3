// Stand-in for GeckoLib's RawAnimation: a queue of animation names, each played once, held or looped.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class RawAnimation {
    /** How one stage plays: as the animation file says, once, once then hold the last frame, or looping. */
    public enum LoopType { DEFAULT, PLAY_ONCE, HOLD_ON_LAST_FRAME, LOOP }

    public record Stage(String animationName, LoopType loopType) {}

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    /** Plays the named animation as its file's "loop" setting says. */
    public RawAnimation thenPlay(String animationName) {
        stages.add(new Stage(animationName, LoopType.DEFAULT));
        return this;
    }

    public RawAnimation thenPlayAndHold(String animationName) {
        stages.add(new Stage(animationName, LoopType.HOLD_ON_LAST_FRAME));
        return this;
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, LoopType.LOOP));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return Collections.unmodifiableList(stages);
    }

    /** Equal when the stages are equal, so handing a controller an equal animation does not restart it. */
    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof RawAnimation other && stages.equals(other.stages));
    }

    @Override
    public int hashCode() {
        return Objects.hash(stages);
    }

    @Override
    public String toString() {
        return "RawAnimation" + stages;
    }
}
