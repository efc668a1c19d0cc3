/*
 * Thin internal wrappers let code outside the handler read and change CommandBlockHandler's
 * per-player staff state, mostly by forwarding a UUID or player unchanged. A few add their own
 * logic: entity shield toggling resolves a numeric id in the owner's world and tells the owner the
 * result, death tracking skips players and non-server worlds, and damage filtering decides whether
 * a hit came from the controller's own controlled entities. State clearing is split by event, and
 * only disconnect also calls forgetPlayer.
 */
package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import net.minecraft.class_1282
import net.minecraft.class_1297
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_7923

internal fun getProjectileTypeForPlayer(playerUuid: UUID): ProjectileType {
	return CommandBlockHandler.getProjectileType(playerUuid)
}

internal fun isAdvancedControlEnabledForPlayer(playerUuid: UUID): Boolean {
	return CommandBlockHandler.isAdvancedControlEnabled(playerUuid)
}

internal fun absorbShieldDamageForPlayer(player: class_3222, amount: Float): Boolean {
	return CommandBlockHandler.absorbShieldDamage(player, amount)
}

internal fun isProtectedByFriendShieldForPlayer(player: class_3222): Boolean {
	return CommandBlockHandler.isProtectedByFriendShield(player)
}

internal fun toggleShieldFriendForPlayer(owner: class_3222, friend: class_3222): Boolean? {
	// The friend is passed as its UUID plus display name string, and the handler's nullable result
	// is returned unchanged.
	return CommandBlockHandler.toggleShieldFriendOnStaff(owner, friend.method_5667(), friend.method_5477().string)
}

internal fun setShieldFriendForPlayer(owner: UUID, friend: UUID, allowed: Boolean) {
	CommandBlockHandler.setShieldFriend(owner, friend, allowed)
}

internal fun getShieldFriendsForPlayer(owner: UUID): Set<UUID> {
	return CommandBlockHandler.getShieldFriends(owner)
}

internal fun setShieldJoiningForPlayer(owner: UUID, enabled: Boolean) {
	CommandBlockHandler.setShieldJoining(owner, enabled)
}

internal fun toggleShieldEntityForPlayer(owner: class_3222, entityId: Int) {
	// The id is looked up in the owner's own world, so an id that is unknown there ends the call
	// with no message.
	val target = owner.method_51469().method_8469(entityId) ?: return
	// Only non-player entities other than the owner can be toggled.
	if (target == owner || target is class_1657) return
	// The entity type's registry id is turned into a string and passed along with the entity's
	// UUID and name.
	val typeId = class_7923.field_41177.method_10221(target.method_5864()).toString()
	val allowed = CommandBlockHandler.toggleShieldEntityOnStaff(owner, target.method_5667(), target.method_5477().string, typeId)
	// The returned flag picks the wording: true reports the entity as allowed inside, false
	// reports it as removed.
	owner.method_7353(class_2561.method_43470(
		if (allowed) "§7[§9Shield§7] §aAllowed §f${target.method_5477().string}§a inside"
		else "§7[§9Shield§7] §cRemoved §f${target.method_5477().string}"
	), true)
}

internal fun onEntityDeathForWhitelist(entity: class_1309) {
	// Entities in a world that is not a class_3218 are ignored.
	val world = entity.method_37908() as? class_3218 ?: return
	if (entity is class_1657) return
	CommandBlockHandler.onEntityDeathForWhitelist(world, entity.method_5667())
}

internal fun isRideFallImmuneForPlayer(uuid: UUID): Boolean {
	return CommandBlockHandler.isRideFallImmune(uuid)
}

internal fun isControlledProjectileHarmToController(player: class_3222, source: class_1282): Boolean {
	val uuid = player.method_5667()
	// When control mode is off, this returns false.
	if (!CommandBlockHandler.isControlModeActive(uuid)) return false
	val sourceEntity = source.method_5526()
	val attacker = source.method_5529()
	return when {
		// A hit counts as self-harm if either the direct source or the attacker carries the
		// controlled tag, or if either one is the player.
		sourceEntity.isControlled() || attacker.isControlled() -> true
		sourceEntity == player || attacker == player -> true
		else -> false
	}
}

// An entity counts as controlled when it carries the "controlled" command tag.
private fun class_1297?.isControlled(): Boolean = this?.method_5752()?.contains("controlled") == true

internal fun clearStaffStateOnDeath(player: class_3222) {
	CommandBlockHandler.clearStaffStateForPlayer(player)
}

internal fun clearStaffStateOnDisconnect(player: class_3222) {
	CommandBlockHandler.clearStaffStateForPlayer(player)
	// Disconnect clears the staff state first and then calls forgetPlayer with the player's UUID,
	// while death, join and world change only clear.
	CommandBlockHandler.forgetPlayer(player.method_5667())
}

internal fun clearStaffStateOnWorldChange(player: class_3222, originWorld: class_3218) {
	// The world being left is passed so the clearing can target it.
	CommandBlockHandler.clearStaffStateForPlayer(player, originWorld)
}

internal fun clearStaffStateOnJoin(player: class_3222) {
	CommandBlockHandler.clearStaffStateForPlayer(player)
}

internal fun undoLastStaffCommand(player: class_3222) {
	CommandBlockHandler.undoLastCommand(player)
}

internal fun isBeamHeldEntity(entityUuid: UUID): Boolean =
	CommandBlockHandler.isBeamHeld(entityUuid)

internal fun hasActiveProjectileController(world: class_3218): Boolean =
	CommandBlockHandler.hasActiveController(world)

internal fun isElectrifiedEntityTracked(entityUuid: UUID): Boolean =
	CommandBlockHandler.isEntityElectrified(entityUuid)
