package draberio.avm_staff.internal.screen

import net.minecraft.class_1799

/**
 * One tile of the Command Selector. [id] is what the server runs (unique among the built-in
 * commands); [avmExclusive] marks commands with no vanilla counterpart.
 */
class CommandData(
    val id: String,
    val name: String,
    val icon: class_1799,
    val category: CommandCategory,
    val defaultConfig: CommandConfig,
    val avmExclusive: Boolean = false
)
