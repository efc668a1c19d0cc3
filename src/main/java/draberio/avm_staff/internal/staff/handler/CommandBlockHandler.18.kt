package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import net.minecraft.class_1268
import net.minecraft.class_1271
import net.minecraft.class_1297
import net.minecraft.class_1299
import net.minecraft.class_1309
import net.minecraft.class_1541
import net.minecraft.class_1542
import net.minecraft.class_1665
import net.minecraft.class_1667
import net.minecraft.class_1676
import net.minecraft.class_1677
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_7923
import net.minecraft.class_9331
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.ShieldWhitelistComponent
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem

/**
 * Command block staff.
 */
class CommandBlockHandler : StaffHandler() {

	companion object {
		// ==================== STATE ====================
		private val controlledEntities = mutableMapOf<UUID, ControlledEntityData>()
		
		/** Generic billboard system for all push billboards */
		private val billboardSystem = GenericBillboardSystem()

		private val shieldAllowed = mutableMapOf<UUID, MutableSet<UUID>>()
		private val shieldAllowedEntities = mutableMapOf<UUID, MutableSet<UUID>>() // Entity whitelist
		private val shieldJoiningOff = mutableSetOf<UUID>()

		/**
		 * Start controlling a projectile (arrow/fireball/tnt/food) or the player's custom entity
		 */
		private fun handleControlledEntityStart(staffStack: class_1799, world: class_3218, user: class_3222, hand: class_1268): class_1271<class_1799> {
			val playerUUID = user.method_5667()

			// Only one controlled entity per player: a second start while one is tracked is
			// refused with a fail result, and the existing entity and billboard are left as they
			// are.
			if (controlledEntities.containsKey(playerUUID)) {
				user.method_7353(class_2561.method_43470("§7[§6Controlled§7] §cAlready active!"), true)
				return class_1271.method_22431(staffStack)
			}

			// Get selected projectile type
			val projectileType = getProjectileType(user.method_5667())

			// Custom entity type, if one is set
			val customEntityId = getCustomProjectile(user.method_5667())

			// Summon 3 blocks in front (EyeY + Vector * 3)
			val lookVec = user.method_5720()
			// Spawn point is the eye position plus the look vector scaled by 3, e.g. eye (0, 65.6,
			// 0) looking along +X gives (3, 65.6, 0).
			val spawnPos = user.method_33571().method_1019(lookVec.method_1021(3.0))

			val projectile: class_1297 = when {
				customEntityId != null -> {
					// Try to summon custom entity
					val id = class_2960.method_12829(customEntityId)
					// An unparsable id, an unregistered id, or a type that cannot be created all
					// fall through to null and end with the same message and a fail result, before
					// anything is spawned or tracked.
					val type = id?.let { class_7923.field_41177.method_17966(it).orElse(null) }
					val ent = type?.let { safeCreate(it, world) }
					if (ent == null) {
						user.method_7353(class_2561.method_43470("§7[§cProjectile§7] §cThat entity can't be launched: §f$customEntityId"), true)
						return class_1271.method_22431(staffStack)
					}
					// Set owner if possible
					if (ent is class_1676) {
						ent.method_7432(user)
					}
					ent.method_5875(true)
					ent.method_5780("controlled")
					ent
				}
				else -> when (projectileType) {
					ProjectileType.ARROW -> class_1667(world, user, class_1799(class_1802.field_8107), null).apply {
						method_33574(spawnPos)
						this.method_5875(true)
						this.method_5780("controlled")
						field_7572 = class_1665.class_1666.field_7594
					}
					ProjectileType.FIREBALL -> class_1677(world, user, class_243.field_1353).apply {
						method_5875(true)
						this.method_5780("controlled")
					}
					// TNT is not set to ignore gravity like the other branches; it gets a fuse of
					// 100 ticks instead, which the billboard text shows as Fuse:100.
					ProjectileType.TNT -> class_1541(world, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, user).apply {
						method_6967(100)
						this.method_5780("controlled")
					}
					ProjectileType.FOOD -> {
						// Pick one of a few food items at random
						val foodItem = listOf(class_1802.field_8279, class_1802.field_8229, class_1802.field_8176).random()
						class_1542(world, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, class_1799(foodItem)).apply {
							method_5875(true)
							this.method_5780("controlled")
						}
					}
				}
			}

			// Place the entity at the spawn point before summoning it
			projectile.method_33574(spawnPos)
			world.method_8649(projectile)



			// Billboard showing the matching summon command
			val displayCommand = when {
				// The billboard text is a display string only; it mirrors the branch taken above
				// so the shown command names the entity that was actually spawned.
				customEntityId != null -> "§bsummon §e$customEntityId §6^^^2 §8{NoGravity:1b,Tags:[controlled]}"
				else -> when(projectileType) {
					ProjectileType.ARROW -> "§bsummon §earrow §6^^^2 §8{NoGravity:1b,Tags:[controlled]}"
					ProjectileType.FIREBALL -> "§bsummon §esmall_fireball §6^^^2 §8{NoGravity:1b,Tags:[controlled]}"
					ProjectileType.TNT -> "§bsummon §etnt §6^^^2 §8{Fuse:100,Tags:[controlled]}"
					ProjectileType.FOOD -> "§bsummon §eitem §6^^^2 §8{NoGravity:1b,Tags:[controlled]}"
				}
			}

			val billboardId = billboardSystem.createBillboard(
				world = world,
				position = spawnPos.method_1031(0.0, 1.0, 0.0),
				initialText = displayCommand
			)

			// The entry is keyed by the player, so it is what blocks a second start; it stores the
			// entity UUID rather than the entity so the entity is looked up again each time.
			controlledEntities[playerUUID] = ControlledEntityData(
				entityUUID = projectile.method_5667(),
				entityType = projectile.method_5864(),
				billboardId = billboardId
			)

			// A custom entity always plays the same sound; otherwise the sound follows the
			// selected projectile type, matching the branch that built the entity.
			val sound = if (customEntityId != null) class_3417.field_14873 else when(projectileType) {
				ProjectileType.ARROW -> class_3417.field_14600
				ProjectileType.FIREBALL -> class_3417.field_14970
				ProjectileType.TNT -> class_3417.field_15079
				ProjectileType.FOOD -> class_3417.field_15197
			}

			world.method_8396(null, user.method_24515(), sound, class_3419.field_15248, 0.5f, 1.0f)
			user.method_7353(class_2561.method_43470("§7[§6Controlled§7] §bMove cursor to control!"), true)
			// Marks the hand as swinging so the use shows an arm swing.
			user.method_6019(hand)
			return class_1271.method_22428(staffStack)
		}

		// ==================== PROJECTILES ====================
		private fun launchArrowBarrage(player: class_3222, world: class_3218) {
			val dir = player.method_5720()
			val arrow = class_1667(
				world,
				player,
				class_1799(class_1802.field_8107),
				null
			)
			arrow.method_33574(getStaffTipPositionStatic(player))
			// Config speed times the player's throw setting
			val arrowSpeed = CommandBlockConfig.projectileArrowSpeed * getProjectileThrow(player.method_5667())
			arrow.method_7485(dir.field_1352, dir.field_1351, dir.field_1350, arrowSpeed.toFloat(), 0f)
			arrow.field_7572 = class_1665.class_1666.field_7594
			world.method_8649(arrow)
			world.method_8396(null, player.method_24515(), class_3417.field_14600, class_3419.field_15248, 1.0f, 1.0f)
		}

		private fun launchFireball(player: class_3222, world: class_3218) {
			val lookVec = player.method_5720()
			val startPos = getStaffTipPositionStatic(player)
			// Config speed times the player's throw setting
			val fireballSpeed = CommandBlockConfig.projectileFireballSpeed * getProjectileThrow(player.method_5667())
			val fireball = class_1677(world, player, lookVec.method_1021(fireballSpeed))
			fireball.method_33574(startPos)
			// The velocity is set explicitly after construction as well, so the fireball moves at
			// the scaled speed from the staff tip, not only from its constructor argument.
			fireball.method_18799(lookVec.method_1021(fireballSpeed))
			world.method_8649(fireball)
			world.method_8396(null, player.method_24515(), class_3417.field_14970, class_3419.field_15248, 1.0f, 1.0f)
			player.method_7353(class_2561.method_43470("§6🔥 Fireball!"), true)
		}

		private fun launchTNT(player: class_3222, world: class_3218) {
			val lookVec = player.method_5720()
			val tip = getStaffTipPositionStatic(player)
			val tnt = class_1541(world, tip.field_1352, tip.field_1351, tip.field_1350, player)
			// Config speed times the player's throw setting
			val tntSpeed = CommandBlockConfig.projectileTntSpeed * getProjectileThrow(player.method_5667())
			tnt.method_18800(lookVec.field_1352 * tntSpeed, lookVec.field_1351 * tntSpeed, lookVec.field_1350 * tntSpeed)
			world.method_8649(tnt)
			world.method_8396(null, player.method_24515(), class_3417.field_15079, class_3419.field_15245, 1.0f, 1.0f)
			player.method_7353(class_2561.method_43470("§c☄ TNT Launched!"), true)
		}

		private fun launchFood(player: class_3222, world: class_3218) {
			val lookVec = player.method_5720()
			val foodTypes = listOf(
				class_1802.field_8279, class_1802.field_8229, class_1802.field_8176,
				class_1802.field_8179, class_1802.field_8567, class_1802.field_8497,
				class_1802.field_8423, class_1802.field_17534
			)
			val randomFood = foodTypes.random()
			val tip = getStaffTipPositionStatic(player)
			val foodEntity = class_1542(
				world, tip.field_1352, tip.field_1351, tip.field_1350,
				class_1799(randomFood)
			)
			// The pickup delay is set so the thrown food is not picked up by the thrower at once.
			foodEntity.method_6988()
			// Config speed times the player's throw setting
			val foodSpeed = CommandBlockConfig.projectileFoodSpeed * getProjectileThrow(player.method_5667())
			// Each horizontal axis gets up to ±0.1 random spread and the vertical axis a fixed 0.3
			// lift, so repeated throws scatter and arc upward.
			foodEntity.method_18800(
				lookVec.field_1352 * foodSpeed + (Math.random() - 0.5) * 0.2,
				lookVec.field_1351 * foodSpeed + 0.3,
				lookVec.field_1350 * foodSpeed + (Math.random() - 0.5) * 0.2
			)
			world.method_8649(foodEntity)
			world.method_14199(class_2398.field_11246, player.method_23317(), player.method_23320(), player.method_23321(), 10, 0.3, 0.3, 0.3, 0.1)
			world.method_8396(null, player.method_24515(), class_3417.field_15197, class_3419.field_15248, 0.5f, 1.5f)
			player.method_7353(class_2561.method_43470("§e🍖 ${randomFood.method_7848().string}!"), true)
		}

		// ==================== SHIELD WHITELIST ====================

		// Entity whitelist for the shield
		fun isShieldEntity(owner: UUID, entity: UUID): Boolean {
			return shieldAllowedEntities[owner]?.contains(entity) ?: false
		}

		fun getShieldEntities(owner: UUID): Set<UUID> {
			return shieldAllowedEntities[owner]?.toSet() ?: emptySet()
		}

		/**
		 * Flips membership and returns the new state: true when the entity is now listed, false
		 * when it was removed.
		 */
		fun toggleShieldEntity(owner: UUID, entity: UUID): Boolean {
			val set = shieldAllowedEntities.getOrPut(owner) { mutableSetOf() }
			return if (set.remove(entity)) {
				false
			} else {
				set.add(entity)
				true
			}
		}

		/**
		 * A target passes if it is either a whitelisted player or a whitelisted entity of this
		 * owner; owners with no entries allow nothing.
		 */
		fun isAllowedInShield(owner: UUID, target: class_1297): Boolean {
			if (isShieldFriend(owner, target.method_5667())) return true
			if (isShieldEntity(owner, target.method_5667())) return true
			return false
		}

		// Joining is on unless the owner is listed in shieldJoiningOff
		fun setShieldJoining(owner: UUID, enabled: Boolean) {
			if (enabled) {
				shieldJoiningOff.remove(owner)
			} else {
				shieldJoiningOff.add(owner)
			}
		}

		fun isShieldFriend(owner: UUID, friend: UUID): Boolean {
			return shieldAllowed[owner]?.contains(friend) ?: false
		}

		fun getShieldFriends(owner: UUID): Set<UUID> {
			return shieldAllowed[owner]?.toSet() ?: emptySet()
		}

		/**
		 * Creates an empty set for the owner even when removing, so a removal leaves an entry
		 * behind.
		 */
		fun setShieldFriend(owner: UUID, friend: UUID, allowed: Boolean) {
			val set = shieldAllowed.getOrPut(owner) { mutableSetOf() }
			if (allowed) {
				set.add(friend)
			} else {
				set.remove(friend)
			}
		}

		/**
		 * Toggle a friend's whitelist status.
		 * Returns true if now whitelisted, false if removed.
		 */
		fun toggleShieldFriend(owner: UUID, friend: UUID): Boolean {
			// The set's remove result decides the direction, so a single lookup both detects and
			// flips the state.
			val set = shieldAllowed.getOrPut(owner) { mutableSetOf() }
			return if (set.remove(friend)) {
				false // Removed
			} else {
				set.add(friend)
				true // Added
			}
		}

		@Suppress("UNCHECKED_CAST")
		private fun getWL_COMP(): class_9331<ShieldWhitelistComponent> {
			return DataComponentTypes.SHIELD_WHITELIST.get() as class_9331<ShieldWhitelistComponent>
		}

		/**
		 * A stack without the component yields a fresh empty whitelist rather than null.
		 */
		private fun staffWhitelist(stack: class_1799): ShieldWhitelistComponent =
			stack.method_57825(getWL_COMP(), ShieldWhitelistComponent())

		/**
		 * Refresh shield whitelist from the main-hand staff's data component to the in-memory sets.
		 */
		fun refreshShieldWhitelist(player: class_3222) {
			val stack = player.method_6047()
			if (StaffUtil.getItemInStaff(stack) == class_1802.field_8866) {
				val wl = staffWhitelist(stack)
				shieldAllowed[player.method_5667()] = wl.players.mapTo(mutableSetOf()) { it.id }
				shieldAllowedEntities[player.method_5667()] = wl.entities.mapTo(mutableSetOf()) { it.id }
			}
		}

		/**
		 * Get staff tip position for projectile spawning (static helper).
		 */
		private fun getStaffTipPositionStatic(user: class_1309): class_243 {
			val calculator = StaffPositionCalculator.getInstance()
			return calculator.getStaffTipPosition(user)
		}

		// ==================== DATA CLASSES ====================
		data class ControlledEntityData(
			val entityUUID: UUID, 
			val entityType: class_1299<*>, 
			val billboardId: UUID
		)
	}

	// ==================== HELPER METHODS ====================
	
	/**
	 * Update and display the controlled entity billboard:
	 * stores the new summon command and refreshes the floating text.
	 */
	private fun updateControlledEntityDisplay(world: class_3218, data: ControlledEntityData, newDisplayText: String) {
		// The entity is looked up by UUID each time; if it is gone or dead, the billboard is left
		// untouched.
		val entity = world.method_14190(data.entityUUID)
		if (entity != null && entity.method_5805()) {
			// Get entity ID from registry
			val entityId = class_7923.field_41177.method_10221(entity.method_5864())?.method_12832() ?: entity.method_5864().toString().substringAfterLast(":")
			
			// Summon command with the display text as custom name
			val fullCommand = "§bsummon §e$entityId §6^^^2 §8{NoGravity:1b,Tags:[controlled],CustomName:'\"$newDisplayText\"'}"
			
			// Update the billboard's stored command
			billboardSystem.updateBillboard(
				data.billboardId,
				newCommand = fullCommand
			)
			
			// Refresh display text
			billboardSystem.refreshDisplayText(data.billboardId)
		}
	}
}
