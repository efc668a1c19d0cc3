package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import net.minecraft.class_1297
import net.minecraft.class_1309
import net.minecraft.class_1541
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_7923
import opekope2.avm_staff.api.staff.StaffHandler
import draberio.avm_staff.commandblock.StaffTree
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.internal.networking.s2c.play.ControlPoolTypesS2CPacket
import draberio.avm_staff.util.BlockTrackerMode

class CommandBlockHandler : StaffHandler() {

    private val trackedProjectiles: MutableSet<UUID> = mutableSetOf()

    data class BlockTrackerData(
        val blocks: List<class_2338>,
        val blockType: class_2248,
        val blockName: String,
        val blockScale: Double,
        val maxLength: Int,
        var billboardId: UUID,
        var mode: BlockTrackerMode,
        var floorHeight: Int = 0
    )

    companion object {
        private var instance: CommandBlockHandler? = null

        // Beam modes: HOLD (default) vs BOUND (Bound Beam)
        private val beamModes = mutableMapOf<UUID, BeamMode>()
        // A player with no entry is recorded as HOLD on first read, so the map grows with every
        // player that queries it.
        fun getBeamMode(playerUuid: UUID): BeamMode = beamModes.getOrPut(playerUuid) { BeamMode.HOLD }
        fun cycleBeamMode(playerUuid: UUID): BeamMode {
            // Only two modes exist, so cycling just flips between HOLD and BOUND.
            val next = if (getBeamMode(playerUuid) == BeamMode.HOLD) BeamMode.BOUND else BeamMode.HOLD
            beamModes[playerUuid] = next
            return next
        }

        fun tickToggleBeams(world: class_3218) {
            // Does nothing until an instance has been assigned.
            instance?.tickToggleBeamsInternal(world)
        }

        // Selected projectile type per player; absent means ARROW.
        private val selectedProjectileTypes = mutableMapOf<UUID, ProjectileType>()
        fun setSelectedProjectileType(playerUuid: UUID, type: ProjectileType) {
            selectedProjectileTypes[playerUuid] = type
        }

        fun getSelectedProjectileType(playerUuid: UUID): ProjectileType =
            selectedProjectileTypes[playerUuid] ?: ProjectileType.ARROW

        // Projectile Control state.
        private val controlModeActive = mutableSetOf<UUID>()
        private val controlSelectionIndex = mutableMapOf<UUID, Int>()

        /**
         * Last pool availability bitmask sent to the owner's client. Dropped when control
         * mode ends, and the client is then told that no pool is available.
         */
        private val lastControlPoolMask = mutableMapOf<UUID, Int>()
        private val loadedControlled = mutableMapOf<UUID, UUID>()
        private val controlBillboards = mutableMapOf<UUID, UUID>()
        private val controlCmdText = mutableMapOf<UUID, String>()
        private val controlledEntities = mutableMapOf<UUID, ControlledEntityData>()
        private val billboardSystem = GenericBillboardSystem()

        private val activeBlockTrackers: MutableMap<UUID, BlockTrackerData> = mutableMapOf()
        private val defenseWallTrackers: MutableMap<UUID, BlockTrackerData> = mutableMapOf()
        private val lastWallCentre: MutableMap<UUID, class_2338> = mutableMapOf()

        /** Per-player footprint of the defense wall. */
        private val defenseWallFootprints: MutableMap<UUID, List<class_2338>> = mutableMapOf()
        private val defenseWallPush: MutableMap<UUID, Double> = mutableMapOf()
        private val defenseWallPushTarget: MutableMap<UUID, Double> = mutableMapOf()
        private val defenseWallReleased: MutableSet<UUID> = mutableSetOf()

        fun isControlModeActive(playerUuid: UUID): Boolean = controlModeActive.contains(playerUuid)

        fun setControlModeActive(player: class_3222, active: Boolean) {
            if (active) {
                controlModeActive.add(player.method_5667())
            } else {
                (player.method_37908() as? class_3218)?.let { deactivateControlMode(player, it) }
            }
        }

        private fun deactivateControlMode(player: class_3222, world: class_3218) {
            controlModeActive.remove(player.method_5667())
            loadedControlled.remove(player.method_5667())
            controlCmdText.remove(player.method_5667())
            controlBillboards.remove(player.method_5667())?.let { billboardSystem.removeBillboard(it) }
            // The reset packet is sent only if a mask had been recorded, so a client that never
            // got a mask is not told anything.
            if (lastControlPoolMask.remove(player.method_5667()) != null) {
                ControlPoolTypesS2CPacket(0).sendTo(player)
            }
            // Runs after the maps and billboard are cleared, so releasing the pool never sees
            // stale control state.
            releaseControlledPool(world, player)
        }

        fun getControlSelectionIndex(playerUuid: UUID): Int = controlSelectionIndex[playerUuid] ?: 0

        fun setControlSelectionIndex(playerUuid: UUID, index: Int) {
            controlSelectionIndex[playerUuid] = index
        }

        fun toggleBoundBeam(player: class_3222) {
            // Both the ability switch and the "beam.bound" tree entry must allow it; otherwise the
            // call is silently ignored.
            if (!isAbilityDisabled(1) && !StaffTree.isDisabled("beam.bound")) {
                instance?.toggleBoundBeamInternal(player)
            }
        }

        // Entity filters: living targets other than the player / user.
        @JvmStatic private fun tickDefenseWallProtectionPredicate(player: class_3222, entity: class_1309) =
            entity.method_5805() && entity.method_5667() != player.method_5667()

        // Spectators and dead entities are excluded along with the user.
        @JvmStatic private fun findEntityInBeamPredicate(user: class_3222, entity: class_1309) =
            entity != user && !entity.method_7325() && entity.method_5805()

        // Whether the entity's bounding box fits at the given position without colliding.
        @JvmStatic private fun boundSafePositionFits(world: class_3218, entity: class_1309, p: class_243) =
            world.method_8587(entity, entity.method_5864().method_58629(p.field_1352, p.field_1351, p.field_1350))
    }

