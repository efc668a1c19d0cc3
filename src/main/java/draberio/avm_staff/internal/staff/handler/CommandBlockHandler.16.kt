package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import kotlin.collections.first
import kotlin.math.abs
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1320
import net.minecraft.class_1322
import net.minecraft.class_1802
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_3959
import net.minecraft.class_5134
import net.minecraft.class_6880
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.util.BlockTrackerMode

class CommandBlockHandler : StaffHandler() {

    companion object {

        private val billboardSystem = GenericBillboardSystem()

        /** UUID -> push/pull depth (1-10) */
        private val pushPullDepth = mutableMapOf<UUID, Int>()

        /** Players currently riding the staff. */
        private val ridingStaff = mutableSetOf<UUID>()
        /** UUID -> ride mode; 2 = forward. */
        private val ridingStaffMode = mutableMapOf<UUID, Int>()

        /** Player -> Block Tracker current mode */
        private val blockTrackerModes = mutableMapOf<UUID, BlockTrackerMode>()

        /** UUID -> active surface selection. */
        private val surfaceSelections = mutableMapOf<UUID, SurfaceSelection>()

        /** Stable identifier of the staff reach attribute modifier. */
        private val BEAM_REACH_ID: class_2960 = class_2960.method_60655("avm_staff", "beam_reach")
        /** Attributes that receive the beam reach modifier. */
        private val REACH_ATTRIBUTES: List<class_6880<class_1320>> =
            listOf(class_5134.field_47758, class_5134.field_47759)

        // ── Fill tool ───────────────────────────────────────────────────────────────
        private val fillPos1 = mutableMapOf<UUID, class_2338>()
        private val fillPreviewBillboards = mutableMapOf<UUID, UUID>()

        /** Enum state for single-block mode: Normal / Replace existing / Air (remove). */
        enum class SingleBlockMode {
            NORMAL, REPLACE, AIR;
            fun label() = when (this) { NORMAL -> "Place"; REPLACE -> "Replace"; AIR -> "Air / Remove" }
        }
        private val singleBlockModes = mutableMapOf<UUID, SingleBlockMode>()
        fun getSingleBlockMode(uuid: UUID): SingleBlockMode = singleBlockModes.getOrDefault(uuid, SingleBlockMode.NORMAL)
        fun isSingleBlockAirMode(uuid: UUID) = getSingleBlockMode(uuid) == SingleBlockMode.AIR
        /**
         * Order cycles Place -> Replace -> Air -> Place; players with no entry count as Place.
         */
        fun cycleSingleBlockMode(uuid: UUID): SingleBlockMode {
            val next = when (getSingleBlockMode(uuid)) {
                SingleBlockMode.NORMAL  -> SingleBlockMode.REPLACE
                SingleBlockMode.REPLACE -> SingleBlockMode.AIR
                SingleBlockMode.AIR     -> SingleBlockMode.NORMAL
            }
            singleBlockModes[uuid] = next
            return next
        }

        /** Players in fill remove mode. */
        private val fillRemoveMode = mutableSetOf<UUID>()
        fun isFillRemoveMode(uuid: UUID) = fillRemoveMode.contains(uuid)
        /**
         * Returns true when remove mode is now on.
         */
        fun toggleFillMode(uuid: UUID): Boolean {
            return if (fillRemoveMode.contains(uuid)) { fillRemoveMode.remove(uuid); false }
            else { fillRemoveMode.add(uuid); true }
        }

        private fun removeFillPreview(playerUuid: UUID) {
            // Removing the map entry before the billboard means a second call finds nothing and
            // does nothing.
            fillPreviewBillboards.remove(playerUuid)?.let { billboardSystem.removeBillboard(it) }
        }

        private fun getLookTargetBlock(world: class_3218, player: class_3222): class_2338 {
            val eye = player.method_33571()
            val dir = player.method_5720()
            val end = eye.method_1019(dir.method_1021(50.0))
            val hit = world.method_17742(class_3959(eye, end, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player))
            // Without a block hit within 50 blocks, the position 5 blocks along the look direction
            // is used, so this never returns null.
            return if (hit.method_17783() == class_239.class_240.field_1332) hit.method_17777()
            else class_2338.method_49638(eye.method_1019(dir.method_1021(5.0)))
        }

        fun fillSetPos1(world: class_3218, user: class_3222, pos: class_2338?): class_1269 {
            // Pos1 is refused until a block is chosen; nothing is stored in that case.
            if (getSelectedBlock(user.method_5667()) == null) {
                user.method_7353(class_2561.method_43470("§7[§aFill§7] §cNo block selected! Press V to choose."), true)
                return class_1269.field_5814
            }
            val p = pos ?: getLookTargetBlock(world, user)
            fillPos1[user.method_5667()] = p
            user.method_7353(class_2561.method_43470("§7[§aFill§7] §bPos1 §8(${p.method_10263()}, ${p.method_10264()}, ${p.method_10260()})§7 — right-click to set Pos2"), true)
            world.method_8396(null, p, ModSounds.BEAM_START, class_3419.field_15248, 0.6f, 1.4f)
            return class_1269.field_5812
        }

        fun adjustPushPullDepth(playerUuid: UUID, delta: Int) {
            // Players without a stored depth start at 5; the result stays within 1..10 whatever
            // the delta.
            val current = pushPullDepth.getOrPut(playerUuid) { 5 }
            pushPullDepth[playerUuid] = (current + delta).coerceIn(1, 10)
        }

        fun getPushPullDepth(playerUuid: UUID): Int {
            // Reading also stores the default 5 for new players.
            return pushPullDepth.getOrPut(playerUuid) { 5 }
        }

        fun tickPlacementSystems(world: class_3218) {
            billboardSystem.tickBillboards(world)

            tickSingleBlockBillboards(world)
            tickFillPreviews(world)
            tickStaffLights(world)
            tickShieldMountWhitelist(world)
            tickStaffReach(world)
            tickRideEffects(world)
        }

        /** Plays the flight loop sound every 8 ticks for players riding the staff. */
        private fun tickRideEffects(world: class_3218) {
            if (ridingStaff.isEmpty()) return
            // The set is copied before iterating so the loop works on a fixed list even if riders
            // are added or removed during the tick.
            for (uuid in ridingStaff.toList()) {
                val player = world.method_18470(uuid) as? class_3222 ?: continue
                // Sounds play only on game ticks divisible by 8; the check runs per player so
                // every rider shares the same beat.
                if (world.method_8510() % 8L != 0L) continue

                val forward = ridingStaffMode[uuid] == 2
                world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    ModSounds.FLY_LOOP, class_3419.field_15248, 0.45f, if (forward) 1.15f else 1.0f)
            }
        }

