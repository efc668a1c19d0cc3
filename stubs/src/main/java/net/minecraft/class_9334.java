// Stand-in for Minecraft's DataComponentTypes (intermediary class_9334): the vanilla components the code and the stand-ins use.
package net.minecraft;

public final class class_9334 {
    private class_9334() {}

    /** MAX_STACK_SIZE */
    public static final class_9331<Integer> field_50071 = register("max_stack_size");
    /** MAX_DAMAGE */
    public static final class_9331<Integer> field_50072 = register("max_damage");
    /** DAMAGE */
    public static final class_9331<Integer> field_50073 = register("damage");
    /** ATTRIBUTE_MODIFIERS */
    public static final class_9331<class_9285> field_49636 = register("attribute_modifiers");
    /** FOOD */
    public static final class_9331<class_4174> field_50075 = register("food");

    private static <T> class_9331<T> register(String name) {
        // These types get no codecs here, while Minecraft's vanilla types carry both.
        return class_2378.method_10230(class_7923.field_49658, class_2960.method_60656(name), class_9331.<T>method_57873().method_57880());
    }
}
