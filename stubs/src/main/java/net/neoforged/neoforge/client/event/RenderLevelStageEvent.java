// Stand-in for NeoForge's RenderLevelStageEvent (game bus): posted at each stage of drawing the world.
package net.neoforged.neoforge.client.event;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_9779;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final class_4587 poseStack;
    private final class_4184 camera;
    private final class_9779 partialTick;

    public RenderLevelStageEvent(Stage stage, class_4587 poseStack, class_4184 camera, class_9779 partialTick) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public Stage getStage() {
        return stage;
    }

    /** World-space pose (camera rotation applied, not its translation). */
    public class_4587 getPoseStack() {
        return poseStack;
    }

    public class_4184 getCamera() {
        return camera;
    }

    public class_9779 getPartialTick() {
        return partialTick;
    }

    /** The stages the world frame passes through, in order. */
    public static final class Stage {
        /**
         * Only three stages exist in this stub; NeoForge's Stage has more, such as AFTER_SKY and
         * AFTER_ENTITIES.
         */
        public static final Stage AFTER_SOLID_BLOCKS = new Stage("after_solid_blocks");
        public static final Stage AFTER_TRANSLUCENT_BLOCKS = new Stage("after_translucent_blocks");
        public static final Stage AFTER_PARTICLES = new Stage("after_particles");

        private final String name;

        private Stage(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
