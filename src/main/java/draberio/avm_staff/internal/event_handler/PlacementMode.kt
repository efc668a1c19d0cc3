/*
 * Lists the placement modes and gives each one the readable name that getDisplayName returns.
 */
package draberio.avm_staff.internal.event_handler

enum class PlacementMode {
    SINGLE_BLOCK, FILL, ATTACK_TRACKER, BLOCK_TRACKER, SURFACE_MOVE;

    fun getDisplayName(): String = when (this) {
        SINGLE_BLOCK -> "Single Block"
        FILL -> "Fill"
        ATTACK_TRACKER -> "Attack Tracker"
        BLOCK_TRACKER -> "Block Tracker"
        SURFACE_MOVE -> "Move Surface"
    }
}