    private fun handleControlledEntityTick(world: class_3218, user: class_3222) {
        val data = controlledEntities[user.method_5667()] ?: return
        val entity = world.method_14190(data.entityUUID)
        if (entity != null && entity.method_5805()) {
            val lookVec = user.method_5720()
            // The entity is held 3 blocks out along the look direction from the eye position, and
            // its velocity is zeroed each tick so it does not drift.
            val targetPos = user.method_33571().method_1019(lookVec.method_1021(3.0))
            entity.method_33574(targetPos)
            entity.method_18799(class_243.field_1353)
            // Forces a velocity update to clients after the position and velocity were set.
            entity.field_6037 = true
            val staffTip = getStaffTipPositionStatic(user)
            spawnBeamParticles(world, staffTip, entity.method_19538())
            val matched = matchedType(entity)
            // Refresh the /summon label above the entity every 5 ticks
            if (world.method_8510() % 5L == 0L) {
                billboardSystem.removeBillboard(data.billboardId)
                val summonName = class_7923.field_41177.method_10221(entity.method_5864()).method_12832()
                val noGravityNbt = "\u00a77{\u00a7eNoGravity\u00a77:\u00a7a1b\u00a77,\u00a7eTags\u00a77:[\u00a7acontrolled\u00a77]}"
                val fuseNbt = "\u00a77{\u00a7eFuse\u00a77:\u00a7a100\u00a77,\u00a7eTags\u00a77:[\u00a7acontrolled\u00a77]}"
                // A tnt-like entity shows a Fuse tag, anything else shows NoGravity; both carry
                // the controlled tag.
                val nbt = if (entity is class_1541) fuseNbt else noGravityNbt
                val commandText = "\u00a7bsummon \u00a7e" + summonName + " \u00a76^^^2 " + nbt
                data.billboardId = billboardSystem.createBillboard(
                    world, entity.method_19538().method_1031(0.0, 1.0, 0.0), commandText
                )
            }
            // Particle by matched projectile type
            val particleType = when (matched?.ordinal) {
                null -> class_2398.field_11215
                0 -> class_2398.field_11205
                1 -> class_2398.field_11240
                2 -> class_2398.field_11251
                else -> class_2398.field_11246
            }
            world.method_14199(
                particleType, entity.method_23317(), entity.method_23318(), entity.method_23321(),
                3, 0.1, 0.1, 0.1, 0.02
            )
            return
        }
        // Reached only when the entity is gone or dead; its label is removed and the control entry
        // dropped, so later ticks return early.
        billboardSystem.removeBillboard(data.billboardId)
        controlledEntities.remove(user.method_5667())
    }

