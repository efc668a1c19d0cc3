package draberio.avm_staff.util

import net.minecraft.class_2561

/**
 * Sub-modes of block-tracker placement. The order is the cycle order and the ordinal sent to
 * clients; FLOOR_MAKER is the default.
 */
enum class BlockTrackerMode(private val label: String) {
    FLOOR_MAKER("Floor Maker"),
    DEFENSE_WALL("Defense Wall"),
    SHAPER("Shaper");

    /**
     * Built on every read as a new component from the fixed label, so callers never share one
     * instance.
     */
    val displayName: class_2561 get() = class_2561.method_43470(label)

    /** The mode after this one, wrapping from the last back to the first. */
    val next: BlockTrackerMode get() = entries[(ordinal + 1) % entries.size]
}
