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
)
