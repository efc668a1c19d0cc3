// Stand-in for Minecraft's AbstractBlock (intermediary class_4970): a block's settings and overridable shape/fluid hooks.
package net.minecraft;

import java.util.function.ToIntFunction;

public abstract class class_4970 implements class_1935 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    /** asItem: the block's item, or air. */
    @Override
    public class_1792 method_8389() {
        class_7923.bootstrap();
        class_1792 item = class_1792.field_8003.get(this);
        return item != null ? item : class_1802.field_8162;
    }

    /** getOutlineShape hook (per state): none for air, a full cube unless the block sets another. */
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos) {
        // Minecraft's AbstractBlock always gives a full cube here and leaves the empty shape to
        // the air block's own override; in this stub the air setting alone empties it.
        return settings.air ? class_259.method_1073() : class_259.method_1077();
    }

    /** getCollisionShape hook: the outline, or nothing for blocks without collision. */
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos) {
        return settings.collidable ? method_9530(state, world, pos) : class_259.method_1073();
    }

    /** getFluidState hook: empty unless the block holds a fluid. */
    protected class_3610 method_9545(class_2680 state) {
        return class_3612.field_15906.method_15785();
    }

    /** Stand-in for Minecraft's AbstractBlock.Settings (intermediary class_4970$class_2251). */
    public static class class_2251 {
        float hardness;
        float resistance;
        ToIntFunction<class_2680> luminance = state -> 0;
        class_2498 soundGroup = class_2498.field_11544;
        boolean collidable = true;
        boolean replaceable;
        boolean air;

        /** create */
        public static class_2251 method_9637() {
            return new class_2251();
        }

        /** strength(hardness, resistance); -1 hardness is unbreakable. */
        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = Math.max(0.0f, resistance);
            return this;
        }

        /** strength(value) */
        public class_2251 method_9632(float value) {
            return method_9629(value, value);
        }

        /** luminance */
        public class_2251 method_9631(ToIntFunction<class_2680> luminance) {
            this.luminance = luminance;
            return this;
        }

        /** sounds */
        public class_2251 method_9626(class_2498 group) {
            this.soundGroup = group;
            return this;
        }

        /** noCollision */
        public class_2251 method_9634() {
            this.collidable = false;
            return this;
        }

        /** replaceable */
        public class_2251 method_51371() {
            this.replaceable = true;
            return this;
        }

        /** air */
        public class_2251 method_26250() {
            this.air = true;
            return this;
        }
    }
}
