// Stand-in for Minecraft's BlockSoundGroup (intermediary class_2498): a block's volume, pitch and break/place sounds.
package net.minecraft;

public class class_2498 {
    /** STONE */
    public static final class_2498 field_11544 = new class_2498(1.0f, 1.0f, class_3417.field_15026, class_3417.field_14788);
    /** WOOD */
    public static final class_2498 field_11547 = new class_2498(1.0f, 1.0f, class_3417.BLOCK_WOOD_BREAK, class_3417.BLOCK_WOOD_PLACE);
    /** GRASS */
    public static final class_2498 field_11535 = new class_2498(1.0f, 1.0f, class_3417.BLOCK_GRASS_BREAK, class_3417.BLOCK_GRASS_PLACE);
    /** GRAVEL */
    public static final class_2498 field_11529 = new class_2498(1.0f, 1.0f, class_3417.BLOCK_GRAVEL_BREAK, class_3417.BLOCK_GRAVEL_PLACE);
    /** GLASS */
    public static final class_2498 field_11537 = new class_2498(1.0f, 1.0f, class_3417.BLOCK_GLASS_BREAK, class_3417.BLOCK_GLASS_PLACE);
    /** METAL */
    public static final class_2498 field_11533 = new class_2498(1.0f, 1.5f, class_3417.BLOCK_METAL_BREAK, class_3417.BLOCK_METAL_PLACE);
    /** COPPER */
    public static final class_2498 field_27204 = new class_2498(1.0f, 1.0f, class_3417.BLOCK_COPPER_BREAK, class_3417.BLOCK_COPPER_PLACE);
    /** WOOL */
    public static final class_2498 field_11543 = new class_2498(1.0f, 1.0f, class_3417.BLOCK_WOOL_BREAK, class_3417.BLOCK_WOOL_PLACE);

    public final float field_11540;
    public final float field_11539;
    private final class_3414 breakSound;
    private final class_3414 placeSound;

    /**
     * Only break and place sounds are kept here; Minecraft's constructor also takes step, hit and
     * fall sounds.
     */
    public class_2498(float volume, float pitch, class_3414 breakSound, class_3414 placeSound) {
        this.field_11540 = volume;
        this.field_11539 = pitch;
        this.breakSound = breakSound;
        this.placeSound = placeSound;
    }

    /** getBreakSound */
    public class_3414 method_10595() {
        return breakSound;
    }

    /** getPlaceSound */
    public class_3414 method_10598() {
        return placeSound;
    }
}
