package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import net.minecraft.class_1268
import net.minecraft.class_1309
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1937
import net.minecraft.class_239
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3959
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StaffUtil
import opekope2.avm_staff.util.StatUtil
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.util.BlockTrackerMode
import draberio.avm_staff.util.ShaperShape
import kotlin.ranges.coerceIn

class CommandBlockHandler : StaffHandler() {
    private val heldEntities = mutableMapOf<UUID, UUID>()
    private val thrownEntities = mutableMapOf<UUID, Pair<Double, Long>>()  // speed, throw tick
    private val toggleBound = mutableSetOf<UUID>()  // players bound to a grab until the staff is put away
    private val trackedProjectiles = mutableSetOf<UUID>()
    // Bind-toggle tuning: downward drop of the held entity below the staff tip.
    private val BOUND_TIP_DROP: Double

    fun toggleBoundBeamInternal(player: class_3222) {
        val world = player.method_37908() as? class_3218 ?: return
        val playerUUID = player.method_5667()
        if (heldEntities.containsKey(playerUUID)) {
            // The grab billboard is released first, while the held entity's UUID is still in the
            // map; releaseEntity may then remove that mapping.
            heldEntities[playerUUID]?.let { billboardHandler.releaseGrab(findEntityByUUID(world, it) ?: return@let) }
            // This stops the item use, so the later stop-using callback runs for a player who is
            // no longer bound.
            player.method_6075()
            releaseEntity(playerUUID, world)
            toggleBound.remove(playerUUID)
            lastBeamDistances.remove(playerUUID)
            lastBeamHeights.remove(playerUUID)
            lastBeamPlayerPos.remove(playerUUID)
            lastBeamMoveSpeed.remove(playerUUID)
            world.method_8396(null, player.method_24515(), ModSounds.BEAM_END, class_3419.field_15248, 1.0f, 0.8f)
            player.method_7353(class_2561.method_43470("§7[§bBeam§7] Released entity"), true)
        } else {
            val target = findEntityInBeam(world, player) ?: return
            // The target is recorded before the broadcast and billboard start so that both use the
            // same held-entity state.
            heldEntities[playerUUID] = target.method_5667()
            broadcastBeamState(world, playerUUID, target.method_5628())
            billboardHandler.startGrab(player, world, target, BeamMode.BOUND)
            toggleBound.add(playerUUID)
            // The main hand's use is started again so that the hold keeps running until released
            // through this toggle.
            player.method_6019(class_1268.field_5808)
            world.method_8396(null, player.method_24515(), ModSounds.BEAM_START, class_3419.field_15248, 1.0f, 1.0f)
            player.method_7353(class_2561.method_43470("§7[§bBeam§7] Grabbed: §f" + target.method_5477().string), true)
            StaffUtil.getItemInStaff(player.method_6047())?.let { StatUtil.incrementStaffItemUseStat(player, it) }
        }
    }

    fun releaseBeamGrab(player: class_3222, world: class_3218) {
        val playerUUID = player.method_5667()
        // This releases the grab no matter whether the player was toggle-bound.
        heldEntities[playerUUID]?.let { billboardHandler.releaseGrab(findEntityByUUID(world, it) ?: return@let) }
        player.method_6075()
        releaseEntity(playerUUID, world)
        toggleBound.remove(playerUUID)
    }

