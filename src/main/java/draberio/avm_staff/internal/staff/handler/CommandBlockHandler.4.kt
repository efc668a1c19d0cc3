package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.class_1309
import net.minecraft.class_2338
import net.minecraft.class_238
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_7923
import opekope2.avm_staff.api.staff.StaffHandler
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.internal.networking.s2c.play.PlacementStateS2CPacket
import draberio.avm_staff.util.BlockTrackerMode

class CommandBlockHandler : StaffHandler() {
    companion object {
        private val billboardSystem = GenericBillboardSystem()

        // Defense Wall: per-player tracker of the placed wall blocks
        private val defenseWallTrackers = mutableMapOf<UUID, BlockTrackerData>()

        // Last wall centre sent to each client. A placement-state update is only
        // sent when it changes, not every tick.
        private val lastWallCentre = mutableMapOf<UUID, class_2338?>()

        // Footprint of the last placement. The wall is only rebuilt when the new
        // footprint differs from it.
        private val defenseWallFootprints = mutableMapOf<UUID, List<class_2338>>()

        // Feet Y-level, only taken while the player is on the ground; otherwise the
        // last grounded value is kept.
        private val defenseWallFeetAnchor = mutableMapOf<UUID, Int>()

        // Current translation of the wall along the aim axis
        // (moves towards defenseWallPushTarget by 0.6 block/tick).
        private val defenseWallPush = mutableMapOf<UUID, Double>()
        // Target wall push. Present while the wall is sliding.
        private val defenseWallPushTarget = mutableMapOf<UUID, Double>()
        // Players who released the wall; once the slide is over nothing is placed.
        private val defenseWallReleased = mutableSetOf<UUID>()
    }

