package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import kotlin.math.cos
import kotlin.math.sin
import net.minecraft.class_1309
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2388
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import opekope2.avm_staff.api.staff.StaffHandler
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.ImmersiveBeamGrabHandler
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.util.BlockTrackerMode
import draberio.avm_staff.util.ShaperShape

class CommandBlockHandler : StaffHandler() {

    private val heldEntities = mutableMapOf<UUID, UUID>()
    private val lastHeldEntityPos = mutableMapOf<UUID, class_243>()
    private val heldEntitySwing = mutableMapOf<UUID, class_243>()
    private val toggleBound = mutableSetOf<UUID>()

    companion object {
        private val billboardHandler = ImmersiveBeamGrabHandler()
        private val shaperBuilds = mutableMapOf<UUID, ShaperBuild>()
    }

    private fun tickShaper(world: class_3218, player: class_3222) {
        // Sneaking drops the current build and tears blocks down instead
        if (player.method_5715()) {
            shaperBuilds.remove(player.method_5667())
            tickShaperDestroy(world, player)
            return
        }

        var b = shaperBuilds[player.method_5667()]
        if (b == null) {
            val block = getSelectedBlock(player.method_5667())?.method_7711()
            if (block == null) {
                player.method_7353(class_2561.method_43470(
                    "§7[§dShaper§7] §cNo block selected! Press V to choose."), true)
                // Using the item is stopped so the missing-block message is not repeated on every
                // tick of the held use.
                player.method_6075()
                return
            }
            val facing = player.method_5735()
            val base = player.method_24515()
            b = ShaperBuild(block, base, facing, lastGrowTick = world.method_8510())
            if (getShaperShape(player.method_5667()) == ShaperShape.WALL) {
                // Five columns across the view direction, two blocks ahead of the player
                val yawRad = Math.toRadians(player.method_36454().toDouble())
                val dirX = -sin(yawRad)
                val dirZ = cos(yawRad)
                val perpX = -dirZ
                val perpZ = dirX
                val cx = player.method_23317() + dirX * 2.0
                val cz = player.method_23321() + dirZ * 2.0
                val cy = player.method_24515().method_10264()
                val cols = mutableListOf<class_2338>()
                for (k in -2..2) {
                    val wx = Math.floor(cx + perpX * k).toInt()
                    val wz = Math.floor(cz + perpZ * k).toInt()
                    val top = class_2338(wx, cy, wz)
                    cols.add(groundBaseFor(world, top))
                }
                b.baseColumns = cols
            }
            shaperBuilds[player.method_5667()] = b
            world.method_8396(null, player.method_24515(), ModSounds.BEAM_START, class_3419.field_15248, 0.8f, 0.7f)
            player.method_7353(class_2561.method_43470(
                "§7[§dShaper§7] §eShaping §f${getShaperShape(player.method_5667()).displayName}§e…"), true)
        }

        when (getShaperShape(player.method_5667())) {
            ShaperShape.WALL -> tickShaperWall(world, player, b)
            ShaperShape.STAIRS -> tickShaperStairs(world, player, b)
            ShaperShape.PLATFORM -> tickShaperPlatform(world, player, b)
        }
    }

    private fun tickShaperDestroy(world: class_3218, player: class_3222) {
        // Breaking happens on one tick in three to slow down the 3x3x3 clearing.
        if (world.method_8510() % 3L != 0L) return
        val center = getLookTargetBlock(world, player)
        var broke = 0
        for (dx in -1..1) for (dy in -1..1) for (dz in -1..1) {
            val pos = center.method_10069(dx, dy, dz)
            val state = world.method_8320(pos)
            // Air is skipped. So are blocks with negative hardness, which are unbreakable.
            if (state.method_26215() || state.method_26214(world, pos) < 0f) continue
            world.method_22352(pos, false)
            broke++
        }
        if (broke > 0) {
            world.method_8396(null, center, class_3417.field_15026,
                class_3419.field_15245, 0.7f, 0.75f)
            world.method_14199(class_2398.field_11204, center.method_10263() + 0.5, center.method_10264() + 0.5,
                center.method_10260() + 0.5, 8, 0.5, 0.5, 0.5, 0.02)
        }
    }

