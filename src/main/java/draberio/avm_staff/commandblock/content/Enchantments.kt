package draberio.avm_staff.commandblock.content

import net.minecraft.class_1887
import net.minecraft.class_2960
import net.minecraft.class_5321
import net.minecraft.class_7924

/**
 * Keys of the data-driven enchantments the staff reads (data/avm_staff/enchantment/<path>.json).
 */
object Enchantments {
    /** Lengthens and enlarges the block tracker: level 1 gives 7 blocks at 1.5x, level 2 9 blocks at 2x. */
    val ATTACK_MASTER: class_5321<class_1887> =
            class_5321.method_29179(class_7924.field_41265, class_2960.method_60655("avm_staff", "attack_master"))
}