    // Particle line from start to end, with a jittered spark every fourth step.
    private fun spawnElectricBeam(world: class_3218, start: class_243, end: class_243) {
        val distance = start.method_1022(end)
        val direction = end.method_1020(start).method_1029()
        // Five particles per block of distance, for example 2.4 blocks gives 12. Under 0.2 blocks
        // the count is 0 and only the end burst is drawn.
        val particleCount = (distance * 5).toInt()
        for (i in 0 until particleCount) {
            // Progress runs from 0 up to just below 1; the end point itself is covered by the
            // burst at the end.
            val progress = i.toDouble() / particleCount
            val particlePos = start.method_1019(direction.method_1021(distance * progress))
            world.method_14199(
                class_2398.field_29644, particlePos.field_1352, particlePos.field_1351, particlePos.field_1350,
                1, 0.02, 0.02, 0.02, 0.0
            )
            // Every fourth particle gets a second one offset by up to 0.075 on each axis.
            if (i % 4 == 0) {
                val randomOffset = class_243(
                    (Math.random() - 0.5) * 0.15,
                    (Math.random() - 0.5) * 0.15,
                    (Math.random() - 0.5) * 0.15
                )
                world.method_14199(
                    class_2398.field_29644,
                    particlePos.field_1352 + randomOffset.field_1352,
                    particlePos.field_1351 + randomOffset.field_1351,
                    particlePos.field_1350 + randomOffset.field_1350,
                    1, 0.0, 0.0, 0.0, 0.0
                )
            }
        }
        world.method_14199(
            class_2398.field_29644, end.field_1352, end.field_1351, end.field_1350,
            5, 0.15, 0.15, 0.15, 0.08
        )
    }

    override fun tick(staffStack: class_1799, world: class_1937, holder: class_1297, slot: Int, selected: Boolean) {
        if (world.field_9236) return
        if (holder !is class_3222) return
        // Trackers are only torn down once the staff stops being the selected item; control mode
        // and beams are not touched here.
        if (!selected && (activeBlockTrackers.containsKey(holder.method_5667())
                    || defenseWallTrackers.containsKey(holder.method_5667()))
        ) {
            // The client-side return above means the world here is always the server one, which
            // makes the cast hold.
            deactivateBlockTracker(holder, world as class_3218)
        }
    }

    private fun deactivateBlockTracker(player: class_3222, world: class_3218) {
        // A released wall keeps its blocks; only its tracking state is dropped.
        if (defenseWallReleased.contains(player.method_5667())) {
            defenseWallTrackers.remove(player.method_5667())?.let { billboardSystem.removeBillboard(it.billboardId) }
            defenseWallFootprints.remove(player.method_5667())
            defenseWallPush.remove(player.method_5667())
            defenseWallPushTarget.remove(player.method_5667())
            defenseWallReleased.remove(player.method_5667())
            lastWallCentre.remove(player.method_5667())
            return
        }
        // An unreleased wall is torn down: every recorded block is removed at its stored scale and
        // type, and its billboard goes with it.
        val wall = defenseWallTrackers.remove(player.method_5667())
        defenseWallFootprints.remove(player.method_5667())
        defenseWallPush.remove(player.method_5667())
        defenseWallPushTarget.remove(player.method_5667())
        defenseWallReleased.remove(player.method_5667())
        if (wall != null) {
            wall.blocks.forEach { pos -> removeScaledBlock(world, pos, wall.blockScale, wall.blockType) }
            billboardSystem.removeBillboard(wall.billboardId)
        }
        val tracker = activeBlockTrackers.remove(player.method_5667())
        if (tracker != null) {
            tracker.blocks.forEach { pos -> removeScaledBlock(world, pos, tracker.blockScale, tracker.blockType) }
            billboardSystem.removeBillboard(tracker.billboardId)
            world.method_8396(null, player.method_24515(), ModSounds.BEAM_END, class_3419.field_15248, 0.8f, 0.8f)
            player.method_7353(class_2561.method_43470("\u00a77[\u00a7eBlock Tracker\u00a77] \u00a7cDeactivated"), true)
        }
        // Runs on every unreleased deactivation, even when neither a wall nor a tracker was
        // present, so all tracked projectile ids are dropped at once.
        trackedProjectiles.clear()
    }
}
