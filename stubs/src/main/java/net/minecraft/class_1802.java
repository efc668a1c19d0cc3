// Stand-in for Minecraft's Items (intermediary class_1802): the items the code and the stand-in game name, registered as minecraft:<name>.
package net.minecraft;

/**
 * Unlike Minecraft's Items, only these few entries exist, and the arrow kinds and the fire charge
 * are plain items with none of their real use behaviour.
 */
public final class class_1802 {
    private class_1802() {}

    /** AIR */
    public static final class_1792 field_8162 = block("air", class_2246.field_10124);
    /** STONE */
    public static final class_1792 field_20391 = block("stone", class_2246.field_10340);
    /** GRASS_BLOCK */
    public static final class_1792 field_8270 = block("grass_block", class_2246.field_10219);
    /** DIRT */
    public static final class_1792 field_8831 = block("dirt", class_2246.field_10566);
    /** OAK_PLANKS */
    public static final class_1792 field_8118 = block("oak_planks", class_2246.field_10161);
    /** BEDROCK */
    public static final class_1792 field_8542 = block("bedrock", class_2246.field_9987);
    /** GLASS */
    public static final class_1792 field_8280 = block("glass", class_2246.field_10033);
    /** TNT */
    public static final class_1792 field_8626 = block("tnt", class_2246.field_10375);
    /** COMMAND_BLOCK */
    public static final class_1792 field_8866 = block("command_block", class_2246.field_10525);
    /** CAKE */
    public static final class_1792 field_17534 = register("cake", new class_1747(class_2246.field_10183, new class_1792.class_1793().method_7889(1)));
    /** COPPER_BLOCK */
    public static final class_1792 field_27071 = block("copper_block", class_2246.field_27119);
    /** LIGHT */
    public static final class_1792 field_30904 = block("light", class_2246.field_31037);
    /** ARROW */
    public static final class_1792 field_8107 = register("arrow", new class_1792(new class_1792.class_1793()));
    /** SPECTRAL_ARROW */
    public static final class_1792 field_8087 = register("spectral_arrow", new class_1792(new class_1792.class_1793()));
    /** TIPPED_ARROW */
    public static final class_1792 field_8236 = register("tipped_arrow", new class_1792(new class_1792.class_1793()));
    /** FIRE_CHARGE */
    public static final class_1792 field_8814 = register("fire_charge", new class_1792(new class_1792.class_1793()));
    /** DIAMOND (the give command's default) */
    public static final class_1792 field_8477 = register("diamond", new class_1792(new class_1792.class_1793()));
    /** WRITABLE_BOOK */
    public static final class_1792 field_8674 = register("writable_book", new class_1792(new class_1792.class_1793().method_7889(1)));
    /** APPLE */
    public static final class_1792 field_8279 = food("apple", 4, 2.4f);
    /** BREAD */
    public static final class_1792 field_8229 = food("bread", 5, 6.0f);
    /** COOKED_BEEF */
    public static final class_1792 field_8176 = food("cooked_beef", 8, 12.8f);
    /** CARROT */
    public static final class_1792 field_8179 = food("carrot", 3, 3.6f);
    /** POTATO */
    public static final class_1792 field_8567 = food("potato", 1, 0.6f);
    /** MELON_SLICE */
    public static final class_1792 field_8497 = food("melon_slice", 2, 1.2f);
    /** COOKIE */
    public static final class_1792 field_8423 = food("cookie", 2, 0.4f);

    /**
     * Every block here gets a plain BlockItem with default settings, while Minecraft gives some
     * blocks, such as the command block, a special item class and rarity.
     */
    private static class_1792 block(String name, class_2248 block) {
        return register(name, new class_1747(block, new class_1792.class_1793()));
    }

    private static class_1792 food(String name, int nutrition, float saturation) {
        return register(name, new class_1792(new class_1792.class_1793().method_19265(new class_4174(nutrition, saturation))));
    }

    private static class_1792 register(String name, class_1792 item) {
        if (item instanceof class_1747 blockItem) class_1792.field_8003.put(blockItem.method_7711(), item);
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(name), item);
    }
}
