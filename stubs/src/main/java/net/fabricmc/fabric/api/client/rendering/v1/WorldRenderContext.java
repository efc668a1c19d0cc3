// Stand-in for Fabric API's WorldRenderContext: what a world render listener gets (matrices, camera, tick counter).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_9779;

public interface WorldRenderContext {
    /** May be null, as in some render passes. */
    class_4587 matrixStack();

    class_4184 camera();

    class_9779 tickCounter();

    /** A context over fixed values, for the stand-in game's frame. */
    static WorldRenderContext of(class_4587 matrixStack, class_4184 camera, class_9779 tickCounter) {
        return new WorldRenderContext() {
            @Override public class_4587 matrixStack() { return matrixStack; }
            @Override public class_4184 camera() { return camera; }
            @Override public class_9779 tickCounter() { return tickCounter; }
        };
    }
}
