package draberio.avm_staff.internal.staff.handler

import java.util.ArrayDeque
import java.util.UUID
import net.minecraft.class_1657
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_239
import net.minecraft.class_2561
import net.minecraft.class_2680
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_3959
import opekope2.avm_staff.api.staff.StaffHandler
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.internal.networking.s2c.play.SurfaceSelectionS2CPacket

class CommandBlockHandler : StaffHandler() {
    companion object {
        private val billboardSystem = GenericBillboardSystem()
        private val defenseWallTrackers: MutableMap<UUID, BlockTrackerData> = mutableMapOf()
        private val surfaceSelections: MutableMap<UUID, SurfaceSelection> = mutableMapOf()

        /** What scrolling does to a selected surface: move it along its axis or resize it. */
        enum class SurfaceSubmode { MOVE, RESIZE }

        /** Describes another player's surface or defense wall that already holds one of [blocks], or null if none does. */
        private fun surfaceControlledByOther(uuid: UUID, world: class_3218, blocks: Set<class_2338>): String? {
            for ((ownerUuid, sel) in surfaceSelections) {
                if (ownerUuid == uuid) continue
                val cur = surfacePositions(sel).toHashSet()
                if (blocks.any { it in cur }) {
                    // A name is used only if the owner is in this world, otherwise a generic
                    // label.
                    val n = world.method_18470(ownerUuid)?.method_5477()?.string ?: "another player"
                    return "$n's Move Surface"
                }
            }
            for ((ownerUuid, wall) in defenseWallTrackers) {
                if (ownerUuid == uuid) continue
                if (wall.blocks.any { it in blocks }) {
                    val n = world.method_18470(ownerUuid)?.method_5477()?.string ?: "another player"
                    return "$n's Defense Wall"
                }
            }
            return null
        }

        /** Releases the player's surface; if it was moved or resized, records an undo that restores the original blocks. */
        fun releaseSurface(player: class_3222, world: class_3218) {
            player.method_6075()
            val sel = surfaceSelections[player.method_5667()]
            // An offset of 0 with depth 1 counts as unchanged, so no undo is recorded. Because a
            // rebase sets depth to 0, any surface that was rebased still records an undo.
            if (sel != null && (sel.offset != 0 || sel.depth != 1)) {
                val moved = surfacePositions(sel)
                // The lists are copied now, because sel.blocks and sel.states are replaced later
                // by pruning and rebasing.
                val orig = sel.blocks.toList(); val origStates = sel.states.toList()
                recordCommandUndo(player.method_5667(), "move surface") {
                    // The undo first fills every moved position with air and then writes the
                    // original states back. Doing it in this order restores the originals even
                    // where old and new positions overlap.
                    for (p in moved) world.method_8501(p, class_2246.field_10124.method_9564())
                    for (i in orig.indices) world.method_8501(orig[i], origStates[i])
                }
            }
            // The selection is cleared after the undo is captured, since that step removes it from
            // the map.
            clearSurfaceSelection(player.method_5667(), world)
        }

        fun clearSurfaceSelection(uuid: UUID, world: class_3218?) {
            val sel = surfaceSelections.remove(uuid) ?: return
            sel.billboardId?.let { billboardSystem.removeBillboard(it) }
            if (world != null) broadcastSurface(world, uuid, null)
        }

        /** Sends the selection (or an empty one when [sel] is null) to all clients. */
        private fun broadcastSurface(world: class_3218, uuid: UUID, sel: SurfaceSelection?) {
            // A null selection is sent as zero blocks with axis up, offset 0 and depth 1, which
            // clients receive as a cleared selection.
            val n = sel?.blocks?.size ?: 0
            val xs = IntArray(n); val ys = IntArray(n); val zs = IntArray(n)
            sel?.blocks?.forEachIndexed { i, b -> xs[i] = b.method_10263(); ys[i] = b.method_10264(); zs[i] = b.method_10260() }
            val axis = sel?.axis ?: class_2350.field_11036
            val packet = SurfaceSelectionS2CPacket(uuid, xs, ys, zs, axis.ordinal, sel?.offset ?: 0, sel?.depth ?: 1)
            val server = world.method_8503()
            packet.broadcast(server)
        }

        fun selectSurface(player: class_3222, world: class_3218) {
            val start = player.method_5836(1.0f)
            val end = start.method_1019(player.method_5828(1.0f).method_1021(8.0))
            val hit = world.method_17742(class_3959(start, end, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player))
            if (hit.method_17783() != class_239.class_240.field_1332) {
                player.method_7353(class_2561.method_43470("§7[§aSurface§7] §cAim at a block face."), true)
                return
            }
            val side = hit.method_17780()
            val axisEnum = side.method_10166()
            val perp = class_2350.values().filter { it.method_10166() != axisEnum }
            // flood-fill the connected exposed face, starting at the hit block, spreading sideways only
            val result = LinkedHashSet<class_2338>()
            val queue = ArrayDeque<class_2338>().apply { add(hit.method_17777()) }
            val seen = HashSet<class_2338>()
            // The fill stops at 4000 blocks, the same cap used in rebaseSurface. On a large face
            // the selection is then only part of it, taken in breadth-first order from the hit
            // block.
            while (queue.isNotEmpty() && result.size < 4000) {
                val p = queue.removeFirst()
                // A position can be queued from several neighbours. Only its first visit is
                // evaluated.
                if (!seen.add(p)) continue
                if (selectSurfaceSolid(world, p) && selectSurfaceExposed(side, world, p)) {
                    result.add(p)
                    // It spreads only along directions that leave the face axis, so the fill stays
                    // in the hit layer.
                    for (d in perp) queue.add(p.method_10093(d))
                }
            }
            if (result.isEmpty()) {
                player.method_7353(class_2561.method_43470("§7[§aSurface§7] §cNothing to select."), true)
                return
            }
            // also take up to 4 solid layers behind the face, unless that makes the selection too large
            val behind = LinkedHashSet<class_2338>()
            val inward = side.method_10153()
            for (p in result) {
                var q = p.method_10093(inward)
                for (depth in 0 until 4) {
                    // Going inward stops at the first non-solid block, or at a block already on
                    // the face, for example where the face wraps around.
                    if (!selectSurfaceSolid(world, q) || result.contains(q)) break
                    behind.add(q)
                    q = q.method_10093(inward)
                }
            }
            // Layers behind the face are added only if they come to at most three times the face
            // size and the total stays within the cap. Otherwise only the face is kept, with no
            // partial layers.
            if (behind.isNotEmpty() && behind.size <= result.size * 3 && result.size + behind.size <= 4000) result.addAll(behind)
            // The check covers the full set, including layers behind the face, against other
            // players' surfaces and walls. The player's own are skipped.
            val owner = surfaceControlledByOther(player.method_5667(), world, result)
            if (owner != null) {
                player.method_7353(class_2561.method_43470("§7[§aSurface§7] §cAlready controlled by §f$owner§c."), true)
                return
            }
            // Only the old billboard is removed here. The old selection entry is overwritten on
            // the next line and not broadcast as cleared.
            surfaceSelections[player.method_5667()]?.billboardId?.let { billboardSystem.removeBillboard(it) }
            val blockList = result.toList()
            val states = blockList.map { world.method_8320(it) }
            val sel = SurfaceSelection(blockList, states, side, 0)
            surfaceSelections[player.method_5667()] = sel
            broadcastSurface(world, player.method_5667(), sel)
            updateSurfaceBillboard(world, player.method_5667(), sel)
            world.method_8396(null, hit.method_17777(), ModSounds.BEAM_START, class_3419.field_15248, 0.7f, 1.3f)
            val mode = if (getSurfaceSubmode(player.method_5667()) == SurfaceSubmode.MOVE) "Move" else "Resize"
            player.method_7353(class_2561.method_43470("§7[§aSurface§7] §aSelected §f${result.size}§a blocks — §f` + scroll§a to $mode, §fbuild modifier§a to switch Move/Resize, §fright click§a to release"), true)
        }

        /** Scroll handler: re-aligns the surface to the player's view axis, then moves or resizes it by [delta]. */
        fun adjustSurfaceOffset(uuid: UUID, delta: Int, world: class_3218) {
            // Pruning runs first so that a move never writes states for blocks that other means
            // have removed. When it returns false the selection is already cleared.
            if (!pruneSurface(uuid, world)) return
            val sel = surfaceSelections[uuid] ?: return
            world.method_18470(uuid)?.let { p ->
                val want = surfaceAxisFor(p)
                // Scrolling always acts along the axis the player faces now. Changing it first
                // bakes the current layout into the base positions.
                if (want != sel.axis) rebaseSurface(sel, want)
            }
            if (getSurfaceSubmode(uuid) == SurfaceSubmode.RESIZE) resizeSurface(uuid, delta, world)
            else moveSurface(uuid, delta, world)
        }

        /** Drops selected blocks whose world block at the current offset no longer matches the recorded one.
          * Returns false (and clears the selection) when none are left. */
        private fun pruneSurface(uuid: UUID, world: class_3218): Boolean {
            val sel = surfaceSelections[uuid] ?: return false
            val d = sel.axis.method_10163(); val o = sel.offset
            val keepB = ArrayList<class_2338>(sel.blocks.size); val keepS = ArrayList<class_2680>(sel.states.size)
            for (i in sel.blocks.indices) {
                // This is the block's current position, its base position shifted by offset along
                // the axis. Depth layers are not checked here.
                val cur = sel.blocks[i].method_10069(d.method_10263() * o, d.method_10264() * o, d.method_10260() * o)
                // Only the block type is compared, not the full state. A rotated or otherwise
                // changed block of the same type still counts as surviving.
                if (world.method_8320(cur).method_26204() == sel.states[i].method_26204()) { keepB.add(sel.blocks[i]); keepS.add(sel.states[i]) } // survived
            }
            // When nothing changed, the selection is left as it was.
            if (keepB.size == sel.blocks.size) return true
            // every block is gone → release the selection
            if (keepB.isEmpty()) {
                surfaceSelections.remove(uuid)?.billboardId?.let { billboardSystem.removeBillboard(it) }
                broadcastSurface(world, uuid, null)
                (world.method_18470(uuid) as? class_3222)?.method_7353(class_2561.method_43470("§7[§aSurface§7] §cSelection lost (those blocks are gone)"), true)
                return false
            }
            sel.blocks = keepB; sel.states = keepS
            return true
        }

        /** Up or down when the player looks steeply up or down, otherwise the horizontal direction they face. */
        private fun surfaceAxisFor(p: class_1657): class_2350 {
            // Pitch runs negative when looking up. Beyond 55 degrees either way the axis is
            // vertical.
            if (p.method_36455() < -55f) return class_2350.field_11036   // looking steeply up → up
            if (p.method_36455() > 55f) return class_2350.field_11033    // looking steeply down → down
            val yawRad = Math.toRadians(p.method_36454().toDouble())
            // This is the forward vector for the yaw. A yaw of 0 gives fz = 1, which is south, and
            // a yaw of 90 gives fx = -1, which is west.
            val fx = -Math.sin(yawRad); val fz = Math.cos(yawRad)
            // Ties go to the x axis, and a zero component counts as positive.
            return if (Math.abs(fx) >= Math.abs(fz)) { if (fx >= 0.0) class_2350.field_11034 else class_2350.field_11039 }
            else { if (fz >= 0.0) class_2350.field_11035 else class_2350.field_11043 }
        }

        /** Axis changed: bakes the current offset and layers into the base positions, resets offset and depth
          * to 0 and switches to [newAxis]. */
        private fun rebaseSurface(sel: SurfaceSelection, newAxis: class_2350) {
            val d = sel.axis.method_10163()
            // Depth can be negative, meaning layers go the other way. The range always includes 0,
            // so depth 0 gives one layer, and depth -2 gives layers -2, -1 and 0. After a rebase
            // every layer is a base position of its own.
            val lo = minOf(0, sel.depth); val hi = maxOf(0, sel.depth)
            val newBlocks = ArrayList<class_2338>(); val newStates = ArrayList<class_2680>()
            for (k in lo..hi) {
                // Example: with offset 3 and depth 2, base blocks are copied at shifts 3, 4 and 5
                // along the old axis. The selection grows to three times its size, each copy
                // carrying its state.
                val o = sel.offset + k
                for (i in sel.blocks.indices) {
                    newBlocks.add(sel.blocks[i].method_10069(d.method_10263() * o, d.method_10264() * o, d.method_10260() * o))
                    newStates.add(sel.states[i])
                }
            }
            // Runs before any field changes, so a rebase that would go over the 4000-block cap
            // leaves axis, offset and depth as they were. The caller then moves or resizes along
            // the old axis.
            if (newBlocks.size > 4000) return   // would exceed cap — keep the old selection
            sel.blocks = newBlocks; sel.states = newStates
            sel.offset = 0; sel.depth = 0; sel.axis = newAxis
        }

        private fun moveSurface(uuid: UUID, delta: Int, world: class_3218) {
            val sel = surfaceSelections[uuid] ?: return
            // Example: offset 62 with delta 5 is clamped to 64. If the clamped value equals the
            // current offset, nothing happens.
            val newOffset = (sel.offset + delta).coerceIn(-64, 64)
            if (newOffset == sel.offset) return
            val d = sel.axis.method_10163()
            // Only the layer at offset 0 is cleared. Extra depth layers stay where they are, and
            // the range is placed again below.
            val oldPos = surfacePositions(sel)
            for (p in oldPos) world.method_8501(p, class_2246.field_10124.method_9564())   // clear the layer we lift
            sel.offset = newOffset
            // place every layer between the new offset and offset+depth
            val lo = minOf(0, sel.depth); val hi = maxOf(0, sel.depth)
            for (k in lo..hi) {
                val o = newOffset + k
                for (i in sel.blocks.indices) {
                    val np = sel.blocks[i].method_10069(d.method_10263() * o, d.method_10264() * o, d.method_10260() * o)
                    world.method_8501(np, sel.states[i])
                }
            }
            broadcastSurface(world, uuid, sel)
            world.method_8396(null, sel.blocks.first(), ModSounds.BEAM_START, class_3419.field_15248, 0.35f, 1.6f)
            updateSurfaceBillboard(world, uuid, sel)
        }
    }
}
