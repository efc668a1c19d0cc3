package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1271
import net.minecraft.class_1309
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3419
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StaffUtil
import opekope2.avm_staff.util.StatUtil
import draberio.avm_staff.commandblock.ClientPlacementState
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.CommandBlockKeyBindingHandler
import draberio.avm_staff.internal.event_handler.ImmersiveBeamGrabHandler
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.util.BlockTrackerMode

class CommandBlockHandler : StaffHandler() {

    companion object {
        private const val ABILITY_BEAM = 1
        private const val ABILITY_PROJECTILE = 2
        private const val ABILITY_BLOCK_PAINT = 3
        private const val ABILITY_CLAW = 4
        private const val ABILITY_SHIELD = 5

        // Beam grab state
        private val lastBeamDistances: MutableMap<UUID, Float> = LinkedHashMap()
        private val lastBeamHeights: MutableMap<UUID, Float> = LinkedHashMap()
        private val lastBeamPlayerPos: MutableMap<UUID, class_243> = LinkedHashMap()
        private val lastBeamMoveSpeed: MutableMap<UUID, Float> = LinkedHashMap()
        private val billboardHandler = ImmersiveBeamGrabHandler()

        // === Defense Wall mode ===
        private val defenseWallFootprints: MutableMap<UUID, List<class_2338>> = HashMap()
        private val defenseWallTrackers: MutableMap<UUID, BlockTrackerData> = HashMap()
        private val defenseWallFeetAnchor: MutableMap<UUID, Int> = HashMap()
        private val defenseWallPush: MutableMap<UUID, Double> = HashMap()
        private val defenseWallPushTarget: MutableMap<UUID, Double> = HashMap()
        private val defenseWallReleased: MutableSet<UUID> = HashSet()

        private val beamDistances: MutableMap<UUID, Double> = HashMap()
    }

    private val heldEntities: MutableMap<UUID, UUID> = HashMap()
    private val beamGrabStartTick: MutableMap<UUID, Long> = java.util.HashMap()
    private val beamGrabCooldown: MutableMap<UUID, Long> = java.util.HashMap()
    private val toggleBound: MutableSet<UUID> = java.util.HashSet()
    private val lastPaintPos: MutableMap<UUID, class_2338> = java.util.HashMap()

    override fun use(staffStack: class_1799, world: class_1937, user: class_1309, hand: class_1268): class_1271<class_1799> {
        // Off-hand use is always passed through, so every ability below runs only from the main
        // hand.
        if (hand == class_1268.field_5810) {
            return class_1271.method_22430(staffStack)
        }

        // On the client only the paint ability may start the use action, and only where it is
        // continuous: block tracker, or single-block placement while the paint modifier is held.
        // All other abilities are left to the server.
        if (world.field_9236) {
            val comp = staffStack.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(ABILITY_BEAM))
            val ability = comp.selectedAbility
            val cm = ClientPlacementState.placementMode
            if (ability == ABILITY_BLOCK_PAINT) {
                if (cm == PlacementMode.BLOCK_TRACKER || (cm == PlacementMode.SINGLE_BLOCK && CommandBlockKeyBindingHandler.isPaintModifierDown)) {
                    user.method_6019(hand)
                }
            }
            return class_1271.method_22427(staffStack)
        }

        // Only server players get past here, since the state maps below are keyed by player UUID.
        if (user !is class_3222) return class_1271.method_22430(staffStack)

        val uuid = user.method_5667()
        if (abilitiesBlockedByRiding(uuid)) return class_1271.method_22430(staffStack)

