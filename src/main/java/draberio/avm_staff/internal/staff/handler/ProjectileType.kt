package draberio.avm_staff.internal.staff.handler

import net.minecraft.class_2561

/**
 * Built-in projectiles of the launcher. The ordinal is the index sent over the network, so the
 * order must stay ARROW, FIREBALL, TNT, FOOD.
 */
enum class ProjectileType(val displayName: String, private val description: String) {
    ARROW("Arrow", "§7Fires an arrow from the staff tip"),
    FIREBALL("Fireball", "§7Shoots a small fireball"),
    TNT("TNT", "§7Throws lit TNT"),
    FOOD("Food", "§7Throws a random piece of food");

    /**
     * A new text object is built on every read.
     */
    val displayText: class_2561 get() = class_2561.method_43470(displayName)
    val descriptionText: class_2561 get() = class_2561.method_43470(description)

    /**
     * Indexes like -1 or 4 give ARROW, so a bad index fires an arrow instead of throwing.
     */
    companion object {
        /** The type at [index]; an index from outside the range gives ARROW. */
        fun fromIndex(index: Int): ProjectileType = entries.getOrElse(index) { ARROW }
    }
}
