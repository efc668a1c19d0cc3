// Stand-in for Minecraft's BlockItem (intermediary class_1747): an item that places its block.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
    }

    /** getBlock */
    public class_2248 method_7711() {
        return block;
    }

    @Override
    public class_2561 method_7848() {
        return block.method_9518();
    }

    /** useOnBlock: places the block where the context points (the server side does the placing). */
    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1750 ctx = new class_1750(context);
        if (!ctx.method_7716()) return class_1269.field_5814;
        class_2680 state = block.method_9605(ctx);
        if (state == null) return class_1269.field_5814;
        class_1937 world = ctx.method_8045();
        // Unlike Minecraft, the client side places nothing but still reports success, and
        // placement skips the entity-collision check and the block's onPlaced hook.
        if (world.field_9236) return class_1269.field_5812;
        class_2338 pos = ctx.method_8037();
        if (!world.method_8501(pos, state)) return class_1269.field_5814;
        class_1657 player = ctx.method_8036();
        class_2498 sounds = state.method_26231();
        world.method_8396(player, pos, sounds.method_10598(), class_3419.field_15245, (sounds.field_11540 + 1.0f) / 2.0f, sounds.field_11539 * 0.8f);
        if (player == null || !player.method_7337()) ctx.method_8041().method_7934(1);
        return class_1269.field_5812;
    }
}