    fun tickToggleBeamsInternal(world: class_3218) {
        tickSurfaceHold(world)
        // --- Launched entities: detect landing and deal impact damage ---
        if (thrownEntities.isNotEmpty()) {
            val thrownIter = thrownEntities.iterator()
            while (thrownIter.hasNext()) {
                val (uuid, info) = thrownIter.next()
                val (speed, thrownAt) = info
                val ent = findEntityByUUID(world, uuid)
                // Entries whose entity is gone or dead are removed here through the iterator;
                // removing from the map directly while looping would throw.
                if (ent == null || !ent.method_5805()) { thrownIter.remove(); continue }
                // The two-tick grace stops an entity that was still on the ground or against a
                // wall at the moment of the throw from counting as landed at once.
                if ((ent.method_24828() || ent.field_5976 || ent.field_5992) && world.method_8510() - thrownAt >= 2) {
                    // Speed-scaled impact damage (faster throws hurt more when they land).
                    val dmg = (speed * 2.5).coerceIn(2.0, 20.0).toFloat()
                    ent.method_5643(world.method_48963().method_48828(), dmg)
                    world.method_8396(null, ent.method_24515(), class_3417.field_14840, class_3419.field_15248, 0.7f, 0.9f)
                    thrownIter.remove()
                } else if (world.method_8510() - thrownAt > 100) {
                    thrownIter.remove()
                }
            }
        }
        // ---- Drop any grab whose player no longer holds the staff on the beam ability ----
        heldEntities.keys.toList().forEach { uuid ->
            val sm = world.method_18470(uuid) as? class_3222 ?: return@forEach
            val stillBeam = StaffUtil.getItemInStaff(sm.method_6047()) == class_1802.field_8866 &&
                sm.method_6047().method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1)).selectedAbility == 1
            if (!stillBeam) {
                heldEntities[uuid]?.let { billboardHandler.releaseGrab(findEntityByUUID(world, it) ?: return@let) }
                sm.method_6075()
                releaseEntity(uuid, world)
                toggleBound.remove(uuid)
            }
        }
        // --- Sustain bound grabs: keep the held entity at the tip with a small drop ---
        if (toggleBound.isEmpty()) return
        // This iterates over a copy because entries are removed from toggleBound inside the loop.
        toggleBound.toList().forEach { uuid ->
            val targetUuid = heldEntities[uuid] ?: run { toggleBound.remove(uuid); return@forEach }
            val p = world.method_18470(uuid) as? class_3222 ?: return@forEach
            val ent = findEntityByUUID(world, targetUuid)
            if (ent == null || !ent.method_5805()) {
                releaseEntity(uuid, world)
                toggleBound.remove(uuid)
                p.method_6075()
            } else {
                // Grab requires the staff in either hand on the beam ability — drop + tell the player whenever that ends.
                val held = if (class_1802.field_8866 == StaffUtil.getItemInStaff(p.method_6047())) p.method_6047()
                           else if (class_1802.field_8866 == StaffUtil.getItemInStaff(p.method_6079())) p.method_6079() else null
                val ability = held?.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1))?.selectedAbility
                if (held != null && ability == 1) {
                    val tip = getStaffTipPosition(p)
                    // The entity is hung by its midpoint, with half its height subtracted and then
                    // the extra drop, so its body sits below the tip instead of around it.
                    val pPos = tip.method_1023(0.0, ent.method_17682() / 2.0 + BOUND_TIP_DROP, 0.0)
                    stickEntityToTip(ent, boundSafePosition(world, ent, pPos, p))
                    chokeHeldIfSneaking(world, p, ent)
                    // Periodic beam sync
                    if (world.method_8510() % 20L == 0L) {
                        broadcastBeamState(world, uuid, ent.method_5628())
                    }
                    return@forEach
                }
                // This path runs only when neither hand holds a staff on ability 1; the valid case
                // returned above.
                billboardHandler.releaseGrab(ent); p.method_6075()
                releaseEntity(uuid, world); toggleBound.remove(uuid)
                world.method_8396(null, p.method_24515(), ModSounds.BEAM_END, class_3419.field_15248, 1.0f, 0.8f)
                p.method_7353(class_2561.method_43470("§7[§bBeam§7] Released entity (staff put away)"), true)
            }
        }
        // This runs after the bound positions are set, so the billboards follow where the entities
        // are on this tick.
        billboardHandler.updateGrabs(world)
    }

    private fun handleElectrifyTick(world: class_3218, user: class_3222) {
        val range = 6.0
        val eyePos = user.method_5836(1.0f)
        val lookVec = user.method_5828(1.0f)
        val endPos = eyePos.method_1019(lookVec.method_1021(range))
        val blockHit = world.method_17742(class_3959(eyePos, endPos, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, user))
        val staffTip = getStaffTipPositionStatic(user)
        val entityHit = findEntityInElectrifyBeam(world, user, eyePos, endPos)

        if (entityHit != null) {
            val targetPos = entityHit.method_19538().method_1031(0.0, entityHit.method_17682() / 2.0, 0.0)
            spawnElectricBeam(world, staffTip, targetPos)

            // The electrify step and its burst of particles run only the first time; later ticks
            // only redraw the beam and billboard.
            if (!isEntityElectrified(entityHit.method_5667())) {
                electrifyEntity(entityHit.method_5667())
                entityHit.method_5780("avm_cb_electrified")
                world.method_14199(class_2398.field_29644, targetPos.field_1352, targetPos.field_1351, targetPos.field_1350, 20, 0.3, 0.3, 0.3, 0.1)
            }

            // The sound plays only on every fifth tick so it does not repeat on every tick of a
            // held beam.
            if (world.method_8510() % 5 == 0L) {
                world.method_8396(null, entityHit.method_24515(), class_3417.field_14940, class_3419.field_15248, 0.5f, 1.5f)
            }

            // The entity is named by its display name in this command text, so names with spaces
            // appear just as they are.
            val command = electrifyText("data merge entity ${entityHit.method_5477().string} {Electrified:1b}")
            val billboardPos = entityHit.method_19538().method_1031(0.0, entityHit.method_17682() + 0.5, 0.0)
            updateElectrifyBillboard(world, user.method_5667(), billboardPos, command)
            return
        }

        // Entities take priority: a block is only handled when the ray hit no entity and it
        // stopped on a block face.
        if (blockHit.method_17783() != class_239.class_240.field_1332) return
        val blockPos = blockHit.method_17777()
        val blockState = world.method_8320(blockPos)
        if (blockState.method_26215()) return

        val blockCenterPos = class_243.method_24953(blockPos)
        spawnElectricBeam(world, staffTip, blockCenterPos)
        val command = electrifyText("data merge block ${blockPos.method_10263()} ${blockPos.method_10264()} ${blockPos.method_10260()} {Electrified:1b}")
        updateElectrifyBillboard(world, user.method_5667(), blockCenterPos, command)

        if (!isBlockElectrified(blockPos)) {
            electrifyBlock(blockPos, world)
            if (world.method_8510() % 5 == 0L) {
                world.method_8396(null, blockPos, class_3417.field_19199, class_3419.field_15245, 0.3f, 1.5f)
            }
        }

        // Every electrified block gets particles each tick, not only the one being aimed at; the
        // extra spark particles show on every third tick.
        for ((electPin, _) in electrifiedBlocks) {
            world.method_14199(class_2398.field_29644, electPin.method_10263() + 0.5, electPin.method_10264() + 0.5, electPin.method_10260() + 0.5, 2, 0.3, 0.3, 0.3, 0.05)
            if (world.method_8510() % 3 == 0L) {
                world.method_14199(class_2398.field_11207, electPin.method_10263() + 0.5, electPin.method_10264() + 0.5, electPin.method_10260() + 0.5, 1, 0.2, 0.2, 0.2, 0.02)
            }
        }
    }

    override fun onStoppedUsing(
        staffStack: class_1799,
        world: class_1937,
        user: class_1309,
        remainingUseTicks: Int
    ) {
        if (world.field_9236) return
        if (user !is class_3222) return
        val serverWorld = world as class_3218

        // Toggle-bound players keep their grab until they put the staff away
        // (handled by the per-tick check).
        if (!toggleBound.contains(user.method_5667())) {
            (heldEntities[user.method_5667()])?.let { billboardHandler.releaseGrab(findEntityByUUID(serverWorld, it) ?: return@let) }
            releaseEntity(user.method_5667(), serverWorld, true)
        }
        removeElectrifyBillboard(user.method_5667())
        lastBeamDistances.remove(user.method_5667())
        lastBeamHeights.remove(user.method_5667())
        lastBeamPlayerPos.remove(user.method_5667())
        lastBeamMoveSpeed.remove(user.method_5667())

        activeBlockTrackers.remove(user.method_5667())?.apply {
            // Blocks made in floor-maker mode stay in the world; in every other mode the tracked
            // blocks are removed.
            if (mode != BlockTrackerMode.FLOOR_MAKER) {
                blocks.forEach { removeScaledBlock(serverWorld, it, blockScale, blockType) }
            }
            billboardSystem.removeBillboard(billboardId)
            serverWorld.method_8396(null, user.method_24515(), ModSounds.BEAM_END, class_3419.field_15248, 0.8f, 0.8f)
            user.method_7353(class_2561.method_43470("§7[§eBlock Tracker§7] §cDeactivated"), true)
        }
        defenseWallTrackers[user.method_5667()]?.let { billboardSystem.removeBillboard(it.billboardId) }
        defenseWallFootprints.remove(user.method_5667())
        defenseWallPushTarget.remove(user.method_5667())
        // The player is marked as released rather than removed, so the defense wall can finish its
        // release later.
        defenseWallReleased.add(user.method_5667())
        if (shaperBuilds.remove(user.method_5667()) != null) {
            if (getShaperShape(user.method_5667()) == ShaperShape.STAIRS) {
                resetShaperStairSteps(user.method_5667())
            }
            serverWorld.method_8396(null, user.method_24515(), ModSounds.BEAM_END, class_3419.field_15248, 0.6f, 1.0f)
        }
        // This clears projectile tracking for every player, not only this user.
        trackedProjectiles.clear()

        controlledEntities.remove(user.method_5667())?.apply {
            serverWorld.method_14190(entityUUID)?.takeIf { it.method_5805() }?.let { entity ->
                entity.method_18799(user.method_5720().method_1021(1.5))
                entity.field_6037 = true
                entity.method_5875(false)

                serverWorld.method_8396(null, entity.method_24515(), class_3417.field_14702, class_3419.field_15248, 1.0f, 1.2f)
                user.method_7353(class_2561.method_43470("§7[§6Controlled§7] §aLaunched!"), true)
            }
            billboardSystem.removeBillboard(billboardId)
        }
    }
}
