// Stand-in for Minecraft's Registries (intermediary class_7923); Mojang's BuiltInRegistries.
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    /** REGISTRIES: every registry below, by its key's id. */
    public static final class_2370<class_2378<?>> field_41167 = new class_2370<>(class_5321.method_29180(class_2960.method_60656("root")));

    public static final class_7922<class_2248> field_41175 = add(new class_2348<>("minecraft:air", class_7924.field_41254));
    public static final class_7922<class_1792> field_41178 = add(new class_2348<>("minecraft:air", class_7924.field_41197));
    public static final class_7922<class_1299<?>> field_41177 = add(new class_2348<>("minecraft:pig", class_7924.field_41266));
    public static final class_2378<class_2396<?>> field_41180 = add(new class_2370<>(class_7924.field_41210));
    public static final class_2378<class_1320> field_41190 = add(new class_2370<>(class_7924.field_41251));
    /** STATUS_EFFECT */
    public static final class_2378<class_1291> field_41174 = add(new class_2370<>(class_7924.field_41208));
    /** SOUND_EVENT */
    public static final class_2378<class_3414> field_41172 = add(new class_2370<>(class_7924.field_41225));
    /** FLUID */
    public static final class_7922<class_3611> field_41173 = add(new class_2348<>("minecraft:empty", class_7924.field_41270));
    /** DATA_COMPONENT_TYPE */
    public static final class_2378<class_9331<?>> field_49658 = add(new class_2370<>(class_7924.field_49659));

    /** Mojang name of PARTICLE_TYPE (NeoForge code). */
    public static final class_2378<class_2396<?>> PARTICLE_TYPE = field_41180;

    private static <R extends class_2378<?>> R add(R registry) {
        class_2378.method_10230(field_41167, registry.method_30517().method_29177(), registry);
        return registry;
    }

    private static boolean bootstrapped;

    /**
     * Loads the classes whose constants fill the registries, once, before the first lookup (class_2370 calls it on
     * every read), so lookups by id work whichever class was touched first. Registering never calls it, so no
     * content class is loaded while another one is half-initialised by this.
     */
    static void bootstrap() {
        if (bootstrapped) return;
        // Set before loading, so a read made during a content class's static setup returns at
        // once; Minecraft instead fills its registries once at startup.
        bootstrapped = true;
        String[] content = {
                "net.minecraft.class_3417", "net.minecraft.class_3612", "net.minecraft.class_2246", "net.minecraft.class_1802",
                "net.minecraft.class_2398", "net.minecraft.class_9334",
                // Other owners' registrations, when they are there.
                "net.minecraft.class_1299", "net.minecraft.class_5134", "net.minecraft.class_1294"
        };
        ClassLoader loader = class_7923.class.getClassLoader();
        for (String name : content) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException ignored) {
                // not written (yet)
            }
        }
    }
}
