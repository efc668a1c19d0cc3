package draberio.avm_staff.internal.command

/**
 * A custom projectile: a display name and the id of the entity the staff launches
 * (e.g. "minecraft:llama_spit"). Mutable so CustomProjectileStore can edit an entry in place.
 */
class CustomProjectile(var name: String, var entityId: String)
