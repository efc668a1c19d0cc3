package draberio.avm_staff.internal.staff.handler

/**
 * What control mode picks from the pool. Bit i of the pool mask sent to clients stands for the
 * entry with ordinal i; RANDOM matches any controlled projectile and has no fixed type.
 */
enum class ControlSelection(val projectileType: ProjectileType?) {
    ARROW(ProjectileType.ARROW),
    FIREBALL(ProjectileType.FIREBALL),
    TNT(ProjectileType.TNT),
    FOOD(ProjectileType.FOOD),
    /**
     * RANDOM is last, so it takes mask bit 4 (value 16). Bits 0 to 3 line up with the
     * ProjectileType ordinals.
     */
    RANDOM(null);

    companion object {
        /** The selection at [index]; the index arrives unchecked from the client, and an index outside the range gives ARROW. */
        fun fromIndex(index: Int): ControlSelection = entries.getOrElse(index) { ARROW }
    }
}