    private fun tickShaperWall(world: class_3218, player: class_3222, b: ShaperBuild) {
        val cols = b.baseColumns ?: return
        if (b.growHeight >= 5) return
        // Walls grow one row per call, and only once at least 4 game ticks have passed since the
        // last row. The growHeight cap of 5 gives at most five rows.
        if (world.method_8510() - b.lastGrowTick < 4L) return
        b.lastGrowTick = world.method_8510()
        var placed = 0
        for (base in cols) {
            val pos = base.method_10086(b.growHeight)
            if (world.method_8320(pos).method_45474()) {
                world.method_8501(pos, b.blockType.method_9564())
                b.blocks.add(pos)
                placed++
                world.method_14199(class_2398.field_29644, pos.method_10263() + 0.5, pos.method_10264() + 0.5,
                    pos.method_10260() + 0.5, 3, 0.25, 0.25, 0.25, 0.0)
            }
        }
        // The height advances even when every cell in the row was occupied. A blocked row is
        // skipped, not retried, so the wall still ends at five rows.
        b.growHeight++
        if (placed > 0) {
            val st = b.blockType.method_9564().method_26231()
            world.method_8396(null, cols.first().method_10086(b.growHeight - 1),
                st.method_10598(), class_3419.field_15245,
                st.field_11540 * 0.6f, st.field_11539 * (0.8f + (b.growHeight - 1) * 0.06f))
        }
    }

    private fun tickShaperStairs(world: class_3218, player: class_3222, b: ShaperBuild) {
        // Pitch is negative when looking up. Looking straight up (-90) gives 1.0, which adds
        // round(1.0 * 8) = 8 steps. Looking level or down adds nothing.
        val lookUp = (-player.method_36455() / 90f).coerceIn(0f, 1f).let {
            Math.round(it * 8)
        }
        // The looked-up steps are added to the player's stored step count, and the total is
        // clamped to 0..32.
        val steps = (lookUp + getShaperStairSteps(player.method_5667())).coerceIn(0, 32)

        // The anchor, facing and yaw are captured once per build. Later turning or walking does
        // not move a staircase that has already started.
        if (b.stairAnchor == null) {
            b.stairAnchor = player.method_24515()
            b.stairFacing = player.method_5735()
            b.stairYaw = player.method_36454()
        }
        val anchor = b.stairAnchor!!
        val facing = b.stairYaw ?: player.method_36454()
        val yawRad = Math.toRadians(facing.toDouble())
        val fx = -sin(yawRad)
        val fz = cos(yawRad)
        val sx = -fz; val sz = fx
        val halfW = 1
        val staircase = !CommandBlockConfig.getFullStairs()

        val desired = mutableSetOf<class_2338>()
        for (k in 0 until steps) {
            val along = (k + 1).toDouble()
            val cx = anchor.method_10263() + 0.5 + fx * along
            val cz = anchor.method_10260() + 0.5 + fz * along
            // In staircase mode each step is a single layer raised k blocks. Otherwise every
            // column is filled from the anchor height up to k, so the stairs are solid underneath.
            var y = if (staircase) k else 0
            while (y <= k) {
                for (w in -halfW..halfW) {
                    val bx = Math.floor(cx + sx * w).toInt()
                    val bz = Math.floor(cz + sz * w).toInt()
                    desired.add(class_2338(bx, anchor.method_10264() + y, bz))
                }
                y++
            }
        }

        // Blocks placed earlier that fall outside the current shape are taken back. This lets the
        // stairs shrink when the player looks down again.
        val remove = b.stairPlaced.filter { it !in desired }
        for (pos in remove) {
            // Only cells still holding the build's block are cleared to air. Anything that
            // replaced it stays, but the position is forgotten either way.
            if (world.method_8320(pos).method_26204() == b.blockType) {
                world.method_8501(pos, class_2246.field_10124.method_9564())
            }
            b.stairPlaced.remove(pos)
            b.blocks.remove(pos)
        }
        if (remove.isNotEmpty()) {
            val st = b.blockType.method_9564().method_26231()
            world.method_8396(null, remove.first(), st.method_10595(),
                class_3419.field_15245, st.field_11540 * 0.6f, st.field_11539 * 0.9f)
            // Removal particles are capped at six positions so a large shrink does not flood the
            // world with particles.
            for (pos in remove.take(6)) {
                world.method_14199(class_2388(class_2398.field_11217, b.blockType.method_9564()),
                    pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, 4, 0.25, 0.25, 0.25, 0.02)
            }
        }

        // Removal runs before this check, so a step count of zero still clears every stair block
        // placed before.
        if (steps <= 0) return
        val toPlace = desired.filter { it !in b.stairPlaced }
        placeShaperBlocks(world, b, toPlace)
        // Only positions that actually hold the build's block afterwards are recorded. Cells that
        // were occupied and skipped by placeShaperBlocks are tried again on later ticks.
        b.stairPlaced.addAll(toPlace.filter { world.method_8320(it).method_26204() == b.blockType })
    }

