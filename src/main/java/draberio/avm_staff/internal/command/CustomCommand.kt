package draberio.avm_staff.internal.command

import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_7923

/**
 * One custom command: a display name, the command text (one command per line) and an icon item
 * id. The fields are mutable so CustomCommandStore can edit an entry in place.
 */
class CustomCommand(var name: String, var command: String, var icon: String)

/**
 * The icon item of a custom command. A blank, malformed or unknown id gives the command block,
 * as the edit screen previews it.
 */
fun iconStack(cc: CustomCommand): class_1799 {
    val id = class_2960.method_12829(cc.icon.trim())
    val stack = if (id == null) class_1799(class_1802.field_8866)
                else class_1799(class_7923.field_41178.method_10223(id))
    return if (stack.method_7960()) class_1799(class_1802.field_8866) else stack
}
