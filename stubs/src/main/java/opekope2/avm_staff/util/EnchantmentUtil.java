// Stand-in for the Staff Mod's EnchantmentUtil: reads an enchantment's level on a stack.
package opekope2.avm_staff.util;

import java.util.Map;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_9331;

public final class EnchantmentUtil {
    private EnchantmentUtil() {}

    /** Enchantment levels of a stack by enchantment key (the stand-in's stand-in for the enchantments component). */
    public static final class_9331<Map<class_5321<class_1887>, Integer>> ENCHANTMENTS = class_2378.method_10230(class_7923.field_49658,
        class_2960.method_60655("avm_staff", "standin_enchantments"), class_9331.<Map<class_5321<class_1887>, Integer>>method_57873().method_57880());

    /** The level of that enchantment on stack; 0 when it has none. */
    public static int getEnchantmentLevel(class_1799 stack, class_5321<class_1887> enchantment, class_5455 registryManager) {
        Map<class_5321<class_1887>, Integer> levels = stack.method_57824(ENCHANTMENTS);
        return levels == null ? 0 : levels.getOrDefault(enchantment, 0);
    }
}