    private fun tickShaperPlatform(world: class_3218, player: class_3222, b: ShaperBuild) {
        val facing = player.method_5735()
        val side = facing.method_10170()
        // The platform is one block below the player's feet. It spans rows 1..3 ahead and five
        // blocks wide, and it follows the player's current facing on every tick.
        val base = player.method_24515().method_10074()
        val depth = 3
        val halfW = 2
        val positions = ArrayList<class_2338>()
        for (f in 1..depth) {
            val row = base.method_10079(facing, f)
            for (w in -halfW..halfW) positions.add(row.method_10079(side, w))
        }
        placeShaperBlocks(world, b, positions)
    }

    private fun placeShaperBlocks(world: class_3218, b: ShaperBuild, positions: List<class_2338>) {
        var placed = 0
        var lastPos: class_2338? = null
        for (pos in positions) {
            if (world.method_8320(pos).method_45474()) {
                world.method_8501(pos, b.blockType.method_9564())
                lastPos = pos
                placed++
            }
        }
        // One sound and one burst of particles are played per call, at the last block placed, no
        // matter how many blocks were set.
        if (placed > 0 && lastPos != null) {
            val st = b.blockType.method_9564().method_26231()
            world.method_8396(null, lastPos, st.method_10598(), class_3419.field_15245,
                st.field_11540 * 0.5f, st.field_11539 * 1.1f)
            world.method_14199(class_2398.field_29644, lastPos.method_10263() + 0.5, lastPos.method_10264() + 0.5,
                lastPos.method_10260() + 0.5, 3, 0.25, 0.25, 0.25, 0.0)
        }
    }

    /**
     * The search starts one block above the given spot and sinks while the space below is
     * replaceable, for at most 6 steps. It returns the first cell resting on something solid, or
     * the lowest cell reached.
     */
    private fun groundBaseFor(world: class_3218, near: class_2338): class_2338 {
        var pos = near.method_10086(1)
        repeat(6) {
            val below = pos.method_10074()
            if (world.method_8320(below).method_45474()) pos = below else return pos
        }
        return pos
    }

    override fun usageTick(
        staffStack: class_1799,
        world: class_1937,
        user: class_1309,
        remainingUseTicks: Int
    ) {
        // Only the server acts. Client-side ticks and non-player users do nothing.
        if (world.field_9236) return
        if (user !is class_3222) return
        val serverWorld = world as class_3218

        // A stack without the ability component is treated as ability 1, the beam.
        val selectedAbility = staffStack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        ).selectedAbility

