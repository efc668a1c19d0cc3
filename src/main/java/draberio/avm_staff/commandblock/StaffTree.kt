/*
 * Defines the tree of staff features a server can switch off and answers whether a dotted key is
 * off. Two lazily built node lists, ABILITIES and COMMANDS, give every key with its label and icon
 * stack; isDisabled walks a key's dot prefixes against the disabled set in CommandBlockConfig, and
 * commandKey builds the keys of the command branch so the tree and the lookups agree on them.
 */
package draberio.avm_staff.commandblock

import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import draberio.avm_staff.internal.screen.CommandCategory
import draberio.avm_staff.internal.screen.Commands
import draberio.avm_staff.internal.staff.handler.BeamMode
import draberio.avm_staff.internal.staff.handler.ProjectileType
import draberio.avm_staff.util.ShaperShape

/**
 * The features a server can switch off, as dotted keys: disabling a key also disables every key
 * below it ("placement.tracker" covers "placement.tracker.shaper.stairs"). The disabled keys live
 * in [CommandBlockConfig.disabledStaffKeys].
 */
object StaffTree {
    /**
     * One tree entry; children default to an empty list, which makes it a leaf, and the key is the
     * string isDisabled matches against the disabled set.
     */
    class Node(val key: String, val label: String, val icon: class_1799, val children: List<Node> = emptyList())

    /** True when [key] or one of its dot-separated prefixes is disabled. */
    fun isDisabled(key: String): Boolean {
        val disabled = CommandBlockConfig.disabledStaffKeys
        if (key in disabled) return true
        /**
         * Each dot ends a prefix: for "placement.tracker.floor" the loop checks "placement", then
         * "placement.tracker"; the full key was checked above, and a key with no dot skips the
         * loop.
         */
        var idx = key.indexOf('.')
        while (idx >= 0) {
            if (key.substring(0, idx) in disabled) return true
            idx = key.indexOf('.', idx + 1)
        }
        return false
    }

    /** Key of a built-in command, e.g. ("EFFECTS", "speed") gives "cmd.effects.speed". */
    fun commandKey(category: String, id: String): String = "cmd." + category.lowercase() + "." + id

    /**
     * Each call builds a new stack, so no two nodes share one.
     */
    private fun icon(item: class_1792) = class_1799(item)

    // Built on first use, so reading isDisabled does not create item stacks.
    val ABILITIES: List<Node> by lazy {
        // Every node uses this one item as its icon except those in the projectile branch.
        val block = class_1802.field_8866
        listOf(
            Node("beam", "Beam", icon(block), BeamMode.entries.map {
                // Child keys come from lowercased enum constant names, so renaming a BeamMode
                // constant changes its key and a disabled entry under the old name no longer
                // matches.
                Node("beam." + it.name.lowercase(), it.displayName, icon(block))
            }),
            Node("electrify", "Electrify", icon(block)),
            Node("placement", "Placement", icon(block), listOf(
                Node("placement.single", "Single Block", icon(block)),
                Node("placement.fill", "Fill", icon(block), listOf(
                    Node("placement.fill.solid", "Fill Solid", icon(block)),
                    Node("placement.fill.air", "Fill Air", icon(block))
                )),
                Node("placement.tracker", "Block Tracker", icon(block), listOf(
                    Node("placement.tracker.floor", "Floor Maker", icon(block)),
                    Node("placement.tracker.defense", "Defense Wall", icon(block)),
                    Node("placement.tracker.shaper", "Shaper", icon(block), ShaperShape.entries.map {
                        Node("placement.tracker.shaper." + it.name.lowercase(), it.displayName, icon(block))
                    })
                ))
            )),
            Node("projectile", "Projectile", icon(class_1802.field_8107), listOf(
                Node("projectile.normal", "Normal", icon(class_1802.field_8107)),
                Node("projectile.advanced", "Advanced Control", icon(class_1802.field_8107)),
                Node("projectile.control", "Controlling Projectiles", icon(class_1802.field_8107)),
                Node("projectile.type", "Projectile Types", icon(class_1802.field_8107), ProjectileType.entries.map {
                    // The custom entry is appended after the enum-derived ones, so it always sits
                    // last in this branch.
                    Node("projectile.type." + it.name.lowercase(), it.displayName, icon(projectileIcon(it)))
                } + Node("projectile.type.custom", "Custom", icon(block)))
            )),
            Node("shield", "Shield", icon(block)),
            Node("commands", "Commands", icon(block))
        )
    }

    /** One branch per command category ("cmd.effects", ..., "cmd.custom") with its commands below. */
    val COMMANDS: List<Node> by lazy {
        // Branch key and label come from the category name: EFFECTS gives key "cmd.effects" and
        // label "Effects"; child keys come from commandKey, so they sit under that prefix and
        // disabling the branch covers them.
        CommandCategory.entries.map { category ->
            val commands = Commands.ALL_COMMANDS.filter { it.category == category }
            // The branch icon is the first command's icon; a category with no commands falls back
            // to the same item the abilities use.
            Node(
                "cmd." + category.name.lowercase(),
                category.name.lowercase().replaceFirstChar { it.uppercase() },
                commands.firstOrNull()?.icon?.method_7972() ?: icon(class_1802.field_8866),
                commands.map { Node(commandKey(category.name, it.id), it.name, it.icon.method_7972()) }
            )
        }
    }

    /**
     * The when has no else branch, so a new ProjectileType constant stops this compiling until it
     * is given an icon.
     */
    private fun projectileIcon(type: ProjectileType): class_1792 = when (type) {
        ProjectileType.ARROW -> class_1802.field_8107
        ProjectileType.FIREBALL -> class_1802.field_8814
        ProjectileType.TNT -> class_1802.field_8626
        ProjectileType.FOOD -> class_1802.field_17534
    }
}
