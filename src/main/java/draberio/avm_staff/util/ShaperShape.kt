package draberio.avm_staff.util

/**
 * Shapes the shaper builds; WALL is the default. The lowercase name is the shape's disable key
 * (placement.tracker.shaper.<name>).
 */
enum class ShaperShape(val displayName: String) {
    /**
     * Renaming a constant changes its lowercase disable key, so existing config entries would stop
     * matching it.
     */
    WALL("Wall"),
    STAIRS("Stairs"),
    PLATFORM("Platform");

    /** The shape after this one, wrapping from the last back to the first. */
    val next: ShaperShape get() = entries[(ordinal + 1) % entries.size]
}