        when (selectedAbility) {
            1 -> handleBeamTick(staffStack, serverWorld, user)
            2 -> handleElectrifyTick(serverWorld, user)
            3 -> {
                when (getPlacementMode(user.method_5667())) {
                    PlacementMode.SINGLE_BLOCK -> {
                        if (isPaintModifierHeld(user.method_5667())) paintSingleBlock(serverWorld, user, false)
                    }
                    PlacementMode.BLOCK_TRACKER -> when (getBlockTrackerMode(user.method_5667())) {
                        BlockTrackerMode.FLOOR_MAKER -> tickFloorMaker(serverWorld, user)
                        BlockTrackerMode.DEFENSE_WALL -> tickDefenseWallProtection(serverWorld, user)
                        BlockTrackerMode.SHAPER -> tickShaper(serverWorld, user)
                    }
                    else -> {}
                }
            }
            4 -> if (!isControlModeActive(user.method_5667())) {
                if (isAdvancedControlEnabled(user.method_5667())) {
                    handleControlledEntityTick(serverWorld, user)
                } else {
                    launchProjectile(user, isHolding = true)
                }
            }
        }
    }

    private fun handleBeamTick(staffStack: class_1799, world: class_3218, user: class_3222) {
        val playerUUID = user.method_5667()

        // Players in toggleBound skip the per-tick beam hold entirely.
        if (toggleBound.contains(playerUUID)) return

        val entityUUID = heldEntities[playerUUID] ?: return
        val heldEntity = findEntityByUUID(world, entityUUID)

        // If the held entity is gone or dead, the grab is released and the use is stopped, so the
        // beam does not keep ticking on nothing.
        if (heldEntity == null || !heldEntity.method_5805()) {
            releaseEntity(playerUUID, world)
            user.method_6075()
            return
        }

        billboardHandler.updateGrabs(world)
        chokeHeldIfSneaking(world, user, heldEntity)

        val prevEntityPos = lastHeldEntityPos[playerUUID]
        if (prevEntityPos != null) {
            val delta = heldEntity.method_19538().method_1020(prevEntityPos)
            val prevSwing = heldEntitySwing[playerUUID] ?: delta
            // The swing is an exponential average. Each tick it keeps half of the previous value
            // and adds half of the latest movement. The first sample seeds it with the raw delta.
            heldEntitySwing[playerUUID] = prevSwing.method_1021(0.5).method_1019(delta.method_1021(0.5))
        }
        lastHeldEntityPos[playerUUID] = heldEntity.method_19538()

        val staffPos = getStaffTipPosition(user)
        val holdDistance = getBeamDistance(playerUUID)
        val lookVec = user.method_5720()
        val targetPos = staffPos.method_1019(lookVec.method_1021(holdDistance))

        moveEntityToPosition(heldEntity, targetPos)

        // The held entity faces the player, rotated 180 degrees from the player's yaw. Head, body
        // and their previous-tick values are all set so nothing interpolates back.
        val faceYaw = user.method_36454() + 180.0f
        heldEntity.method_36456(faceYaw)
        heldEntity.field_6283 = faceYaw
        heldEntity.field_6241 = faceYaw
        heldEntity.field_5982 = faceYaw
        heldEntity.field_6220 = faceYaw
        heldEntity.field_6259 = faceYaw

        // Beam state is broadcast once a second, every 20 ticks, instead of on every tick.
        if (world.method_8510() % 20L == 0L) {
            broadcastBeamState(world, playerUUID, heldEntity.method_5628())
        }

        val finalPitch = 1.0f
        val finalVolume = 0.6f
        // The loop sound is replayed every 4 ticks.
        if (world.method_8510() % 4L == 0L) {
            world.method_8396(null, user.method_24515(), ModSounds.BEAM_LOOP, class_3419.field_15248, finalVolume, finalPitch)
        }
    }

}
