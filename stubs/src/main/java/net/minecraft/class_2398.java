// Stand-in for Minecraft's ParticleTypes (intermediary class_2398): the particle types the code names, registered as minecraft:<name>.
package net.minecraft;

public final class class_2398 {
    private class_2398() {}

    /** CLOUD */
    public static final class_2400 field_11204 = simple("cloud");
    /** CRIT */
    public static final class_2400 field_11205 = simple("crit");
    /** END_ROD */
    public static final class_2400 field_11207 = simple("end_rod");
    /** ENCHANT */
    public static final class_2400 field_11215 = simple("enchant");
    /** BLOCK */
    public static final class_2396<class_2388> field_11217 = register("block", new class_2396<class_2388>(false) {});
    /** DUST */
    public static final class_2396<class_2390> field_11212 = register("dust", new class_2396<class_2390>(false) {});
    /** ANGRY_VILLAGER */
    public static final class_2400 field_11231 = simple("angry_villager");
    /** EXPLOSION */
    public static final class_2400 field_11236 = simple("explosion");
    /** FLAME */
    public static final class_2400 field_11240 = simple("flame");
    /** ITEM_SLIME */
    public static final class_2400 field_11246 = simple("item_slime");
    /** FIREWORK */
    public static final class_2400 field_11248 = simple("firework");
    /** SMOKE */
    public static final class_2400 field_11251 = simple("smoke");
    /** ELECTRIC_SPARK */
    public static final class_2400 field_29644 = simple("electric_spark");

    /** Mojang name of FIREWORK (NeoForge code). */
    public static final class_2400 FIREWORK = field_11248;

    private static class_2400 simple(String name) {
        return register(name, new class_2400(false));
    }

    private static <T extends class_2396<?>> T register(String name, T type) {
        return class_2378.method_10230(class_7923.field_41180, class_2960.method_60656(name), type);
    }
}
