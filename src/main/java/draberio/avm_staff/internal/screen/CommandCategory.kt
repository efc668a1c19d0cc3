package draberio.avm_staff.internal.screen

/**
 * Kinds of built-in command. The lower-cased name is a command's stored type and part of its
 * disable key (cmd.<category>.<id>), so renaming a constant changes both.
 */
enum class CommandCategory {
    /**
     * The order of the constants has no effect on the stored type or the disable key, since both
     * use the name.
     */
    GIVE,
    STRUCTURE,
    EFFECTS,
    ENCHANTMENTS,
    EXPERIENCE,
    ATTRIBUTES,
    MISC,
    MODIFY,
    CUSTOM
}
