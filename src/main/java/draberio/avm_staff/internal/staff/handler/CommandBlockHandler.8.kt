package draberio.avm_staff.internal.staff.handler

import dev.architectury.event.EventResult
import java.util.UUID
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1297
import net.minecraft.class_1308
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_238
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3959
import opekope2.avm_staff.api.staff.StaffHandler
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.content.ModParticles
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.internal.event_handler.ImmersiveBeamGrabHandler
import draberio.avm_staff.internal.networking.c2s.play.SelectTargetPlayerC2SPacket
import draberio.avm_staff.internal.networking.s2c.play.BeamStateS2CPacket

/**
 * Handler for the command block staff.
 */
class CommandBlockHandler : StaffHandler() {

    /** Maximum distance for the beam grab in blocks. */
    private val beamRange = 12.0

    /** Maps player UUID -> grabbed entity UUID. */
    private val heldEntities = mutableMapOf<UUID, UUID>()

    /** Last known world position of the grabbed entity. */
    private val lastHeldEntityPos = mutableMapOf<UUID, class_243>()

    /** Recent movement vector while held — used as throw direction on release. */
    private val heldEntitySwing = mutableMapOf<UUID, class_243>()

    private val beamGrabStartTick = mutableMapOf<UUID, Long>()
    private val MIN_THROW_HOLD_TICKS = 8L

    /** Short cooldown after a launch before the next grab. */
    private val beamGrabCooldown = mutableMapOf<UUID, Long>()

    /** Entities recently launched by the beam, with launch speed and tick. */
    private val thrownEntities = mutableMapOf<UUID, Pair<Double, Long>>()

    private val toggleBound = mutableSetOf<UUID>()

    // ===== Entity right-click =====