        // A staff without a selected-ability component defaults to the beam ability, matching the
        // client branch above.
        val comp = staffStack.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(ABILITY_BEAM))
        val ability = comp.selectedAbility

        if (isAbilityDisabled(ability)) {
            user.method_7353(class_2561.method_43470("§7[§6Staff§7] §cThat ability is disabled on this server."), true)
            return class_1271.method_22430(staffStack)
        }

        if (disabledModeForUse(user, ability) != null) {
            user.method_7353(class_2561.method_43470("§7[§6Staff§7] §cThat mode is disabled on this server."), true)
            return class_1271.method_22430(staffStack)
        }

        // Durability is chipped once, before dispatch, so the beam, claw and shield handlers must
        // not chip it again. A use refused by the checks above costs nothing.
        chipStaffDurability(user, staffStack, 3)

        when (ability) {
            // Beam, claw and shield abilities are all dispatched by the beam handler
            ABILITY_BEAM, ABILITY_CLAW, ABILITY_SHIELD -> return handleBeamAbility(staffStack, world as class_3218, user, hand)
            ABILITY_PROJECTILE -> {
                user.method_6019(hand)
                return class_1271.method_22428(staffStack)
            }
            ABILITY_BLOCK_PAINT -> {
                val paintMode = getPlacementMode(user.method_5667())
                return when (paintMode) {
                    PlacementMode.SINGLE_BLOCK -> {
                        // Clearing the last painted position makes this click always paint, even
                        // on the block painted last.
                        lastPaintPos.remove(user.method_5667())
                        paintSingleBlock(world as class_3218, user, true)
                        user.method_6019(hand)
                        class_1271.method_22428(staffStack)
                    }
                    PlacementMode.FILL -> {
                        val serverWorld = world as class_3218
                        val targetPos = getLookTargetBlock(serverWorld, user)
                        val result = fillSecondPos(serverWorld, user, targetPos)
                        // Only a successful second fill position counts as success; anything else
                        // passes so the click can fall through.
                        if (result == class_1269.field_5812) class_1271.method_22427(staffStack) else class_1271.method_22430(staffStack)
                    }
                    PlacementMode.ATTACK_TRACKER -> handleAttackTrackerStart(staffStack, world as class_3218, user, hand)
                    PlacementMode.BLOCK_TRACKER -> {
                        val blockTrackerMode = getBlockTrackerMode(user.method_5667())
                        // While the paint modifier is held, the Shaper click only cycles the shape
                        // and never activates the tracker.
                        if (blockTrackerMode == BlockTrackerMode.SHAPER && isPaintModifierHeld(user.method_5667())) {
                            val next = cycleShaperShape(user.method_5667())
                            user.method_7353(class_2561.method_43470("§7[§dShaper§7] Shape: §f${next.displayName}"), true)
                            world.method_8396(null, user.method_24515(), ModSounds.BEAM_START, class_3419.field_15248, 0.5F, 1.4F)
                            return class_1271.method_22427(staffStack)
                        }
                        if (blockTrackerMode == BlockTrackerMode.DEFENSE_WALL) {
                            val existing = defenseWallTrackers[user.method_5667()]
                            if (existing != null && !defenseWallReleased.contains(user.method_5667())) {
                                // Wall still held: clear its footprint and push target
                                defenseWallReleased.remove(user.method_5667())
                                defenseWallFootprints.remove(user.method_5667())
                                defenseWallPushTarget.remove(user.method_5667())
                            } else {
                                // Otherwise reset the wall's placement state
                                defenseWallReleased.remove(user.method_5667())
                                defenseWallPush.remove(user.method_5667())
                                defenseWallPushTarget.remove(user.method_5667())
                                defenseWallFootprints.remove(user.method_5667())
                                defenseWallFeetAnchor.remove(user.method_5667())
                            }
                        }
                        // FLOOR_MAKER returns consume without starting the use action or
                        // announcing activation.
                        if (blockTrackerMode != BlockTrackerMode.FLOOR_MAKER) {
                            user.method_6019(hand)
                            // The mode is read again instead of reusing blockTrackerMode, so the
                            // label reflects the stored mode at this point.
                            val modeLabel = when (getBlockTrackerMode(user.method_5667())) {
                                BlockTrackerMode.SHAPER -> "§dShaper §7(§f${getShaperShape(user.method_5667()).displayName}§7)"
                                else -> "§e${getBlockTrackerMode(user.method_5667()).displayName.string}"
                            }
                            user.method_7353(class_2561.method_43470("§7[§eBlock Tracker§7] $modeLabel §aActivated"), true)
                        }
                        class_1271.method_22428(staffStack)
                    }
                    PlacementMode.SURFACE_MOVE -> {
                        // Surface Move mode: right-click toggles surface selection
                        val serverWorld = world as class_3218
                        if (hasSurfaceSelection(user.method_5667())) {
                            releaseSurface(user, serverWorld)
                        } else {
                            selectSurface(user, serverWorld)
                        }
                        class_1271.method_22427(staffStack)
                    }
                }
            }
        }

        return class_1271.method_22430(staffStack)
    }

    private fun handleBeamAbility(
        staffStack: class_1799,
        world: class_3218,
        user: class_3222,
        hand: class_1268
    ): class_1271<class_1799> {
        val playerUUID = user.method_5667()
        val comp = staffStack.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(ABILITY_BEAM))
        val ability = comp.selectedAbility

        if (ability == ABILITY_CLAW) {
            // While a controlled entity is active, further claw clicks are swallowed as success
            // without starting anything new.
            if (isControlModeActive(playerUUID)) return class_1271.method_22427(staffStack)
            return if (isAdvancedControlEnabled(playerUUID)) {
                handleControlledEntityStart(staffStack, world, user, hand)
                // Note: use() already chips durability before calling this
            } else {
                launchProjectile(user, true)
                user.method_6019(hand)
                class_1271.method_22428(staffStack)
            }
        }

        if (ability == ABILITY_SHIELD) {
            return handleShieldToggle(user)
            // Note: durability chip already handled by use() before reaching here
        }

        // A click while already holding an entity always releases it, whatever the cooldown.
        // Grabbing and releasing both use this one right-click.
        if (heldEntities.containsKey(playerUUID)) {
            // containsKey was just checked, so the fallback only fires if the map holds no value
            // for this key; it then passes without releasing.
            val entityUUID = heldEntities[playerUUID] ?: return class_1271.method_22431(staffStack)
            // The billboard grab is released before releaseEntity drops the held-entity mapping;
            // if the entity is no longer found in the world, only the player-side state is
            // cleared.
            findEntityByUUID(world, entityUUID)?.let { billboardHandler.releaseGrab(it) }
            user.method_6075()
            releaseEntity(playerUUID, world)
            toggleBound.remove(playerUUID)
            lastBeamDistances.remove(playerUUID)
            lastBeamHeights.remove(playerUUID)
            lastBeamPlayerPos.remove(playerUUID)
            lastBeamMoveSpeed.remove(playerUUID)
            world.method_8396(null, user.method_24515(), ModSounds.BEAM_END, class_3419.field_15248, 1.0F, 0.8F)
            user.method_7353(class_2561.method_43470("§7[§bBeam§7] Released entity"), true)
            return class_1271.method_22427(staffStack)
        }

        val now = world.method_8510()
        // A player with no cooldown entry falls back to 0, so any world time passes the check.
        if (now < (beamGrabCooldown[playerUUID] ?: 0L)) {
            return class_1271.method_22431(staffStack)
        }

        val targetEntity = findEntityInBeam(world, user)
        if (targetEntity != null) {
            val mode = getBeamMode(playerUUID)
            heldEntities[playerUUID] = targetEntity.method_5667()
            beamGrabStartTick[playerUUID] = world.method_8510()

            // Without pulling, keep the grab distance fixed at the clicked distance (2 to 15 blocks)
            if (!CommandBlockConfig.beamGrabPullsToYou) {
                val tip = getStaffTipPosition(user)
                val clickedDist = tip.method_1022(targetEntity.method_19538()).coerceIn(2.0, 15.0)
                beamDistances[playerUUID] = clickedDist
            }

            broadcastBeamState(world, playerUUID, targetEntity.method_5628())
            billboardHandler.startGrab(user, world, targetEntity, mode)
            world.method_8396(null, user.method_24515(), ModSounds.BEAM_START, class_3419.field_15248, 1.0F, 0.9F + (Math.random() * 0.2F).toFloat())
            user.method_7353(class_2561.method_43470("§7[§bBeam§7] Grabbed: §f${targetEntity.method_5477().string}"), true)

            val item = StaffUtil.getItemInStaff(staffStack)
            // The non-null assertion assumes the staff carries an item; a staff with none throws
            // here, after the grab state above has already been recorded.
            StatUtil.incrementStaffItemUseStat(user, item!!)

            // In BOUND mode the grab is recorded in toggleBound and the result is a success.
            // Otherwise the result is consume, so the grab follows the held use action.
            return if (mode == BeamMode.BOUND) {
                toggleBound.add(playerUUID)
                user.method_6019(hand)
                class_1271.method_22427(staffStack)
            } else {
                user.method_6019(hand)
                class_1271.method_22428(staffStack)
            }
        }

        return class_1271.method_22431(staffStack)
    }

}
