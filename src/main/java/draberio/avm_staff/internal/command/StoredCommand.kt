package draberio.avm_staff.internal.command

import java.util.UUID

/**
 * A configured built-in command as the config screen saves it: the category name in lower case
 * (e.g. "effects"), the entered values by key (e.g. "effect_id", "duration") and the chosen
 * target, null for the player themself.
 */
data class StoredCommand(
    val commandType: String,
    val parameters: Map<String, String>,
    val targetUuid: UUID?
) {
    /** The built-in command's id, from the parameter its category saves it under; empty if unknown. */
    val commandId: String get() = when (commandType) {
        "effects" -> parameters["effect_id"] ?: ""
        "enchantments" -> parameters["enchantment_id"] ?: ""
        "modify" -> parameters["action"] ?: ""
        "experience" -> parameters["type"] ?: ""
        "give" -> parameters["action"] ?: ""
        "misc" -> parameters["action"] ?: ""
        "structure" -> parameters["action"] ?: ""
        "attributes" -> parameters["attribute_type"] ?: ""
        else -> ""
    }
}
