// Stand-in for Minecraft's SoundEvents (intermediary class_3417): the sounds the code names, registered as minecraft:<name>.
// Which id an unmapped field_NNNNN stands for was inferred from its call sites.
package net.minecraft;

/**
 * Registers only the sounds listed here, while the real class registers every vanilla sound event.
 */
public final class class_3417 {
    private class_3417() {}

    public static final class_3414 field_14550 = register("entity.ender_dragon.flap");
    /** ENTITY_ARROW_SHOOT */
    public static final class_3414 field_14600 = register("entity.arrow.shoot");
    /** BLOCK_NOTE_BLOCK_PLING */
    public static final class_6880.class_6883<class_3414> field_14622 = registerReference("block.note_block.pling");
    public static final class_3414 field_14702 = register("entity.firework_rocket.launch");
    public static final class_3414 field_14703 = register("block.beacon.activate");
    public static final class_3414 field_14709 = register("entity.experience_orb.pickup");
    public static final class_3414 field_14788 = register("block.stone.place");
    public static final class_3414 field_14840 = register("entity.player.attack.strong");
    public static final class_3414 field_14873 = register("entity.snowball.throw");
    public static final class_3414 field_14940 = register("entity.lightning_bolt.impact");
    /** ENTITY_BLAZE_SHOOT */
    public static final class_3414 field_14970 = register("entity.blaze.shoot");
    /** UI_BUTTON_CLICK */
    public static final class_6880.class_6883<class_3414> field_15015 = registerReference("ui.button.click");
    public static final class_3414 field_15026 = register("block.stone.break");
    /** ENTITY_TNT_PRIMED */
    public static final class_3414 field_15079 = register("entity.tnt.primed");
    public static final class_3414 field_15081 = register("item.shield.break");
    /** BLOCK_FIRE_EXTINGUISH */
    public static final class_3414 field_15102 = register("block.fire.extinguish");
    public static final class_3414 field_15151 = register("entity.arrow.hit");
    public static final class_3414 field_15197 = register("entity.item.pickup");
    public static final class_3414 field_19199 = register("block.beacon.power_select");
    public static final class_3414 field_19344 = register("block.beacon.deactivate");
    /** ENTITY_ITEM_BREAK (a worn-out item) */
    public static final class_3414 field_15075 = register("entity.item.break");

    // Block sound groups (class_2498).
    public static final class_3414 BLOCK_WOOD_BREAK = register("block.wood.break");
    public static final class_3414 BLOCK_WOOD_PLACE = register("block.wood.place");
    public static final class_3414 BLOCK_GRASS_BREAK = register("block.grass.break");
    public static final class_3414 BLOCK_GRASS_PLACE = register("block.grass.place");
    public static final class_3414 BLOCK_GRAVEL_BREAK = register("block.gravel.break");
    public static final class_3414 BLOCK_GRAVEL_PLACE = register("block.gravel.place");
    public static final class_3414 BLOCK_GLASS_BREAK = register("block.glass.break");
    public static final class_3414 BLOCK_GLASS_PLACE = register("block.glass.place");
    public static final class_3414 BLOCK_METAL_BREAK = register("block.metal.break");
    public static final class_3414 BLOCK_METAL_PLACE = register("block.metal.place");
    public static final class_3414 BLOCK_COPPER_BREAK = register("block.copper.break");
    public static final class_3414 BLOCK_COPPER_PLACE = register("block.copper.place");
    public static final class_3414 BLOCK_WOOL_BREAK = register("block.wool.break");
    public static final class_3414 BLOCK_WOOL_PLACE = register("block.wool.place");

    private static class_3414 register(String id) {
        class_2960 identifier = class_2960.method_60656(id);
        return class_2378.method_10230(class_7923.field_41172, identifier, class_3414.method_47908(identifier));
    }

    private static class_6880.class_6883<class_3414> registerReference(String id) {
        class_2960 identifier = class_2960.method_60656(id);
        return class_2378.method_47985(class_7923.field_41172, identifier, class_3414.method_47908(identifier));
    }
}
