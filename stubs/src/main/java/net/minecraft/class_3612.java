// Stand-in for Minecraft's Fluids (intermediary class_3612).
package net.minecraft;

/**
 * Only empty and water here; the real class also registers lava and the flowing fluids.
 */
public final class class_3612 {
    private class_3612() {}

    /** EMPTY */
    public static final class_3611 field_15906 = register("empty", new class_3611());
    /** WATER */
    public static final class_3611 field_15910 = register("water", new class_3611(class_3486.field_15517));

    private static class_3611 register(String name, class_3611 fluid) {
        return class_2378.method_10230(class_7923.field_41173, class_2960.method_60656(name), fluid);
    }
}
