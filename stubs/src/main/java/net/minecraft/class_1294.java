// Stand-in for Minecraft's StatusEffects (intermediary class_1294): the effects the add-on uses, registered into the STATUS_EFFECT registry.
package net.minecraft;

/**
 * Only these effects exist here; Minecraft also registers others, such as instant_damage and
 * darkness. Saturation is instant, as in Minecraft, but does nothing here, whereas Minecraft feeds
 * players.
 */
public class class_1294 {
    /** ABSORPTION */
    public static final class_6880<class_1291> field_5898 = register("absorption", false, 0x2552A5);
    /** POISON */
    public static final class_6880<class_1291> field_5899 = register("poison", false, 0x87A363);
    /** MINING_FATIGUE */
    public static final class_6880<class_1291> field_5901 = register("mining_fatigue", false, 0x4A4217);
    /** LEVITATION */
    public static final class_6880<class_1291> field_5902 = register("levitation", false, 0xCEFFFF);
    /** HUNGER */
    public static final class_6880<class_1291> field_5903 = register("hunger", false, 0x587653);
    /** SPEED */
    public static final class_6880<class_1291> field_5904 = register("speed", false, 0x33EBFF);
    /** INVISIBILITY */
    public static final class_6880<class_1291> field_5905 = register("invisibility", false, 0xF6F6F6);
    /** SLOW_FALLING */
    public static final class_6880<class_1291> field_5906 = register("slow_falling", false, 0xF3CFB9);
    /** RESISTANCE */
    public static final class_6880<class_1291> field_5907 = register("resistance", false, 0x9146F0);
    /** SLOWNESS */
    public static final class_6880<class_1291> field_5909 = register("slowness", false, 0x8BAFE0);
    /** STRENGTH */
    public static final class_6880<class_1291> field_5910 = register("strength", false, 0xFFC700);
    /** WEAKNESS */
    public static final class_6880<class_1291> field_5911 = register("weakness", false, 0x484D48);
    /** GLOWING */
    public static final class_6880<class_1291> field_5912 = register("glowing", false, 0x94A061);
    /** JUMP_BOOST */
    public static final class_6880<class_1291> field_5913 = register("jump_boost", false, 0xFDFF84);
    /** HEALTH_BOOST */
    public static final class_6880<class_1291> field_5914 = register("health_boost", false, 0xF87D23);
    /** INSTANT_HEALTH */
    public static final class_6880<class_1291> field_5915 = register("instant_health", true, 0xF82423);
    /** NAUSEA */
    public static final class_6880<class_1291> field_5916 = register("nausea", false, 0x551D4A);
    /** HASTE */
    public static final class_6880<class_1291> field_5917 = register("haste", false, 0xD9C043);
    /** FIRE_RESISTANCE */
    public static final class_6880<class_1291> field_5918 = register("fire_resistance", false, 0xFF9900);
    /** BLINDNESS */
    public static final class_6880<class_1291> field_5919 = register("blindness", false, 0x1F1F23);
    /** WITHER */
    public static final class_6880<class_1291> field_5920 = register("wither", false, 0x736156);
    /** SATURATION */
    public static final class_6880<class_1291> field_5922 = register("saturation", true, 0xF82423);
    /** WATER_BREATHING */
    public static final class_6880<class_1291> field_5923 = register("water_breathing", false, 0x98DAC0);
    /** REGENERATION */
    public static final class_6880<class_1291> field_5924 = register("regeneration", false, 0xCD5CAB);
    /** NIGHT_VISION */
    public static final class_6880<class_1291> field_5925 = register("night_vision", false, 0xC2FF66);
    /** LUCK */
    public static final class_6880<class_1291> field_5926 = register("luck", false, 0x59C106);

    private static class_6880<class_1291> register(String path, boolean instant, int color) {
        return class_2378.method_47985(class_7923.field_41174, class_2960.method_60656(path), new class_1291(path, instant, color));
    }
}
