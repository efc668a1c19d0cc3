package draberio.avm_staff.internal.staff.handler

import java.util.ArrayDeque
import java.util.UUID
import net.minecraft.class_2338
import net.minecraft.class_2390
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3419
import opekope2.avm_staff.api.staff.StaffHandler
import org.joml.Vector3f
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.StaffTree
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.util.BlockTrackerMode
import draberio.avm_staff.util.ShaperShape

class CommandBlockHandler : StaffHandler() {
    companion object {
        private val placementModes = mutableMapOf<UUID, PlacementMode>()

        private val undoStacks  = mutableMapOf<UUID, ArrayDeque<Pair<String, () -> Unit>>>()
        private val undoTimes   = mutableMapOf<UUID, ArrayDeque<Long>>()
        private const val UNDO_WINDOW_MS = 5_000L
        private const val UNDO_MAX = 3

        private val blockTrackerMode = mutableMapOf<UUID, BlockTrackerMode>()
        private val defenseWallTrackers = mutableMapOf<UUID, BlockTrackerData>()
        private val defenseWallFootprints = mutableMapOf<UUID, List<class_2338>>()
        private val defenseWallReleased = mutableSetOf<UUID>()

        // Players currently riding a staff projectile
        private val ridingStaff = mutableSetOf<UUID>()
        private val shaperShapes = mutableMapOf<UUID, ShaperShape>()
        private val shaperStairSteps = mutableMapOf<UUID, Int>()

        enum class SurfaceSubmode { MOVE, RESIZE }
        private val surfaceSubmodes = mutableMapOf<UUID, SurfaceSubmode>()

        private val surfaceSelections  = mutableMapOf<UUID, SurfaceSelection>()

        fun getSurfaceSubmode(uuid: UUID): SurfaceSubmode = surfaceSubmodes.getOrDefault(uuid, SurfaceSubmode.MOVE)

        // Every block of the selection, shifted along the axis for each slice from offset to offset + depth.
        private fun surfacePositions(sel: SurfaceSelection): List<class_2338> {
            val d = sel.axis.method_10163()
            // Depth may be negative, so the slice range runs from the smaller to the larger of 0
            // and depth. Example: offset 2, depth -1 covers slices 1 and 2 along the axis.
            val lo = minOf(0, sel.depth)
            val hi = maxOf(0, sel.depth)
            // Presized to exactly blocks times slices, so filling it never needs to grow the list.
            val out = ArrayList<class_2338>(sel.blocks.size * (hi - lo + 1))
            for (k in lo..hi) {
                val o = sel.offset + k
                for (b in sel.blocks) out.add(b.method_10069(d.method_10263() * o, d.method_10264() * o, d.method_10260() * o))
            }
            return out
        }

        fun hasSurfaceSelection(uuid: UUID) = surfaceSelections.containsKey(uuid)

        fun toggleSurfaceSelection(player: class_3222) {
            // Every surface action runs only with ability 3 held and the player in SURFACE_MOVE
            // mode.
            if (heldStaffAbility(player) != 3) return
            val world = player.method_51469()
            val uuid = player.method_5667()
            if (getPlacementMode(uuid) != PlacementMode.SURFACE_MOVE) return
            // One key both selects and releases: it releases when a selection exists, otherwise it
            // selects.
            if (hasSurfaceSelection(uuid)) releaseSurface(player, world!!) else selectSurface(player, world!!)
        }

        fun reselectDefenseWall(uuid: UUID, world: class_3218) {
            // Runs only for a wall that has been released; it clears the release flag and
            // footprint, then shows blue particles and a sound on the tracked blocks.
            if (uuid !in defenseWallReleased) return
            defenseWallReleased.remove(uuid)
            defenseWallFootprints.remove(uuid)
            val data = defenseWallTrackers[uuid] ?: return
            val blueDust = class_2390(Vector3f(0.2f, 0.67f, 1.0f), 1.0f)
            for (bpos in data.blocks) world.method_14199(blueDust, bpos.method_10263() + 0.5, bpos.method_10264() + 0.5, bpos.method_10260() + 0.5, 2, 0.35, 0.5, 0.35, 0.0)
            // The sound plays once, at the first tracked block, and is skipped when the block list
            // is empty.
            data.blocks.firstOrNull()?.let { world.method_8396(null, it, ModSounds.BEAM_START, class_3419.field_15248, 0.7f, 1.3f) }
        }


        fun reselectSurfaceDirection(player: class_3222) {
            if (heldStaffAbility(player) != 3) return
            val world = player.method_51469()
            val uuid = player.method_5667()
            if (getPlacementMode(uuid) != PlacementMode.SURFACE_MOVE) return
            // The old selection is cleared before a new one is made, so the player never holds two
            // at once.
            clearSurfaceSelection(uuid, world)
            selectSurface(player, world!!)
        }

        fun cycleSurfaceSubmode(player: class_3222) {
            if (heldStaffAbility(player) != 3) return
            val uuid = player.method_5667()
            if (getPlacementMode(uuid) != PlacementMode.SURFACE_MOVE) return
            // Only two submodes exist, so this toggles between them; a player with no entry starts
            // in MOVE and switches to RESIZE.
            val next = if (getSurfaceSubmode(uuid) == SurfaceSubmode.MOVE) SurfaceSubmode.RESIZE else SurfaceSubmode.MOVE
            surfaceSubmodes[uuid] = next
            val label = if (next == SurfaceSubmode.MOVE) "Move" else "Resize (extrude/intrude)"
            player.method_7353(class_2561.method_43470("§7[§aSurface§7] Mode: §f$label§7 — ` + scroll"), true)
            player.method_51469().method_8396(null, player.method_24515(), ModSounds.BEAM_START, class_3419.field_15248, 0.5f, 1.7f)
        }

        fun undoLastCommand(player: class_3222) {
            val uuid = player.method_5667()
            val now  = System.currentTimeMillis()

            val times = undoTimes.getOrPut(uuid) { ArrayDeque() }
            // Drops undo timestamps older than the window, so at most UNDO_MAX undos run in any
            // 5-second span; the deque is kept oldest-first.
            while (times.isNotEmpty() && now - times.first() > UNDO_WINDOW_MS) times.removeFirst()
            if (times.size >= UNDO_MAX) {
                // Seconds until the oldest undo in the window expires, plus one, truncated.
                // Example: oldest undo 1,200 ms ago gives (5000 - 1200) / 1000.0 + 1 = 4.8, shown
                // as 4s.
                val waitS = ((UNDO_WINDOW_MS - (now - times.first())) / 1000.0 + 1).toInt()
                undoFeedback(player, "§7[§6Command§7] §cUndo on cooldown (${waitS}s)")
                return
            }

            val stack = undoStacks[uuid]
            if (stack.isNullOrEmpty()) {
                undoFeedback(player, "§7[§6Command§7] §cNothing to undo (custom/run commands and structures can't be undone).")
                return
            }

            // Undo is last-in first-out: the most recently pushed action is popped and run.
            val (desc, action) = stack.removeLast()
            // A failing undo action is swallowed; it still counts toward the cooldown and is
            // reported as undone.
            runCatching { action() }

            // Only a successful pop records a timestamp, so "nothing to undo" and cooldown replies
            // never use up the rate limit.
            times.addLast(now)
            undoFeedback(player, "§7[§6Command§7] §aUndid: §f$desc")
        }

        private fun undoFeedback(player: class_3222, msg: String) { if (CommandBlockConfig.chatFeedback) player.method_7353(class_2561.method_43470(msg), false) }

        // True while the player rides a staff projectile and riding is set to block abilities.
        fun abilitiesBlockedByRiding(uuid: UUID): Boolean =
            uuid in ridingStaff && !CommandBlockConfig.allowAbilitiesWhileRiding

        // True if the ability's key is disabled in the staff tree.
        fun isAbilityDisabled(ability: Int): Boolean {
            val key = when (ability) {
                1 -> "beam"
                2 -> "electrify"
                3 -> "placement"
                4 -> "projectile"
                5 -> "shield"
                6 -> "commands"
                else -> return false
            }
            return StaffTree.isDisabled(key)
        }

        // Returns the first disabled tree key for the player's current mode of this ability, or null.
        // Build mode: the chosen mode plus its submode (tracker mode, shaper shape).
        fun disabledModeForUse(player: class_3222, ability: Int): String? {
            val keys = mutableListOf<String>()
            val uuid = player.method_5667()
            when (ability) {
                1 -> keys.add("beam." + if (getBeamMode(uuid) == BeamMode.BOUND) "bound" else "hold")
                3 -> {
                    when (getPlacementMode(uuid)) {
                        PlacementMode.SINGLE_BLOCK -> keys.add("placement.single")
                        // In fill mode, both the general key and the air or solid variant are
                        // checked, so either one disables it.
                        PlacementMode.FILL -> { keys.add("placement.fill"); keys.add(if (isFillRemoveMode(uuid)) "placement.fill.air" else "placement.fill.solid") }
                        PlacementMode.BLOCK_TRACKER -> when (getBlockTrackerMode(uuid)) {
                            BlockTrackerMode.FLOOR_MAKER -> keys.add("placement.tracker.floor")
                            BlockTrackerMode.DEFENSE_WALL -> keys.add("placement.tracker.defense")
                            BlockTrackerMode.SHAPER -> { keys.add("placement.tracker.shaper"); keys.add("placement.tracker.shaper." + getShaperShape(uuid).name.lowercase()) }
                            else -> {}
                        }
                        else -> {}
                    }
                }
                4 -> {
                    keys.add(if (isControlModeActive(uuid)) "projectile.control" else if (isAdvancedControlEnabled(uuid)) "projectile.advanced" else "projectile.normal")
                    if (getCustomProjectile(uuid) == null) keys.add("projectile.type." + getProjectileType(uuid).name.lowercase()) else keys.add("projectile.type.custom")
                }
            }
            // Keys are checked in the order they were added, so the broader key is reported ahead
            // of its submode.
            return keys.firstOrNull { StaffTree.isDisabled(it) }
        }

        fun adjustShaperStairSteps(playerUuid: UUID, delta: Int) {
            // The new step count is clamped to -8..32, so repeated scrolling stops at either
            // limit.
            shaperStairSteps[playerUuid] = ((shaperStairSteps[playerUuid] ?: 0) + delta).coerceIn(-8, 32)
        }

        fun getShaperStairSteps(playerUuid: UUID): Int = shaperStairSteps[playerUuid] ?: 0

        fun resetShaperStairSteps(playerUuid: UUID) { shaperStairSteps[playerUuid] = 0 }

        /**
         * Reading the shape stores WALL as the player's default the first time.
         */
        fun getShaperShape(playerUuid: UUID): ShaperShape = shaperShapes.getOrPut(playerUuid) { ShaperShape.WALL }

        fun cycleShaperShape(playerUuid: UUID): ShaperShape {
            val next = getShaperShape(playerUuid).next
            shaperShapes[playerUuid] = next
            return next
        }

        fun getPlacementMode(playerUuid: UUID): PlacementMode {
            val m = placementModes.getOrPut(playerUuid) { PlacementMode.SINGLE_BLOCK }
            // ATTACK_TRACKER may be stored but always reads back as SINGLE_BLOCK to every caller.
            return if (m == PlacementMode.ATTACK_TRACKER) PlacementMode.SINGLE_BLOCK else m
        }

        fun setPlacementMode(playerUuid: UUID, mode: PlacementMode) {
            placementModes[playerUuid] = mode
        }

        fun cyclePlacementMode(playerUuid: UUID): PlacementMode {
            val current = getPlacementMode(playerUuid)


            // Inside BLOCK_TRACKER, the cycle first steps through each tracker mode in enum order;
            // only after the last tracker mode does it move on to the next placement mode.
            if (current == PlacementMode.BLOCK_TRACKER) {
                val bt = getBlockTrackerMode(playerUuid)
                if (bt.ordinal < BlockTrackerMode.values().lastIndex) {
                    blockTrackerMode[playerUuid] = BlockTrackerMode.values()[bt.ordinal + 1]
                    return PlacementMode.BLOCK_TRACKER
                }
            }

            val modes = PlacementMode.values()
            // skip ATTACK_TRACKER so it is unreachable from the build cycle
            var nextIndex = (modes.indexOf(current) + 1) % modes.size
            // Loops past ATTACK_TRACKER, wrapping around the enum; this assumes at least one other
            // mode exists, otherwise it never ends.
            while (modes[nextIndex] == PlacementMode.ATTACK_TRACKER) nextIndex = (nextIndex + 1) % modes.size
            val next = modes[nextIndex]
            setPlacementMode(playerUuid, next)
            // Entering BLOCK_TRACKER always starts again at its first tracker mode, FLOOR_MAKER.
            if (next == PlacementMode.BLOCK_TRACKER) {
                blockTrackerMode[playerUuid] = BlockTrackerMode.FLOOR_MAKER
            }
            return next
        }

        fun getPlacementModeLabel(playerUuid: UUID): String {
            return if (getPlacementMode(playerUuid) == PlacementMode.BLOCK_TRACKER) {
                "Block Tracker (${getBlockTrackerMode(playerUuid).displayName.string})"
            } else {
                getPlacementMode(playerUuid).displayName
            }
        }

        fun getBlockTrackerMode(playerUuid: UUID): BlockTrackerMode = blockTrackerMode.getOrPut(playerUuid) { BlockTrackerMode.FLOOR_MAKER }

    }
}
