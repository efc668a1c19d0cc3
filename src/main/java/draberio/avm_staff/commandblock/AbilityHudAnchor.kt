package draberio.avm_staff.commandblock

/**
 * Where the ability bar sits on the HUD. The names are saved in the config.
 */
enum class AbilityHudAnchor {
    LEFT, RIGHT, TOP, BOTTOM;

    /**
     * Display text only, e.g. TOP gives "Top"; the config keeps the enum name.
     */
    fun label(): String = name.lowercase().replaceFirstChar { it.uppercase() }
}
