// Stand-in for Minecraft's ServerPlayerInteractionManager (intermediary class_3225): the player's block breaking.
package net.minecraft;

public class class_3225 {
    /** player */
    public class_3222 field_14008;

    public class_3225(class_3222 player) {
        this.field_14008 = player;
    }

    /** tryBreakBlock: breaks the block at pos for the player (drops it unless creative); false if nothing was broken. */
    public boolean method_14266(class_2338 pos) {
        class_3218 world = field_14008.method_51469();
        class_2680 state = world.method_8320(pos);
        if (state.method_26215() || field_14008.method_7325()) return false;
        if (state.method_26214(world, pos) < 0.0f && !field_14008.method_7337()) return false;
        // Tools take no damage here, unlike Minecraft.
        return world.method_22352(pos, !field_14008.method_7337());
    }
}