        private fun tickStaffReach(world: class_3218) {
            for (player in world.method_18456()) {
                reconcileBeamReach(player)
            }
        }

        private fun reconcileBeamReach(player: class_3222) {
            val holdingStaff = StaffUtil.getItemInStaff(player.method_6047()) == class_1802.field_8866
            val ability = if (holdingStaff)
                player.method_6047().method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1))
                    .selectedAbility else 0
            // Reach is wanted only while the main hand holds this staff with ability 1; a staff
            // with no stored ability counts as ability 1.
            val wantReach = holdingStaff && ability == 1
            for (attr in REACH_ATTRIBUTES) {
                // Attributes the player lacks are skipped rather than treated as errors.
                val inst = player.method_5996(attr) ?: continue
                val has = inst.method_6196(BEAM_REACH_ID)
                // Adding only when absent and removing only when present keeps exactly one
                // modifier per attribute, so this can run every tick without stacking the +50.
                when {
                    wantReach && !has ->
                        inst.method_26835(class_1322(BEAM_REACH_ID, 50.0, class_1322.class_1323.field_6328))
                    !wantReach && has -> inst.method_6200(BEAM_REACH_ID)
                }
            }
        }

        // ── Block Tracker ─────────────────────────────────────────────────────────

        /** Cycles the player's Block Tracker mode and shows the new mode on the action bar. */
        fun cycleBlockTrackerMode(playerUuid: UUID, serverWorld: class_3218) {
            val currentMode = getBlockTrackerMode(playerUuid)
            val newMode = currentMode.next
            blockTrackerModes[playerUuid] = newMode
            // The mode changes even when the player is not in this world; only the message is
            // skipped.
            val player = serverWorld.method_18470(playerUuid) ?: return
            player.method_7353(
                class_2561.method_43470("§7[§eBlock Tracker§7] Mode: ${newMode.displayName.string}"),
                true
            )
        }

        /**
         * Resizes the active selection: inflates (+delta) or collapses (-delta) by
         * [delta] blocks along the surface axis.
         */
        private fun resizeSurface(uuid: UUID, delta: Int, world: class_3218) {
            val sel = surfaceSelections[uuid] ?: return
            // Depth is clamped to -32..32; an unchanged value returns early, so repeated presses
            // at the limit make no world edits, sound or billboard update.
            val newDepth = (sel.depth + delta).coerceIn(-32, 32)
            if (newDepth == sel.depth) return
            val d = sel.axis.method_10163()
            // The outer layer sits at offset + depth along the axis. Growing copies the captured
            // states to offset + newDepth; shrinking clears offset + depth to air. Example: offset
            // 1, depth 2 -> 3 writes layer 3, then 3 -> 2 clears layer 3. Delta is expected to be
            // +1 or -1, since only one layer is written per call.
            if (abs(newDepth) > abs(sel.depth)) {
                // Growing: copy the captured states onto the new outer layer.
                val o = sel.offset + newDepth
                for (i in sel.blocks.indices) {
                    val np = sel.blocks[i].method_10069(d.method_10263() * o, d.method_10264() * o, d.method_10260() * o)
                    world.method_8501(np, sel.states[i])
                }
            } else {
                // Shrinking: clear the current outer layer.
                val o = sel.offset + sel.depth
                for (i in sel.blocks.indices) {
                    val np = sel.blocks[i].method_10069(d.method_10263() * o, d.method_10264() * o, d.method_10260() * o)
                    world.method_8501(np, class_2246.field_10124.method_9564())
                }
            }
            // Depth is stored only after the layer is written, because both branches read the old
            // depth to find the layer.
            sel.depth = newDepth
            broadcastSurface(world, uuid, sel)
            // The selection's block list must be non-empty here, since first() throws on an empty
            // list.
            world.method_8396(null, sel.blocks.first(), ModSounds.BEAM_START, class_3419.field_15248, 0.4f, if (delta > 0) 1.5f else 1.9f)
            updateSurfaceBillboard(world, uuid, sel)
        }

        private fun updateSurfaceBillboard(world: class_3218, uuid: UUID, sel: SurfaceSelection) {
            val d = sel.axis.method_10163()
            val ox = d.method_10263() * sel.offset
            val oy = d.method_10264() * sel.offset
            val oz = d.method_10260() * sel.offset
            val minX = sel.blocks.minOf { it.method_10263() }
            val minY = sel.blocks.minOf { it.method_10264() }
            val minZ = sel.blocks.minOf { it.method_10260() }
            val maxX = sel.blocks.maxOf { it.method_10263() }
            val maxY = sel.blocks.maxOf { it.method_10264() }
            val maxZ = sel.blocks.maxOf { it.method_10260() }
            // The shown command moves the box by offset along the axis only; depth is not part of
            // it.
            val text = colorizeBillboard("clone $minX $minY $minZ $maxX $maxY $maxZ ${minX + ox} ${minY + oy} ${minZ + oz} replace move")
            // Anchor the billboard above the selected block nearest to the bounding-box centre.
            val avgX = (minX + maxX) / 2.0 + 0.5
            val avgY = (minY + maxY) / 2.0 + 0.5
            val avgZ = (minZ + maxZ) / 2.0 + 0.5
            var aX = avgX
            var aZ = avgZ
            var bestD = Double.MAX_VALUE
            for (b in sel.blocks) {
                val bx = b.method_10263() + 0.5
                val by = b.method_10264() + 0.5
                val bz = b.method_10260() + 0.5
                // Squared distance is enough for comparison; strict < keeps the first block found
                // on ties.
                val dd = (bx - avgX) * (bx - avgX) + (by - avgY) * (by - avgY) + (bz - avgZ) * (bz - avgZ)
                if (dd < bestD) {
                    bestD = dd
                    aX = bx
                    aZ = bz
                }
            }
            // Height uses the topmost block plus 1.6 and ignores the anchor block's own y; the
            // whole position is shifted by the surface offset.
            val pos = class_243(aX + ox, maxY + 1.6 + oy, aZ + oz)
            val id = sel.billboardId
            // The first update creates the billboard and stores its id; later updates move and
            // retitle the same one.
            if (id == null) {
                sel.billboardId = billboardSystem.createBillboard(world, pos, text)
            } else {
                billboardSystem.updateBillboardPosition(id, pos)
                billboardSystem.updateBillboardText(id, world, text)
            }
        }

        /** Keeps the staff in use for players with an active surface selection. */
        private fun tickSurfaceHold(world: class_3218) {
            if (surfaceSelections.isEmpty()) return
            for (uuid in surfaceSelections.keys.toList()) {
                val player = world.method_18470(uuid) as? class_3222 ?: continue
                // Use is restarted only while holding the staff and not already using an item, so
                // an ongoing use is never reset.
                if (StaffUtil.getItemInStaff(player.method_6047()) == class_1802.field_8866 && !player.method_6115()) {
                    player.method_6019(class_1268.field_5808)
                }
            }
        }
    }
}
