package draberio.avm_staff.internal.staff.handler

import java.util.ArrayDeque
import java.util.UUID
import net.minecraft.class_1309
import net.minecraft.class_1747
import net.minecraft.class_1802
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_6089
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem

class CommandBlockHandler : StaffHandler() {

    companion object {
        // Per-player favorite block palette
        val favoriteBlocks = mutableMapOf<UUID, MutableSet<class_1747>>()

        /**
         * Check if a block is in the player's favorite palette.
         */
        fun isFavoriteBlock(playerUuid: UUID, block: class_1747): Boolean {
            return favoriteBlocks[playerUuid]?.contains(block) == true
        }

        /**
         * Get all favorite blocks for a player.
         */
        fun getFavoriteBlocks(playerUuid: UUID): Set<class_1747> =
            favoriteBlocks[playerUuid]?.toSet() ?: emptySet()

        // Known staff tip for players, otherwise the approximate tip position.
        private fun getStaffTipPositionStatic(user: class_1309): class_243 =
            (user as? class_3222)?.let { getKnownStaffTip(it) }
                ?: StaffUtil.getApproximateStaffTipPosition(user)

        /** Billboard system used for the handler's text displays. */
        val billboardSystem = GenericBillboardSystem()
        // One persistent command billboard per player (Electrify).
        val electrifyBillboards = mutableMapOf<UUID, UUID>()

        // Creates the player's Electrify billboard, or moves and retexts the existing one.
        private fun updateElectrifyBillboard(world: class_3218, playerUuid: UUID, pos: class_243, text: String) {
            val existing = electrifyBillboards[playerUuid]
            if (existing == null) {
                // The billboard id is kept so later calls move and retext the same display instead
                // of creating another.
                electrifyBillboards[playerUuid] = billboardSystem.createBillboard(world, pos, text)
            } else {
                billboardSystem.updateBillboardPosition(existing, pos)
                billboardSystem.updateBillboardText(existing, world, text)
            }
        }

        private fun removeElectrifyBillboard(playerUuid: UUID) {
            // Removes the map entry and the display together; an absent player does nothing.
            electrifyBillboards.remove(playerUuid)?.let { billboardSystem.removeBillboard(it) }
        }

        // Words that always stay grey on a billboard.
        private val BILLBOARD_LITERALS = setOf("pls", "kc", "biurko")
            // The other words take turns picking a style so consecutive ones
            // read differently: bold grey, italic gold, then underlined aqua.
            private val BILLBOARD_STYLES = arrayOf("§7§l", "§6§o", "§b§n")

        /**
         * Color a billboard line (no "> " prefix): the first word and the words in
         * BILLBOARD_LITERALS stay grey, the other words rotate emphasis styles.
         */
        fun colorizeBillboard(raw: String): String {
            // Strips existing section-sign codes first so incoming formatting cannot mix with the
            // styles applied below; a text made only of codes and spaces returns empty.
            val body = raw.replace(Regex("§."), "").trim()
            if (body.isEmpty()) return body
            val sb = StringBuilder()
            // Rotating emphasis style index for the styled words.
            var styleIdx = -1
            // Splitting on runs of whitespace collapses several spaces into one "§7 " separator.
            body.split(Regex("\\s+")).forEachIndexed { i, t ->
                if (i > 0) sb.append("§7 ")
                val s = t.lowercase()
                // Matching is case-insensitive against the literal set, but the word is appended
                // with its original case.
                if (i == 0 || BILLBOARD_LITERALS.contains(s)) {
                    sb.append("§7").append(t)
                } else {
                    // Starts at -1 so the first styled word gets index 0; literal words do not
                    // advance it, so "a b pls c d" styles b, c, d as bold grey, italic gold,
                    // underlined aqua.
                    styleIdx = (styleIdx + 1) % BILLBOARD_STYLES.size
                    sb.append(BILLBOARD_STYLES[styleIdx]).append(t)
                }
            }
            return sb.toString()
        }

        /**
         * Render Electrify's plain text as `command args {key:val,...}` with
         * color: the first three words grey, the remaining words cyan, and the
         * `{...}` tail bright yellow.
         */
        fun electrifyText(cmd: String): String {
            val s = cmd.replace(Regex("§."), "")
            val brace = s.indexOf('{')
            // Only text before the first '{' is split into words; everything from the brace on,
            // including nested braces, goes to the yellow tail unchanged.
            val head = (if (brace >= 0) s.substring(0, brace) else s).trim()
            val tail = if (brace >= 0) s.substring(brace) else ""
            val parts = head.split(Regex("\\s+"))
            // With fewer than three words the name takes them all and args is empty, leaving extra
            // spaces around the empty cyan and yellow sections.
            val cmdName = parts.take(3).joinToString(" ")
            val args = parts.drop(3).joinToString(" ")
            return "§7$cmdName §b$args §e$tail"
        }

        /**
         * Render a command billboard at the target entity, starting from the
         * caster's known staff tip when there is one.
         */
        fun showCommandBillboard(world: net.minecraft.class_3218, caster: net.minecraft.class_1297, target: net.minecraft.class_1297, text: String) {
            val tip = (caster as? net.minecraft.class_3222)?.let { getKnownStaffTip(it) }
            billboardSystem.castCommandBillboard(world, caster, target, text, draberio.avm_staff.commandblock.CommandBlockConfig.billboardDurationTicks(), tip)
        }

        /** Render a command billboard over a fixed world position. */
        fun showCommandBillboardAt(world: net.minecraft.class_3218, caster: net.minecraft.class_1297, pos: net.minecraft.class_243, text: String) {
            val tip = (caster as? net.minecraft.class_3222)?.let { getKnownStaffTip(it) }
            billboardSystem.castCommandBillboardAt(world, caster, pos, text, draberio.avm_staff.commandblock.CommandBlockConfig.billboardDurationTicks(), tip)
        }

        /** Per-player staff light: the block this player's staff has placed. */
        private val staffLights = mutableMapOf<UUID, StaffLight>()

        // Last known staff tip position for each player
        private val knownStaffTips = mutableMapOf<UUID, KnownTip>()

        fun setKnownStaffTip(playerUuid: UUID, pos: class_243, time: Long) {
            knownStaffTips[playerUuid] = KnownTip(pos, time)
        }

        /** Known staff tip, if at most 10 ticks old and within 8 blocks of the player's eyes. */
        fun getKnownStaffTip(player: class_3222): class_243? {
            val tip = knownStaffTips[player.method_5667()] ?: return null
            // Rejects a tip recorded more than 10 ticks before the world's current time, so a
            // position kept while the player was away is not reused.
            if (player.method_51469().method_8510() - tip.time > 10L) return null
            // Compares squared distance: 64.0 is 8 blocks squared, so a tip 9 blocks from the eyes
            // (81) is dropped while 7 blocks (49) is kept.
            if (tip.pos.method_1025(player.method_33571()) > 64.0) return null
            return tip.pos
        }

        private fun isOurLight(world: class_3218, pos: class_2338): Boolean =
            world.method_8320(pos).method_26204() == class_2246.field_31037

        // Places a light block only into air or an existing light block.
        private fun placeStaffLight(world: class_3218, pos: class_2338, level: Int) {
            val state = world.method_8320(pos)
            // Solid or other non-air blocks are never replaced, so the light silently goes
            // unplaced inside walls while the entry still records the position.
            if (state.method_26215() || state.method_26204() == class_2246.field_31037) {
                // Level is clamped to 1..15, the range of the light block's level property; 20
                // becomes 15, and 0 becomes 1.
                world.method_8501(pos, class_2246.field_31037.method_9564().method_11657(class_6089.field_31187, level.coerceIn(1, 15)))
            }
        }

        fun setStaffLight(player: class_3222, level: Int) {
            val world = player.method_51469()
            val uuid = player.method_5667()
            // Removes the previous light before placing a new one, and only if the block there is
            // still a light block, so a block placed over it by someone else is left alone.
            staffLights[uuid]?.let {
                if (isOurLight(world, it.pos)) world.method_8650(it.pos, false)
            }
            // A level of zero or below turns the light off and forgets the player's entry.
            if (level <= 0) {
                staffLights.remove(uuid)
                return
            }
            val pos = class_2338.method_49638(StaffUtil.getApproximateStaffTipPosition(player))
            placeStaffLight(world, pos, level)
            staffLights[uuid] = StaffLight(pos, level)
        }

        private fun removeStaffLight(world: class_3218, uuid: UUID) {
            staffLights.remove(uuid)?.let {
                if (isOurLight(world, it.pos)) world.method_8650(it.pos, false)
            }
        }

        /** Moves each staff light to its staff tip, dropping lights whose player no longer holds the staff item. */
        fun tickStaffLights(world: class_3218) {
            if (staffLights.isEmpty()) return
            val iter = staffLights.entries.iterator()
            while (iter.hasNext()) {
                val (uuid, light) = iter.next()
                // Players not in this world are skipped without dropping their entry, so their
                // light resumes when they are found again.
                val player = world.method_18470(uuid) as? class_3222 ?: continue
                // Dropping goes through the iterator's remove so the map can change during the
                // loop.
                if (StaffUtil.getItemInStaff(player.method_6047()) != class_1802.field_8866) {
                    if (isOurLight(world, light.pos)) world.method_8650(light.pos, false)
                    iter.remove()
                    continue
                }
                val newPos = class_2338.method_49638(StaffUtil.getApproximateStaffTipPosition(player))
                // Only moves when the block position changes, avoiding a block update every tick
                // while the tip stays in one block.
                if (newPos != light.pos) {
                    if (isOurLight(world, light.pos)) world.method_8650(light.pos, false)
                    placeStaffLight(world, newPos, light.level)
                    light.pos = newPos
                }
            }
        }

        // Defense wall blocks tracked per player.
        private val defenseWallTrackers = mutableMapOf<UUID, BlockTrackerData>()
        // Current wall push distance per player.
        val defenseWallPush = mutableMapOf<UUID, Double>()
        // Target push distance per player.
        val defenseWallPushTarget = mutableMapOf<UUID, Double>()
        // Players whose wall has been released.
        val defenseWallReleased = mutableSetOf<UUID>()

        /** Advance the wall's target distance by three blocks, up to 30. */
        fun pushDefenseWall(uuid: UUID) {
            // The pending target takes precedence over the current distance, so repeated pushes
            // before the wall catches up still add three blocks each: 0, 3, 6 up to 30.
            val cur = defenseWallPushTarget[uuid] ?: defenseWallPush[uuid] ?: 0.0
            // This cap is fixed at 30, unlike adjustDefenseWallDistance which uses the configured
            // maximum.
            defenseWallPushTarget[uuid] = (cur + 3.0).coerceIn(0.0, 30.0)
            defenseWallReleased.add(uuid)
        }

        /** Release the wall in place (stays where it is). */
        fun releaseDefenseWallInPlace(player: net.minecraft.class_3222) {
            val uuid = player.method_5667()
            defenseWallReleased.add(uuid)
            // Clearing the target leaves the wall at its current distance instead of moving toward
            // a pending value.
            defenseWallPushTarget.remove(uuid)
            // Break sound at the wall tip's position (player fallback).
            val tracker = defenseWallTrackers[uuid]
            // The first tracked block serves as the wall tip; with no tracker or no blocks the
            // player's block position is used.
            val tipPos = tracker?.blocks?.firstOrNull() ?: player.method_24515()
            val blockType = tracker?.blockType
                ?: draberio.avm_staff.internal.staff.handler.CommandBlockHandler.Companion.getSelectedBlock(uuid)?.method_7711()
            if (blockType != null) {
                val sound = blockType.method_9564().method_26231()
                // Plays the block's break sound with its own volume and pitch; with no known block
                // type no sound is played.
                player.method_51469().method_8396(null, tipPos, sound.method_10598(), class_3419.field_15245, sound.field_11540, sound.field_11539)
            }
        }

        /** Adjust the wall distance, clamped to [0, max]. */
        fun adjustDefenseWallDistance(uuid: UUID, delta: Double) {
            val max = draberio.avm_staff.commandblock.CommandBlockConfig.defenseWallMaxDistance
            val cur = defenseWallPushTarget[uuid] ?: defenseWallPush[uuid] ?: 0.0
            defenseWallPushTarget[uuid] = (cur + delta).coerceIn(0.0, max)
        }

        /** Current target wall distance for HUD readout. */
        fun getDefenseWallDistance(uuid: UUID): Double =
            defenseWallPushTarget[uuid] ?: defenseWallPush[uuid] ?: 0.0

        /** Players currently riding the staff, with their ride mode. */
        val ridingStaff = mutableSetOf<UUID>()
        val ridingStaffMode = mutableMapOf<UUID, Int>()
        // When a player dropped off the staff: brief fall-damage immunity window.
        private val rideFallGraceUntil = mutableMapOf<UUID, Long>()

        /** Record ride state and broadcast it when it changed. */
        fun setRidingStaff(uuid: UUID, riding: Boolean, mode: Int = 0, server: net.minecraft.server.MinecraftServer? = null) {
            val wasRiding = ridingStaff.contains(uuid)
            val wasMode = ridingStaffMode[uuid]
            if (riding) {
                ridingStaff.add(uuid)
                ridingStaffMode[uuid] = mode
            } else {
                ridingStaff.remove(uuid)
                ridingStaffMode.remove(uuid)
                // Dropping off starts a 3000 ms wall-clock window in which fall damage is
                // cancelled.
                rideFallGraceUntil[uuid] = System.currentTimeMillis() + 3000
            }
            // The packet is sent only when riding state or mode changed; on stopping, the previous
            // mode is compared against the default 0.
            if (server != null && (wasRiding != riding || wasMode != mode)) {
                draberio.avm_staff.internal.networking.s2c.play.RideStateS2CPacket(uuid, riding, mode).broadcast(server)
            }
        }

        /** Whether the player is riding or the fall-grace window is still active (for fall-damage cancelling). */
        fun isRideFallImmune(uuid: UUID): Boolean {
            if (ridingStaff.contains(uuid)) return true
            // A player with no recorded grace time compares against 0 and is not immune.
            return System.currentTimeMillis() < (rideFallGraceUntil[uuid] ?: 0L)
        }

        /** Players currently holding the paint-modifier key. */
        val paintModifierHeld = mutableSetOf<UUID>()

        fun setPaintModifierHeld(uuid: UUID, held: Boolean) {
            if (held) paintModifierHeld.add(uuid) else paintModifierHeld.remove(uuid)
        }

        fun isPaintModifierHeld(uuid: UUID): Boolean = paintModifierHeld.contains(uuid)

        /** Players currently holding the choke key. */
        val chokingHeld = mutableSetOf<UUID>()

        fun setChokingHeld(uuid: UUID, held: Boolean) {
            if (held) chokingHeld.add(uuid) else chokingHeld.remove(uuid)
        }

        fun isChokingHeld(uuid: UUID): Boolean = chokingHeld.contains(uuid)

        val beamColors = mutableMapOf<UUID, Int>()

        fun setBeamColor(uuid: UUID, color: Int) {
            beamColors[uuid] = color
        }

        // --- Command undo stack ---
        // Last few reversible command effects per player.
        private val undoStacks = mutableMapOf<UUID, java.util.ArrayDeque<Pair<String, () -> Unit>>>()

        fun recordCommandUndo(uuid: UUID, description: String, action: () -> Unit) {
            val stack = undoStacks.getOrPut(uuid) { java.util.ArrayDeque() }
            stack.addLast(description to action)
            // Keeps only the three most recent undo entries; the oldest are discarded first.
            while (stack.size > 3) stack.removeFirst()
        }

    }

}