    private fun tickDefenseWallProtection(world: class_3218, player: class_3222) {
        val uuid = player.method_5667()
        val blockItem = getSelectedBlock(uuid)
        if (blockItem == null) {
            player.method_7353(class_2561.method_43470("§7[§cDefense Wall§7] §cNo block selected! Press V to choose."), true)
            player.method_6075()
            return
        }

        val tracker: BlockTrackerData = defenseWallTrackers.getOrPut(uuid) {
            val blocksList = mutableListOf<class_2338>()

            BlockTrackerData(
                blocksList,
                blockItem.method_7711(),
                blockItem.method_7711().method_9518().string,
                1.0,
                9,
                UUID.randomUUID(),
                BlockTrackerMode.DEFENSE_WALL
            ).also {
                world.method_8396(
                    null, player.method_24515(),
                    ModSounds.BEAM_START,
                    class_3419.field_15248,
                    0.8f, 0.9f
                )
                player.method_7353(
                    class_2561.method_43470("§7[§cDefense Wall§7] §eGuard up — the wall follows where you aim."),
                    true
                )
            }
        }

        // Slide the wall towards its push target; the target is dropped once reached.
        val pushTarget = defenseWallPushTarget[uuid]
        if (pushTarget != null) {
            val cur = defenseWallPush[uuid] ?: 0.0
            // The 0.001 tolerance stops the wall from jittering around the target because of float
            // error. Each step clears the stored footprint, so the wall is rebuilt at the new
            // offset on the next comparison.
            if (cur < pushTarget - 0.001) {
                // Example: push 0.0 with target 2.0 gives 0.6, 1.2, 1.8, then 2.0 after clamping,
                // so the target is reached in four ticks.
                defenseWallPush[uuid] = (cur + 0.6).coerceAtMost(pushTarget)
                defenseWallFootprints.remove(uuid)
            } else if (cur > pushTarget + 0.001) {
                defenseWallPush[uuid] = (cur - 0.6).coerceAtLeast(pushTarget)
                defenseWallFootprints.remove(uuid)
            } else {
                defenseWallPushTarget.remove(uuid)
            }
        }

        // This is read after the step above, so on the tick the target is reached sliding is
        // already false and the wall is no longer knocked back.
        val sliding = defenseWallPushTarget.containsKey(uuid)
        if (defenseWallReleased.contains(uuid) && !sliding) {
            // Released and the slide is over: only the billboard is removed.
            defenseWallTrackers[uuid]?.let { billboardSystem.removeBillboard(it.billboardId) }
            return
        }

        // Horizontal facing direction from the player's yaw.
        val yaw = Math.toRadians(player.method_36454().toDouble())
        val fx = -sin(yaw)
        val fz = cos(yaw)

        // Feet Y is taken only on the ground, so jumping does not shift the sound anchor; it only
        // affects centerPos.
        val feetY = if (player.method_24828()) {
            player.method_24515().method_10264().also { defenseWallFeetAnchor[uuid] = it }
        } else {
            defenseWallFeetAnchor[uuid] ?: player.method_24515().method_10264()
        }

        // Wall distance from the player along the look axis.
        val dist = 2.0 + (defenseWallPush[uuid] ?: 0.0)

        // Tracked block nearest to the mean position of all tracked blocks.
        val blocks = tracker.blocks
        // With no tracked blocks the centre is null. Comparing against null in lastWallCentre
        // still sends one update for the first empty state.
        val wallCentre: class_2338? = if (blocks.isEmpty()) {
            null
        } else {
            // Example: blocks at x=0,1,2 give cx=1.0, and the block at x=1 is picked because it is
            // the tracked block closest to the mean.
            val cx = blocks.sumOf { it.method_10263() }.toDouble() / blocks.size
            val cy = blocks.sumOf { it.method_10264() }.toDouble() / blocks.size
            val cz = blocks.sumOf { it.method_10260() }.toDouble() / blocks.size
            blocks.minByOrNull { b ->
                val dx = b.method_10263() - cx
                val dy = b.method_10264() - cy
                val dz = b.method_10260() - cz
                dx * dx + dy * dy + dz * dz
            }
        }

        // A packet goes out only when the centre changes, not on every tick.
        if (lastWallCentre[uuid] != wallCentre) {
            lastWallCentre[uuid] = wallCentre
            PlacementStateS2CPacket(
                PlacementMode.BLOCK_TRACKER.ordinal,
                BlockTrackerMode.DEFENSE_WALL.ordinal,
                wallCentre,
            ).sendTo(player)
        }

        val centerX = player.method_23317() + fx * dist
        val centerZ = player.method_23321() + fz * dist
        val half = 1

        // 3×3 wall perpendicular to the look direction, centred dist blocks in front
        // of the eyes. (rx, rz) is the horizontal right axis of the wall plane and
        // (vx, vy, vz) its up axis.
        val footprint = ArrayList<class_2338>()
        run {
            val look = player.method_5720()
            val cx = player.method_33571().field_1352 + look.field_1352 * dist
            val cy = player.method_33571().field_1351 + look.field_1351 * dist
            val cz = player.method_33571().field_1350 + look.field_1350 * dist
            // Right axis is look × world-up, projected onto the horizontal plane. Looking straight
            // up or down leaves it near zero, so a fixed +X axis is used instead of dividing by
            // zero.
            var rx = look.field_1350
            var rz = -look.field_1352
            val rl = sqrt(rx * rx + rz * rz)
            if (rl < 0.0001) {
                rx = 1.0
                rz = 0.0
            } else {
                rx /= rl
                rz /= rl
            }
            // Up axis is right × look. With the right axis already unit length, vy equals the
            // horizontal length of the look vector, so a level gaze gives a vertical wall and a
            // steep gaze tilts it.
            var vx = look.field_1351 * rz
            var vy = rl
            var vz = -look.field_1351 * rx
            val vl = sqrt(vx * vx + vy * vy + vz * vz)
            if (vl < 0.0001) {
                vx = 0.0
                vy = 1.0
                vz = 0.0
            } else {
                vx /= vl
                vy /= vl
                vz /= vl
            }
            val hHalf = 1
            for (i in -half..half) {
                for (y in 0 until 3) {
                    val k = (y - hHalf).toDouble()
                    val bx = floor(cx + rx * i + vx * k).toInt()
                    // The up axis has no right-axis term in Y, so a row's height depends only on k
                    // and never on i.
                    val by = floor(cy + vy * k).toInt()
                    val bz = floor(cz + rz * i + vz * k).toInt()
                    footprint.add(class_2338(bx, by, bz))
                }
            }
        }

        // Billboard above the wall showing the tracker command.
        run {
            val minX = footprint.minOf { it.method_10263() }
            val maxX = footprint.maxOf { it.method_10263() }
            val maxY = footprint.maxOf { it.method_10264() }
            val minZ = footprint.minOf { it.method_10260() }
            val maxZ = footprint.maxOf { it.method_10260() }
            // The billboard text and position are refreshed every tick, even when the wall blocks
            // are left untouched below.
            val blockId = class_7923.field_41175.method_10221(tracker.blockType).method_12832()
            // Example: dist 2.6 is formatted as "2.6". The format follows the default locale, so
            // some locales print a comma.
            val trackerText = "§7tp §b@e[tag=" + blockId + "_attack_tracker] §6^ ^ ^" + String.format("%.1f", dist)
            val billboardPos = class_243((minX + maxX) / 2.0 + 0.5, maxY + 1.5, (minZ + maxZ) / 2.0 + 0.5)
            if (billboardSystem.isBillboardAlive(tracker.billboardId)) {
                billboardSystem.updateBillboardPosition(tracker.billboardId, billboardPos)
                billboardSystem.updateBillboardText(tracker.billboardId, world, trackerText)
            } else {
                // The billboard is recreated whenever the old one is gone, and the tracker keeps
                // the new id.
                tracker.billboardId = billboardSystem.createBillboard(world, billboardPos, trackerText)
            }
        }

        // Nothing to rebuild while the footprint is unchanged.
        if (defenseWallFootprints[uuid] == footprint) return
        defenseWallFootprints[uuid] = footprint

        // While sliding, knock back living entities around the new wall position.
        if (sliding) {
            // The knockback box reaches one block past the footprint on each side; the +2 on the
            // max edges covers the full extent of the last block.
            val bx0 = footprint.minOf { it.method_10263() } - 1.0
            val bx1 = footprint.maxOf { it.method_10263() } + 2.0
            val by0 = footprint.minOf { it.method_10264() } - 0.5
            val by1 = footprint.maxOf { it.method_10264() } + 2.0
            val bz0 = footprint.minOf { it.method_10260() } - 1.0
            val bz1 = footprint.maxOf { it.method_10260() } + 2.0
            val box = class_238(bx0, by0, bz0, bx1, by1, bz1)
            for (e in world.method_8390(class_1309::class.java, box) { it != player && it.method_5805() }) {
                var ax = e.method_23317() - player.method_23317()
                var az = e.method_23321() - player.method_23321()
                val l = sqrt(ax * ax + az * az)
                // If an entity stands on the player's column, it is pushed along the facing
                // direction instead of dividing by a near-zero length.
                if (l < 0.001) {
                    ax = fx
                    az = fz
                } else {
                    ax /= l
                    az /= l
                }
                e.method_5762(ax * 1.1, 0.42, az * 1.1)
                e.field_6037 = true
                e.method_5643(world.method_48963().method_48831(), 3.0f)
            }
        }

        // Remove the previous wall blocks that are still of the tracked type.
        tracker.blocks.forEach { pos ->
            if (world.method_8320(pos).method_26204() == tracker.blockType) {
                world.method_8650(pos, false)
            }
        }
        tracker.blocks.clear()

        // Place the new wall only where the world is air or replaceable.
        var placed = 0
        for (pos in footprint) {
            val state = world.method_8320(pos)
            // Solid non-replaceable blocks are skipped and never tracked, so they are never
            // removed later.
            if (!state.method_26215() && !state.method_45474()) {
                continue
            }
            world.method_8501(pos, tracker.blockType.method_9564())
            tracker.blocks.add(pos)
            placed++
        }
        val centerPos = class_2338(
            floor(centerX).toInt(),
            feetY,
            floor(centerZ).toInt()
        )
        // The sound plays only if at least one block was placed, using the block's own place sound
        // at its usual pitch and a lower volume.
        if (placed > 0) {
            val sg = tracker.blockType.method_9564().method_26231()
            world.method_8396(null, centerPos, sg.method_10598(), class_3419.field_15245, sg.field_11540 * 0.4f, sg.field_11539 * 1.1f)
        }
    }
}
