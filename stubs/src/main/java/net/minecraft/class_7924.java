// Stand-in for Minecraft's RegistryKeys (intermediary class_7924): the keys of the registries.
package net.minecraft;

public final class class_7924 {
    private class_7924() {}

    public static final class_5321<class_2378<class_2248>> field_41254 = of("block");
    public static final class_5321<class_2378<class_1792>> field_41197 = of("item");
    public static final class_5321<class_2378<class_1299<?>>> field_41266 = of("entity_type");
    public static final class_5321<class_2378<class_2396<?>>> field_41210 = of("particle_type");
    public static final class_5321<class_2378<class_1320>> field_41251 = of("attribute");
    public static final class_5321<class_2378<class_1291>> field_41208 = of("mob_effect");
    public static final class_5321<class_2378<class_3414>> field_41225 = of("sound_event");
    public static final class_5321<class_2378<class_3611>> field_41270 = of("fluid");
    /** DATA_COMPONENT_TYPE */
    public static final class_5321<class_2378<class_9331<?>>> field_49659 = of("data_component_type");
    /** WORLD (dimension keys) */
    public static final class_5321<class_2378<class_1937>> field_41223 = of("dimension");
    // Data-driven registries (in a world's class_5455, empty without data packs).
    /** DAMAGE_TYPE */
    public static final class_5321<class_2378<class_8110>> field_42534 = of("damage_type");
    /** ENCHANTMENT */
    public static final class_5321<class_2378<class_1887>> field_41265 = of("enchantment");
    /** STRUCTURE */
    public static final class_5321<class_2378<Object>> field_41246 = of("worldgen/structure");
    /** TEMPLATE_POOL */
    public static final class_5321<class_2378<Object>> field_41249 = of("worldgen/template_pool");

    /** The data-driven registries class_5455 adds to the built-in ones. */
    static java.util.List<class_5321<? extends class_2378<?>>> standinDataDriven() {
        return java.util.List.of(field_42534, field_41265, field_41246, field_41249);
    }

    private static <T> class_5321<class_2378<T>> of(String id) {
        return class_5321.method_29180(class_2960.method_60656(id));
    }
}