    override fun useOnEntity(
        staffStack: class_1799,
        world: class_1937,
        user: class_1309,
        target: class_1309,
        hand: class_1268
    ): class_1269 {
        // Responds to the main hand only, so a single click does not fire twice.
        if (hand == class_1268.field_5810) return class_1269.field_5811
        // All effects are server-side; the client side passes.
        if (world.field_9236) return class_1269.field_5811
        if (user !is class_3222) return class_1269.field_5811

        // While riding blocks abilities, entity clicks pass without effect.
        if (abilitiesBlockedByRiding(user.method_5667())) return class_1269.field_5811
        // With no stored selection the staff behaves as ability 1, which has no entity action
        // here.
        val abilityComp = staffStack.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1))
        val selectedAbility = abilityComp.selectedAbility
        if (isAbilityDisabled(selectedAbility)) return class_1269.field_5811

        // Electrify
        if (selectedAbility == 2) {
            val serverWorld = world as class_3218
            // Ability 2 toggles: electrified targets are restored, others become electrified.
            if (isEntityElectrified(target.method_5667())) {
                removeElectrifiedEntity(target.method_5667(), serverWorld)
                serverWorld.method_14199(
                    class_2398.field_11251,
                    target.method_19538().field_1352,
                    target.method_19538().field_1351 + target.method_17682() / 2.0,
                    target.method_19538().field_1350,
                    15, 0.3, 0.3, 0.3, 0.05
                )
                serverWorld.method_8396(
                    null,
                    target.method_24515(),
                    class_3417.field_15102,
                    class_3419.field_15248,
                    0.5f,
                    1.2f
                )
                user.method_7353(class_2561.method_43470("§7[§eElectrify§7] Entity un-electrified"), true)
            } else {
                electrifyEntity(target.method_5667())
                // The tag marks the entity as electrified in world data alongside the in-memory
                // set.
                target.method_5780("avm_cb_electrified")
                // Players are not made silent or given disabled AI; other living entities are
                // silenced, and mobs also lose their AI.
                if (target !is class_1657) {
                    target.method_5875(true)
                    if (target is class_1308) target.method_5977(true)
                }

                val targetPos = target.method_19538()
                    .method_1031(0.0, target.method_17682() / 2.0, 0.0)
                val shootPos = getStaffTipPositionStatic(user)
                spawnElectricBeam(serverWorld, shootPos, targetPos)

                serverWorld.method_14199(
                    class_2398.field_29644,
                    targetPos.field_1352,
                    targetPos.field_1351,
                    targetPos.field_1350,
                    20, 0.3, 0.3, 0.3, 0.1
                )
                serverWorld.method_8396(
                    null,
                    target.method_24515(),
                    class_3417.field_14940,
                    class_3419.field_15248,
                    0.5f,
                    1.5f
                )

                // Billboard lasts billboardSeconds at 20 ticks per second, never under one second;
                // 0.5 s would still show for 20 ticks.
                val durationTicks = (CommandBlockConfig.billboardSeconds * 20).toLong().coerceAtLeast(20L)
                billboardSystem.createTimedBillboard(
                    serverWorld,
                    target,
                    electrifyText("data merge entity ${target.method_5477().string} {Electrified:1b}"),
                    durationTicks
                )
                user.method_7353(class_2561.method_43470("§7[§eElectrify§7] Entity electrified"), true)
            }
            return class_1269.field_5812
        }

        // Select target player
        if (selectedAbility == 6) {
            // Ability 6 stores the clicked entity as this player's command target.
            SelectTargetPlayerC2SPacket.setSelectedTarget(user.method_5667(), target.method_5667())
            user.method_7353(
                class_2561.method_43470("§7[§6Commands§7] §bSelected: §f" + target.method_5477().string),
                true
            )
            return class_1269.field_5812
        }

        return class_1269.field_5811
    }

    /**
     * Replays the electrify beam and billboard without changing state or playing sound.
     */
    fun applyEntityElectrifyVisuals(player: class_3222, target: class_1309) {
        val world = player.method_51469()
        val targetPos = target.method_19538()
            .method_1031(0.0, target.method_17682() / 2.0, 0.0)
        val shootPos = getStaffTipPositionStatic(player)
        spawnElectricBeam(world, shootPos, targetPos)

        val durationTicks = (CommandBlockConfig.billboardSeconds * 20).toLong().coerceAtLeast(20L)
        billboardSystem.createTimedBillboard(
            world,
            target,
            electrifyText("data merge entity ${target.method_5477().string} {Electrified:1b}"),
            durationTicks
        )
    }

    // ===== Attack handler =====

    override fun attackEntity(
        staffStack: class_1799,
        world: class_1937,
        attacker: class_1309,
        target: class_1297,
        hand: class_1268
    ): EventResult {
        return EventResult.pass()
    }

    // ===== Beam grab =====

    private fun findEntityInBeam(world: class_3218, user: class_3222): class_1309? {
        val startPos = user.method_5836(1.0f)
        val lookVec = user.method_5720()
        val endPos = startPos.method_1019(lookVec.method_1021(beamRange))
        val blockHit = world.method_17742(
            class_3959(startPos, endPos, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, user)
        )
        val actualEnd = blockHit.method_17784()
        // If the ray hits a block at the eye position, actualEnd equals startPos and normalizing a
        // zero vector gives zero, so every projection is 0 and only entities within 2 blocks of
        // the eye can match.
        val beamDir = actualEnd.method_1020(startPos).method_1029()
        val beamLen = startPos.method_1022(actualEnd)
        val searchBox = class_238(startPos, actualEnd).method_1014(1.5)

        var best: class_1309? = null
        var bestDist = Double.MAX_VALUE
        // Keeps the living entity whose center projects onto the beam segment within 2 blocks of
        // the line and nearest the start. The search box is padded by 1.5 so bodies just off the
        // line's bounding box are still scanned.
        for (e in world.method_8390(class_1309::class.java, searchBox) { it !== user }) {
            val center = e.method_19538().method_1031(0.0, e.method_17682() / 2.0, 0.0)
            val proj = center.method_1020(startPos).method_1026(beamDir)
            // Entities behind the eye (negative projection) or past the first block hit are
            // ignored, so the beam cannot grab through walls.
            if (proj in 0.0..beamLen) {
                val closest = startPos.method_1019(beamDir.method_1021(proj))
                if (center.method_1022(closest) < 2.0 && proj < bestDist) {
                    bestDist = proj; best = e
                }
            }
        }
        return best
    }

    private fun findEntityByUUID(world: class_3218, uuid: UUID): class_1309? =
        world.method_14190(uuid) as? class_1309

    /**
     * Pin an entity to the staff tip with no velocity.
     */
    private fun stickEntityToTip(entity: class_1309, targetPos: class_243) {
        entity.field_6017 = 0f
        entity.method_18799(class_243.field_1353)
        entity.field_6037 = true
        entity.method_5859(targetPos.field_1352, targetPos.field_1351, targetPos.field_1350)
    }

    /**
     * Returns [desired] if the entity fits there; otherwise steps from [desired] toward the player's
     * eyes until a fitting spot is found, falling back to the entity's current position.
     */
    private fun boundSafePosition(world: class_3218, entity: class_1309, desired: class_243, player: class_3222): class_243 {
        // Tests the entity's current bounding box shifted by the offset from its position to p, so
        // the check uses the entity's real size.
        fun fits(p: class_243): Boolean =
            world.method_8587(entity, entity.method_5829().method_997(p.method_1020(entity.method_19538())))

        if (fits(desired)) return desired
        val toPlayer = player.method_33571().method_1020(desired)
        val dist = toPlayer.method_1033()
        // Desired point is effectively at the eyes, so there is no direction to step in; stay
        // where the entity already is.
        if (dist < 0.0001) return entity.method_19538()
        val dir = toPlayer.method_1021(1.0 / dist)
        // Walks in 0.2-block steps toward the eyes. For a 3-block gap that is at most 15 collision
        // checks before falling back to the current position.
        var d = 0.2
        while (d <= dist) {
            val p = desired.method_1019(dir.method_1021(d))
            if (fits(p)) return p
            d += 0.2
        }
        return entity.method_19538()
    }

    /**
     * While the player is choking the held entity, deal 1 damage every 10 ticks
     * and spawn particles near its head.
     */
    private fun chokeHeldIfSneaking(world: class_3218, player: class_3222, held: class_1309) {
        if (!isChokingHeld(player.method_5667())) return
        // Runs on every tenth game tick only, so a 20-tick second deals 2 damage.
        if (world.method_8510() % 10L != 0L) return
        // Clearing the hurt-cooldown counter lets the 1 damage land even if the entity was hit
        // moments ago.
        held.field_6008 = 0
        held.method_5643(world.method_48963().method_48831(), 1f)
        val cx = held.method_23317()
        val cy = held.method_23318() + held.method_17682() * 0.72
        val cz = held.method_23321()
        world.method_14199(class_2398.field_11251, cx, cy, cz, 6, 0.14, 0.12, 0.14, 0.01)
        world.method_14199(class_2398.field_11231, cx, cy + 0.2, cz, 1, 0.1, 0.1, 0.1, 0.0)
    }

    private fun moveEntityToPosition(entity: class_1309, targetPos: class_243) {
        val currentPos = entity.method_19538()
        val distance = currentPos.method_1022(targetPos)
        // Speed is 30% of the remaining distance per tick, so a target 4 blocks away gets 1.2
        // blocks/tick and it slows as it closes in; within 0.5 blocks it is held still.
        if (distance > 0.5) {
            val direction = targetPos.method_1020(currentPos).method_1029()
            val moveStrength = 0.3
            val velocity = direction.method_1021(distance * moveStrength)
            entity.method_18799(velocity)
            entity.field_6037 = true
        } else {
            entity.method_18799(class_243.field_1353)
            entity.field_6037 = true
        }
        entity.field_6017 = 0f
        // Counteract gravity
        entity.method_5762(0.0, 0.04, 0.0)
    }

    private fun broadcastBeamState(world: class_3218, playerUUID: UUID, targetId: Int) {
        // A missing color is sent as -1.
        val colorId = beamColors[playerUUID] ?: -1
        BeamStateS2CPacket(playerUUID, targetId, colorId).broadcast(world.method_8503())
    }

    // ===== Launch held entity =====

    /** Launches the entity held by the player's beam along their look direction. */
    fun launchHeldEntityInternal(player: class_3222) {
        val world = player.method_51469()
        val playerUUID = player.method_5667()
        // Players in toggleBound cannot launch; their held entity stays attached.
        if (playerUUID in toggleBound) return
        val targetUUID = heldEntities[playerUUID] ?: return
        val entity = findEntityByUUID(world, targetUUID) ?: return

        val strength = CommandBlockConfig.beamLaunchPower

        // Clean up grab state before launching
        heldEntities.remove(playerUUID)
        heldEntitySwing.remove(playerUUID)
        lastHeldEntityPos.remove(playerUUID)
        // Short cooldown before the next grab
        beamGrabCooldown[playerUUID] = world.method_8510() + 12
        billboardHandler.releaseGrab(entity)
        broadcastBeamState(world, playerUUID, -1)
        // Swings the player's arm as visible feedback for the throw.
        player.method_6075()

        // Launch
        entity.method_18799(player.method_5720().method_1021(strength))
        entity.field_6037 = true
        entity.field_6017 = 0f
        // Track the launched entity
        thrownEntities[targetUUID] = strength.coerceAtLeast(1.2) to world.method_8510()

        world.method_8396(null, player.method_24515(), ModSounds.BEAM_END, class_3419.field_15248, 1.0f, 1.3f)
    }

    private fun releaseEntity(playerUUID: UUID, world: class_3218, throwIt: Boolean = false) {
        val heldUUID = heldEntities.remove(playerUUID) ?: return
        broadcastBeamState(world, playerUUID, -1)
        val swing = heldEntitySwing.remove(playerUUID)
        lastHeldEntityPos.remove(playerUUID)
        // With no recorded start tick the duration is the whole world time, which passes the
        // minimum-hold check.
        val dur = world.method_8510() - (beamGrabStartTick.remove(playerUUID) ?: 0L)
        // A throw needs the caller's request, at least MIN_THROW_HOLD_TICKS (8) of holding, and
        // the config flag; otherwise the entity is dropped with zero velocity.
        val canThrow = throwIt && dur >= MIN_THROW_HOLD_TICKS && CommandBlockConfig.beamHoldReleaseThrow
        // State is cleared and the beam-off state broadcast even when the held entity is no longer
        // found.
        val entity = findEntityByUUID(world, heldUUID) ?: return
        billboardHandler.releaseGrab(entity)
        if (canThrow) {
            val maxT = 8.0
            var v = swing ?: class_243.field_1353
            world.method_18470(playerUUID)?.let { p ->
                val look = p.method_5720()
                val along = v.method_1026(look)
                // Removes only the forward component of the swing along the look direction;
                // sideways and backward motion remain, so a release cannot fling the entity
                // forward this way.
                if (along > 0) v = v.method_1020(look.method_1021(along))
            }
            val s = v.method_1033()
            // Caps throw speed at 8 by rescaling, e.g. a swing of length 10 becomes 0.8 of itself.
            if (s > maxT) v = v.method_1021(maxT / s)
            entity.method_18799(v)
            entity.field_6017 = 0f
            // Only throws faster than 0.1 are tracked as thrown, with the same 1.2 minimum speed.
            if (s > 0.1) thrownEntities[heldUUID] = s.coerceAtLeast(1.2) to world.method_8510()
        } else {
            entity.method_18799(class_243.field_1353)
        }
        entity.field_6037 = true
    }

    // ===== Helper Methods =====

    private fun placeScaledBlock(world: class_3218, pos: class_2338, scale: Double, blockType: class_2248) {
        if (scale > 1.0) {
            // Cube half-width from scale: 3.0 gives radius 1 (3x3x3), 2.0 also gives radius 1, 1.5
            // gives radius 0 (one block).
            val radius = (scale / 2.0).toInt()
            for (x in -radius..radius) {
                for (y in -radius..radius) {
                    for (z in -radius..radius) {
                        val blockPos = pos.method_10069(x, y, z)
                        // Only replaceable positions are filled, so existing solid blocks are
                        // never overwritten.
                        if (world.method_8320(blockPos).method_45474()) world.method_8501(blockPos, blockType.method_9564())
                    }
                }
            }
        } else {
            if (world.method_8320(pos).method_45474()) world.method_8501(pos, blockType.method_9564())
        }
    }

    private fun removeScaledBlock(world: class_3218, pos: class_2338, scale: Double, blockType: class_2248) {
        if (scale > 1.0) {
            val radius = (scale / 2.0).toInt()
            for (x in -radius..radius) {
                for (y in -radius..radius) {
                    for (z in -radius..radius) {
                        val blockPos = pos.method_10069(x, y, z)
                        // Removes only blocks of the given type, leaving anything else in the cube
                        // untouched.
                        if (world.method_8320(blockPos).method_26204() == blockType) world.method_8650(blockPos, false)
                    }
                }
            }
        } else {
            if (world.method_8320(pos).method_26204() == blockType) world.method_8650(pos, false)
        }
    }

    private fun spawnBeamParticles(world: class_3218, start: class_243, end: class_243) {
        val distance = start.method_1022(end)
        // About 5 particles per block, minimum 5 steps. The loop is inclusive, so a 2-block beam
        // emits 11 dots including both ends.
        val steps = (distance * 5).toInt().coerceAtLeast(5)
        val direction = end.method_1020(start).method_1029()
        for (i in 0..steps) {
            val progress = i.toDouble() / steps
            val particlePos = start.method_1019(direction.method_1021(distance * progress))
            world.method_14199(ModParticles.BEAM_DOT, particlePos.field_1352, particlePos.field_1351, particlePos.field_1350, 1, 0.0, 0.0, 0.0, 0.0)
        }
    }

    companion object {
        /**
         * Shared by every handler instance, so grab visuals and colors are global across staffs.
         */
        private val billboardHandler = ImmersiveBeamGrabHandler()
        private val billboardSystem = GenericBillboardSystem()

        /** Beam color id per player. */
        private val beamColors = mutableMapOf<UUID, Int>()
    }
}
