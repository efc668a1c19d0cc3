// Stand-in for Minecraft's Blocks (intermediary class_2246): the blocks the code and the stand-in game name, registered as minecraft:<name>.
package net.minecraft;

public final class class_2246 {
    private class_2246() {}

    /** AIR */
    public static final class_2248 field_10124 = register("air", new class_2248(class_4970.class_2251.method_9637().method_9634().method_51371().method_26250()));
    /** STONE */
    public static final class_2248 field_10340 = register("stone", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5f, 6.0f)));
    /** GRASS_BLOCK */
    public static final class_2248 field_10219 = register("grass_block", new class_2248(class_4970.class_2251.method_9637().method_9632(0.6f).method_9626(class_2498.field_11535)));
    /** DIRT */
    public static final class_2248 field_10566 = register("dirt", new class_2248(class_4970.class_2251.method_9637().method_9632(0.5f).method_9626(class_2498.field_11529)));
    /** OAK_PLANKS */
    public static final class_2248 field_10161 = register("oak_planks", new class_2248(class_4970.class_2251.method_9637().method_9629(2.0f, 3.0f).method_9626(class_2498.field_11547)));
    /** BEDROCK */
    public static final class_2248 field_9987 = register("bedrock", new class_2248(class_4970.class_2251.method_9637().method_9629(-1.0f, 3600000.0f)));
    /** WATER */
    public static final class_2248 field_10382 = register("water", new class_2248(class_4970.class_2251.method_9637().method_9634().method_51371().method_9632(100.0f)) {
        @Override
        protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos) {
            return class_259.method_1073();
        }

        @Override
        protected class_3610 method_9545(class_2680 state) {
            return class_3612.field_15910.method_15785();
        }
    });
    /** GLASS */
    public static final class_2248 field_10033 = register("glass", new class_2248(class_4970.class_2251.method_9637().method_9632(0.3f).method_9626(class_2498.field_11537)));
    /** TNT */
    public static final class_2248 field_10375 = register("tnt", new class_2248(class_4970.class_2251.method_9637().method_9632(0.0f).method_9626(class_2498.field_11535)));
    /** COMMAND_BLOCK */
    public static final class_2248 field_10525 = register("command_block", new class_2248(class_4970.class_2251.method_9637().method_9629(-1.0f, 3600000.0f).method_9626(class_2498.field_11533)));
    /** CAKE */
    public static final class_2248 field_10183 = register("cake", new class_2248(class_4970.class_2251.method_9637().method_9632(0.5f).method_9626(class_2498.field_11543)) {
        @Override
        protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos) {
            // This stub gives one fixed shape, that of a whole cake, while in the game the shape
            // shrinks with each bite taken.
            return class_259.method_1081(0.0625, 0.0, 0.0625, 0.9375, 0.5, 0.9375);
        }
    });
    /** COPPER_BLOCK */
    public static final class_2248 field_27119 = register("copper_block", new class_2248(class_4970.class_2251.method_9637().method_9629(3.0f, 6.0f).method_9626(class_2498.field_27204)));
    /** STRUCTURE_VOID */
    public static final class_2248 field_10369 = register("structure_void", new class_2248(class_4970.class_2251.method_9637().method_51371().method_9634().method_9632(0.0f)) {
        @Override
        protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos) {
            return class_259.method_1081(0.3125, 0.3125, 0.3125, 0.6875, 0.6875, 0.6875);
        }
    });
    /** LIGHT */
    public static final class_2248 field_31037 = register("light", new class_6089(class_4970.class_2251.method_9637()
            .method_51371().method_9634().method_9629(-1.0f, 3600000.8f).method_9631(state -> state.method_11654(class_6089.field_31187))));

    private static class_2248 register(String name, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(name), block);
    }
}
