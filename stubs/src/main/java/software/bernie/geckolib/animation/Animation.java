// Stand-in for GeckoLib's baked Animation: one named animation from an .animation.json file.
package software.bernie.geckolib.animation;

import java.util.List;
import java.util.Map;

/**
 * @param length in ticks (the file's seconds x 20)
 * @param loop   the file's "loop": true = LOOP, "hold_on_last_frame" = HOLD_ON_LAST_FRAME, else PLAY_ONCE
 * @param bones  bone name -> its rotation (degrees) and position (pixels) keyframes
 */
public record Animation(String name, double length, RawAnimation.LoopType loop, Map<String, BoneAnimation> bones) {

    public record BoneAnimation(List<Keyframe> rotation, List<Keyframe> position) {}

    /** A value at a time (ticks); between keyframes the value is interpolated linearly. */
    public record Keyframe(double time, double x, double y, double z) {}

    /** The value of a channel at [time] ticks, or null if the channel has no keyframes. */
    public static double[] sample(List<Keyframe> frames, double time) {
        if (frames.isEmpty()) return null;
        Keyframe prev = frames.get(0);
        if (time <= prev.time()) return new double[] {prev.x(), prev.y(), prev.z()};
        for (Keyframe next : frames) {
            if (next.time() >= time) {
                // Always linear in this stub; GeckoLib keyframes may name an easing, such as
                // catmullrom, that shapes the curve.
                double span = next.time() - prev.time();
                double f = span <= 0 ? 1 : (time - prev.time()) / span;
                return new double[] {
                        prev.x() + (next.x() - prev.x()) * f,
                        prev.y() + (next.y() - prev.y()) * f,
                        prev.z() + (next.z() - prev.z()) * f};
            }
            prev = next;
        }
        return new double[] {prev.x(), prev.y(), prev.z()};
    }
}
