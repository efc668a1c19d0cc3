/*
 * Client-side screen with three tabs: a settings page of sliders and toggles, and two tree tabs
 * that flatten StaffTree nodes into rows, lay them out every frame and let the user select rows
 * and add or remove their keys in the disabled set. Input handlers read the row positions and
 * button rectangles stored by the last render, so clicks act on what was last drawn. Edits collect
 * in the constructor's fields, in the caller's disabled set and in working cap maps. saveAndClose
 * sends them in three packets and copies the caps into CommandBlockConfig, while the Cancel button
 * only calls method_25419. method_25426 builds the widgets for whichever tab is current.
 */
package draberio.avm_staff.internal.screen

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_342
import net.minecraft.class_357
import net.minecraft.class_4185
import net.minecraft.class_437
import net.minecraft.class_5676
import draberio.avm_staff.commandblock.ClientCustomCommandList
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.StaffTree
import draberio.avm_staff.internal.networking.c2s.play.RequestCustomCommandsC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.UpdateDisableTreeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.UpdateEffectCapsC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.UpdateServerSettingsC2SPacket

/**
 * Command Staff control panel (client):
 *
 *  • Settings  — every server-wide limit on sliders, flags as toggles; the
 *                save button sends everything at once.
 *  • Abilities / Commands — full searchable feature lists. Toggle any
 *                feature ON/OFF with rubber-band selection (LMB drag / Shift =
 *                add / Ctrl = toggle) and Enable/Disable buttons. Disabling a
 *                parent cascades to its whole branch.
 *  • Commands also hosts an inline "Custom blacklist" picker listing the
 *    custom commands reported by the server; click one to block/unblock it.
 *  • Per-effect caps appear when you select a single effect node.
 */
@Environment(EnvType.CLIENT)
class StaffDisableTreeScreen(
    private val disabled: MutableSet<String>,
    // server settings, edited in place until saved
    private var shieldDurability: Boolean,
    private var shieldMaxDamage: Double,
    private var maxControlledProjectiles: Double,
    private var controlCollectSpeed: Double,
    private var quickChoosePlacement: Boolean,
    private var quickChooseProjectile: Boolean,
    private var quickChooseCommands: Boolean,
    private var showRecentTab: Boolean,
    private var maxCommandBoxes: Double,
    private var maxBlocksPerPack: Double,
    private var defenseWallMaxDistance: Double,
    private var allowAbilitiesWhileRiding: Boolean,
    private var controlConsumeArrows: Boolean,
    private var beamGrabPullsToYou: Boolean,
    private var beamHoldReleaseThrow: Boolean,
    private var rideCrashEnabled: Boolean,
    private var beamLaunchPower: Double,
    private var defaultDomeRadius: Double,
    private var maxEffectDuration: Double,
    private var maxEffectLevel: Double,
    private var maxCommandAmount: Double,
    private var autoCommandCooldown: Boolean,
    private var staffDurabilityOnUse: Boolean,
    private var customCommandBlacklist: String,
    initialTab: Int,
) : ScaledScreen(class_2561.method_43470("Command Staff — Control")) {

    override val minW = 520
    override val minH = 400

    private enum class Tab { SETTINGS, ABILITIES, COMMANDS }
    /**
     * initialTab 1 opens Abilities and 2 opens Commands; any other value, including a negative
     * one, falls back to Settings.
     */
    private var tab: Tab = when (initialTab) {
        1 -> Tab.ABILITIES
        2 -> Tab.COMMANDS
        else -> Tab.SETTINGS
    }

    // shared tree state
    private val selectedKeys = linkedSetOf<String>()
    /**
     * Row key that Shift+click ranges start from. Plain clicks and Ctrl clicks set it, and Shift
     * clicks leave it alone, so repeated Shift clicks all extend from the same anchor.
     */
    private var selectionAnchor: String? = null
    /**
     * Index of the first visible tree row. rebuildRows, scrollToMouse and the wheel handler keep
     * it within 0..maxScroll().
     */
    private var scroll = 0
    /**
     * True only between a press on the scrollbar and the next release. While it is set, drags move
     * the scroll position and the thumb is drawn in a lighter colour.
     */
    private var scrollDragging = false
    /**
     * Null until a tree tab has been initialised; rebuildRows treats a null field as an empty
     * query.
     */
    private var treeSearch: class_342? = null

    // inline custom-command blacklist picker (right column, Commands tab)
    private var ccSearch: class_342? = null
    /**
     * Index of the first visible picker row. It resets to 0 when the picker search changes and is
     * clamped again every frame in renderCustomCommandPicker, because filtering or a new server
     * report can shrink the list.
     */
    private var ccScroll = 0
    private val ccRowH = 20
    /**
     * Starts 14 px right of the space reserved for the tree: 22 + 4 + 132 + 8 * 30 + 14 = 412.
     * Rows up to depth 8 and the 4 px scrollbar at 398 therefore stay left of the picker.
     */
    private val ccLeft get() = treeLeft + 4 + cardW + depthMax * indent + 14
    /**
     * Fills the space up to the right panel, keeping 16 px spare, but is never narrower than 120
     * px; for example, a virtual width of 800 gives 800 − 150 − 16 − 412 = 222.
     */
    private val ccWidth get() = (vw - panelW - 16 - ccLeft).coerceAtLeast(120)
    private val ccSearchY get() = treeTop + 12
    private val ccTop get() = treeTop + 46
    private val ccBottom get() = treeBottom - 4
    /**
     * Number of whole rows that fit the pane, at least 1. With treeBottom 360 the pane spans
     * 122..356, which gives 234 / 20 = 11 rows.
     */
    private val ccVisible get() = ((ccBottom - ccTop) / ccRowH).coerceAtLeast(1)

    /** Server-wide custom-command list (latest report) filtered by its search. */
    private fun ccRows(): List<Triple<String, String, String>> {
        // The query is trimmed and lower-cased; a missing field or blank text returns every entry
        // unfiltered.
        val q = ccSearch?.method_1882()?.trim()?.lowercase() ?: ""
        val all = ClientCustomCommandList.entries
        return if (q.isEmpty()) all else all.filter {
            // Matches the second and third elements, which the picker shows as name and command,
            // and also the first, which it shows as the owner.
            it.second.lowercase().contains(q) || it.third.lowercase().contains(q) ||
                it.first.lowercase().contains(q)
        }
    }

    /**
     * Returns a fresh mutable copy of the parsed blacklist string on each call; callers edit the
     * copy and write it back with joinToString.
     */
    private fun blacklistParts(): MutableList<String> =
        CommandBlockConfig.blacklistEntries(customCommandBlacklist).toMutableList()

    /**
     * A command counts as blacklisted when some entry equals it after the command is trimmed and
     * both sides are lower-cased.
     */
    private fun isBlacklisted(command: String): Boolean {
        val c = command.trim().lowercase()
        return blacklistParts().any { it.lowercase() == c }
    }

    /** Add/remove `command` from the blacklist string (exact, case-insensitive). */
    private fun toggleBlacklisted(command: String) {
        val c = command.trim()
        // Blank commands are ignored, so an empty entry is never appended.
        if (c.isEmpty()) return
        val parts = blacklistParts()
        // Only the first case-insensitive match is removed; if there is no match, the trimmed text
        // is appended. The list is then re-joined with ", " into customCommandBlacklist, which
        // saveAndClose sends.
        val idx = parts.indexOfFirst { it.equals(c, ignoreCase = true) }
        if (idx >= 0) parts.removeAt(idx) else parts.add(c)
        customCommandBlacklist = parts.joinToString(", ")
    }
    /**
     * Rows are 24 px apart but cards are only 20 px tall, which leaves a 4 px gap. applyBand and
     * the hit tests use cardH, so the gap selects nothing.
     */
    private val rowH = 24
    private val cardH = 20
    /**
     * Each tree depth shifts a card 30 px right. depthMax only sizes the space reserved for the
     * scrollbar and the picker; it does not limit how deep rows can go.
     */
    private val indent = 30
    private val treeLeft = 22
    private val cardW = 132
    private val depthMax = 8

    // right panel
    private val panelW = 150
    /**
     * Screen rectangles {x, y, w, h} of the panel buttons from the last renderPanel call. They are
     * null while nothing is selected, so a click there cannot apply anything.
     */
    private var enableBtn: IntArray? = null
    private var disableBtn: IntArray? = null

    // per-effect caps (single-effect selection), per effect id
    private val capWorkDur = hashMapOf<String, Int>().apply { putAll(CommandBlockConfig.effectCapDurations) }
    /**
     * Working copies of the configured per-effect caps, keyed by the effect id taken from the node
     * key. Edits land here and reach CommandBlockConfig only in saveAndClose.
     */
    private val capWorkLvl = hashMapOf<String, Int>().apply { putAll(CommandBlockConfig.effectCapLevels) }
    /**
     * Effect whose caps the two fields currently show. It is null whenever the panel is not
     * showing a single effect, and onCapChanged then writes nothing.
     */
    private var capEffectId: String? = null
    /**
     * Set while renderPanel refills both fields for a newly selected effect. Between the two
     * method_1852 calls the level field still holds the previous effect's text, so without this
     * flag onCapChanged could copy that stale value into the new effect's entry.
     */
    private var suppressCapSync = false
    private var capDurField: class_342? = null
    private var capLvlField: class_342? = null
    /**
     * Reads both fields on any edit. An integer sets the cap, while blank or non-numeric text
     * removes it, which the panel labels as falling back to the global limit. Example: typing 30
     * into Dur for speed stores capWorkDur["speed"] = 30, and clearing the field removes that key.
     */
    private fun onCapChanged() {
        if (suppressCapSync) return
        val id = capEffectId ?: return
        capDurField?.method_1882()?.trim()?.toIntOrNull()?.let { capWorkDur[id] = it } ?: capWorkDur.remove(id)
        capLvlField?.method_1882()?.trim()?.toIntOrNull()?.let { capWorkLvl[id] = it } ?: capWorkLvl.remove(id)
    }

    /**
     * Flattened rows for the current tab and search, in display order. The list index drives
     * scrolling, Shift ranges and the content-space rectangles in applyBand.
     */
    private var rows: List<Row> = emptyList()

    /**
     * parentKey is null for roots and for every search result. x, y and w are filled by
     * renderScaled each frame and read by the click and band handlers, so they always describe the
     * last drawn layout.
     */
    private class Row(val node: StaffTree.Node, val depth: Int, val parentKey: String?) {
        var y = 0
        var x = 0
        var w = 0
    }

    /**
     * The tree area starts at a fixed 76 px and ends 40 px above the bottom, which leaves room for
     * the Save and Cancel buttons at vh − 26.
     */
    private val treeTop get() = 76
    private val treeBottom get() = vh - 40

    // ─── Rubber-band selection ──────────────────────────────────────────
    private var bandActive = false
    /**
     * Band corners are kept in screen space. The moving corner follows the cursor, while the start
     * corner is also kept in content space so it stays on the same row when the wheel scrolls.
     */
    private var bandStartX = 0.0
    private var bandStartY = 0.0
    private var bandCurX = 0.0
    private var bandCurY = 0.0
    /**
     * Start y converted by contentYAt at press time, e.g. screen y 100 with scroll 2 gives 100 −
     * 76 + 48 = 72, the top of row 3. When the band is drawn, the start corner's screen y is
     * derived back from this value.
     */
    private var bandStartContentY = 0.0
    /**
     * The selection from before the drag if Shift was held, otherwise empty. Each applyBand starts
     * from this set, so rows that leave the band drop out again.
     */
    private var bandBaseKeys: Set<String> = emptySet()

    /** Content-space y so a drag survives scrolling. */
    private fun contentYAt(screenY: Double): Double = screenY - treeTop + scroll * rowH

    /**
     * Recomputes the whole selection as bandBaseKeys plus every row whose card overlaps the band.
     * x is compared in screen space and y in content space, where row i spans i*24 to i*24+20.
     * Example: a band from content y 80 to 130 catches rows 3 (72..92), 4 (96..116) and 5
     * (120..140), but not row 6 (144..164).
     */
    private fun applyBand() {
        val x0 = minOf(bandStartX, bandCurX)
        val x1 = maxOf(bandStartX, bandCurX)
        val cStart = bandStartContentY
        val cCur = contentYAt(bandCurY)
        val c0 = minOf(cStart, cCur)
        val c1 = maxOf(cStart, cCur)
        selectedKeys.clear()
        selectedKeys += bandBaseKeys
        for ((i, r) in rows.withIndex()) {
            val rowTopC = i.toDouble() * rowH
            val rowBotC = rowTopC + cardH
            if (r.x < x1 && r.x + r.w > x0 && rowTopC < c1 && rowBotC > c0) selectedKeys.add(r.node.key)
        }
    }

    // ─── Data ───────────────────────────────────────────────────────────
    private fun roots() = when (tab) {
        // Settings has no tree, so its row list is empty and maxScroll stays 0.
        Tab.ABILITIES -> StaffTree.ABILITIES
        Tab.COMMANDS -> StaffTree.COMMANDS
        Tab.SETTINGS -> emptyList()
    }

    /**
     * Pre-order depth-first walk: every node is listed just before its own subtree, and its depth
     * counts the steps from its root.
     */
    private fun flatten(): List<Row> {
        val out = ArrayList<Row>()
        fun walk(n: StaffTree.Node, d: Int, parent: String?) {
            out.add(Row(n, d, parent))
            n.children.forEach { walk(it, d + 1, n.key) }
        }
        roots().forEach { walk(it, 0, null) }
        return out
    }

    private fun rebuildRows() {
        // The search is ignored on Settings; on the tree tabs, a null field or blank text shows
        // the full hierarchy.
        val q = if (tab == Tab.SETTINGS) "" else treeSearch?.method_1882()?.trim()?.lowercase() ?: ""
        // Matches labels only, not keys. Filtered rows are re-created at depth 0 with no parent,
        // so renderScaled draws no connectors for them.
        rows = if (q.isEmpty()) flatten()
        else flatten().filter { it.node.label.lowercase().contains(q) }
            .map { Row(it.node, 0, null) } // search results are shown flat, without hierarchy
        // Clamped because the list may have shrunk. Example: 40 rows scrolled to 25, followed by a
        // search that leaves 12 rows with 11 visible, drops scroll to 1.
        scroll = scroll.coerceIn(0, maxScroll())
    }

    /**
     * A key is off when it, or any dot-separated prefix of it, is in disabled. For
     * cmd.effects.speed the checks run on cmd.effects.speed, then cmd, then cmd.effects.
     */
    private fun isOff(key: String): Boolean {
        if (disabled.contains(key)) return true
        var idx = key.indexOf('.')
        while (idx >= 0) {
            if (disabled.contains(key.substring(0, idx))) return true
            idx = key.indexOf('.', idx + 1)
        }
        return false
    }

    /**
     * True only for keys that are off solely because an ancestor is disabled. A key that is itself
     * listed in disabled returns false, even if its parent is listed too.
     */
    private fun parentOff(key: String) = isOff(key) && !disabled.contains(key)

    /**
     * Builds the widgets for the current tab. Each tab button changes the tab, clears the
     * selection and calls method_41843; only the two tree tabs also reset scroll.
     */
    override fun method_25426() {
        super.method_25426()
        val tw = 110
        val tgap = 6
        val totalW = tw * 3 + tgap * 2
        // Centres three 110 px tab buttons with 6 px gaps. They take 342 px in total, so at vw 800
        // the first one starts at x 229.
        val tx0 = (vw - totalW) / 2
        method_37063(class_4185.method_46430(class_2561.method_43470(tabLabel(Tab.SETTINGS))) { tab = Tab.SETTINGS; selectedKeys.clear(); method_41843() }
            .method_46434(tx0, 30, tw, 18).method_46431())
        method_37063(class_4185.method_46430(class_2561.method_43470(tabLabel(Tab.ABILITIES))) { tab = Tab.ABILITIES; selectedKeys.clear(); scroll = 0; method_41843() }
            .method_46434(tx0 + tw + tgap, 30, tw, 18).method_46431())
        method_37063(class_4185.method_46430(class_2561.method_43470(tabLabel(Tab.COMMANDS))) { tab = Tab.COMMANDS; selectedKeys.clear(); scroll = 0; method_41843() }
            .method_46434(tx0 + (tw + tgap) * 2, 30, tw, 18).method_46431())

        if (tab == Tab.SETTINGS) {
            initSettingsWidgets()
        } else {
            // The search field spans the card width plus six indents (132 + 180 = 312 px) and sits
            // 20 px above the tree. Every edit jumps back to the top and rebuilds the rows.
            treeSearch = class_342(field_22793, treeLeft, treeTop - 20, cardW + 6 * indent, 16, class_2561.method_43470("")).apply {
                method_1880(40); method_47404(class_2561.method_43470("§8Search…"))
                method_1863 { scroll = 0; rebuildRows() }
            }.also { method_37063(it) }

            if (tab == Tab.COMMANDS) {
                // The picker search only resets its scroll; ccRows re-reads the text on every
                // frame and every click, so nothing needs rebuilding.
                ccSearch = class_342(field_22793, ccLeft, ccSearchY, ccWidth, 16, class_2561.method_43470("")).apply {
                    method_1880(60); method_47404(class_2561.method_43470("§8Search custom commands…"))
                    method_1863 { ccScroll = 0 }
                }.also { method_37063(it) }
                // Request the server's custom command list.
                RequestCustomCommandsC2SPacket.sendToServer()
            } else {
                ccSearch = null
            }

            // Caps panel (shown only for a single selected effect, rendered by the panel itself).
            val px = vw - panelW - 8
            // Reset so that renderPanel reloads the field text for whichever effect is selected
            // after this build.
            capEffectId = null
            capDurField = class_342(field_22793, px + 44, treeTop + 136, 58, 16, class_2561.method_43470("")).apply {
                // The duration field accepts up to 6 characters. It starts with field_22764 false,
                // and renderPanel sets it true only while a single effect is selected.
                method_1880(6); method_1863 { onCapChanged() }; field_22764 = false
            }
            // The level field accepts up to 4 characters and is hidden in the same way as the
            // duration field.
            capLvlField = class_342(field_22793, px + 44, treeTop + 158, 44, 16, class_2561.method_43470("")).apply {
                method_1880(4); method_1863 { onCapChanged() }; field_22764 = false
            }
            // Registered with method_25429 instead of the method_37063 used for the other widgets.
            // renderPanel draws these fields itself with method_25394, and only while a single
            // effect is selected.
            method_25429(capDurField!!); method_25429(capLvlField!!)
        }
        // Runs on every tab, including Settings, where it leaves rows empty and scroll at 0.
        rebuildRows()
        method_37063(class_4185.method_46430(class_2561.method_43470("§aSave & apply")) { saveAndClose() }
            .method_46434(vw / 2 - 152, vh - 26, 150, 20).method_46431())
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel")) { method_25419() }
            .method_46434(vw / 2 + 4, vh - 26, 150, 20).method_46431())
    }

    /**
     * Sends three packets in order: all server settings, then the disabled keys as a list, then
     * the caps. The caps are also copied into CommandBlockConfig's maps, replacing their previous
     * contents, before the screen closes.
     */
    private fun saveAndClose() {
        // Four limits are sent truncated to whole numbers, so 7.8 becomes 7.0; the other doubles
        // are sent exactly as the sliders left them.
        UpdateServerSettingsC2SPacket(
            shieldDurability, shieldMaxDamage, maxControlledProjectiles.toInt().toDouble(),
            controlCollectSpeed, quickChoosePlacement, quickChooseProjectile,
            quickChooseCommands, showRecentTab, maxCommandBoxes.toInt().toDouble(),
            maxBlocksPerPack.toInt().toDouble(), defenseWallMaxDistance.toInt().toDouble(), allowAbilitiesWhileRiding,
            controlConsumeArrows, beamGrabPullsToYou, beamHoldReleaseThrow, rideCrashEnabled,
            beamLaunchPower, defaultDomeRadius, maxEffectDuration, maxEffectLevel,
            maxCommandAmount, autoCommandCooldown, staffDurabilityOnUse,
            customCommandBlacklist,
        ).sendToServer()
        UpdateDisableTreeC2SPacket(disabled.toList()).sendToServer()
        // Per-effect caps → global config + server.
        CommandBlockConfig.effectCapDurations.clear(); CommandBlockConfig.effectCapDurations.putAll(capWorkDur)
        CommandBlockConfig.effectCapLevels.clear(); CommandBlockConfig.effectCapLevels.putAll(capWorkLvl)
        UpdateEffectCapsC2SPacket(capWorkDur, capWorkLvl).sendToServer()
        method_25419()
    }

    // ─── Settings page ──────────────────────────────────────────────────
    private fun initSettingsWidgets() {
        // Two 240 px columns 16 px apart are centred: at vw 800, leftX = (800 − 496) / 2 = 152 and
        // rightX = 408. Each row moves the column cursor down 21 px, starting at y 70.
        val colW = 240
        val colGap = 16
        val leftX = (vw - (colW * 2 + colGap)) / 2
        val rightX = leftX + colW + colGap
        val gap = 21
        val y0 = 70

        // Left column: sliders
        var yl = y0
        // Each call adds a DoubleSlider at the column cursor and moves the cursor down, so call
        // order is screen order. The lambda writes the slider value back into the matching field.
        fun slider(name: String, integer: Boolean, min: Double, max: Double, value: Double, set: (Double) -> Unit) {
            method_37063(DoubleSlider(leftX, yl, colW, 20, name, integer, min, max, value, set))
            yl += gap
        }
        slider("Shield max damage", false, CommandBlockConfig.MIN_SHIELD_DAMAGE, CommandBlockConfig.MAX_SHIELD_DAMAGE, shieldMaxDamage) { shieldMaxDamage = it }
        slider("Max controlled projectiles", true, CommandBlockConfig.MIN_CONTROLLED, CommandBlockConfig.MAX_CONTROLLED, maxControlledProjectiles) { maxControlledProjectiles = it }
        slider("Projectile collect speed", false, CommandBlockConfig.MIN_COLLECT_SPEED, CommandBlockConfig.MAX_COLLECT_SPEED, controlCollectSpeed) { controlCollectSpeed = it }
        slider("Defense Wall: max distance", true, CommandBlockConfig.MIN_WALL_DISTANCE, CommandBlockConfig.MAX_WALL_DISTANCE, defenseWallMaxDistance) { defenseWallMaxDistance = it }
        slider("Beam launch power", false, CommandBlockConfig.MIN_BEAM_LAUNCH, CommandBlockConfig.MAX_BEAM_LAUNCH, beamLaunchPower) { beamLaunchPower = it }
        slider("Default dome radius", false, CommandBlockConfig.MIN_DOME_RADIUS, CommandBlockConfig.MAX_DOME_RADIUS, defaultDomeRadius) { defaultDomeRadius = it }
        // Commands-panel caps.
        slider("Cmd: max effect duration (s)", true, CommandBlockConfig.MIN_EFFECT_DURATION, CommandBlockConfig.MAX_EFFECT_DURATION, maxEffectDuration) { maxEffectDuration = it }
        slider("Cmd: max potion level", true, CommandBlockConfig.MIN_EFFECT_LEVEL, CommandBlockConfig.MAX_EFFECT_LEVEL, maxEffectLevel) { maxEffectLevel = it }
        slider("Cmd: max amount", true, CommandBlockConfig.MIN_COMMAND_AMOUNT, CommandBlockConfig.MAX_COMMAND_AMOUNT, maxCommandAmount) { maxCommandAmount = it }
        slider("Max blocks per pack", true, CommandBlockConfig.MIN_BLOCKS_PER_PACK, CommandBlockConfig.MAX_BLOCKS_PER_PACK, maxBlocksPerPack) { maxBlocksPerPack = it }

        // Right column: toggles
        var yr = y0
        // Same pattern for the right column, using two-state buttons built from the current flag;
        // the callback receives the new value.
        fun toggle(name: String, init: Boolean, set: (Boolean) -> Unit) {
            method_37063(class_5676.method_32613(init).method_32617(rightX, yr, colW, 20, class_2561.method_43470(name)) { _, v -> set(v) })
            yr += gap
        }
        toggle("Shield durability (breaks)", shieldDurability) { shieldDurability = it }
        toggle("Abilities while riding staff", allowAbilitiesWhileRiding) { allowAbilitiesWhileRiding = it }
        toggle("Control: consume arrows", controlConsumeArrows) { controlConsumeArrows = it }
        toggle("Beam grab pulls entity to you", beamGrabPullsToYou) { beamGrabPullsToYou = it }
        toggle("Beam release throws entity", beamHoldReleaseThrow) { beamHoldReleaseThrow = it }
        toggle("Ride crashes on landing", rideCrashEnabled) { rideCrashEnabled = it }
        toggle("Auto cooldown (big functions)", autoCommandCooldown) { autoCommandCooldown = it }
        toggle("Staff durability on use", staffDurabilityOnUse) { staffDurabilityOnUse = it }

        // Quick-choose toggles side-by-side at the bottom.
        val qy = maxOf(yl, yr)
        // Ten sliders end at yl = 70 + 10 * 21 = 280 and eight toggles end at yr = 238, so the
        // quick-choose row sits at 280, under the taller column. Each of its three buttons is (496
        // − 8) / 3 = 162 px wide, with 4 px gaps.
        val fullW = colW * 2 + colGap
        val tw3 = (fullW - 8) / 3
        method_37063(class_5676.method_32613(quickChoosePlacement).method_32617(leftX, qy, tw3, 20, class_2561.method_43470("QC Place")) { _, v -> quickChoosePlacement = v })
        method_37063(class_5676.method_32613(quickChooseProjectile).method_32617(leftX + tw3 + 4, qy, tw3, 20, class_2561.method_43470("QC Proj")) { _, v -> quickChooseProjectile = v })
        method_37063(class_5676.method_32613(quickChooseCommands).method_32617(leftX + (tw3 + 4) * 2, qy, tw3, 20, class_2561.method_43470("QC Cmd")) { _, v -> quickChooseCommands = v })
    }

    // ─── Render ─────────────────────────────────────────────────────────
    private fun tabLabel(t: Tab): String {
        // Labels are fixed when the buttons are built, so the highlight changes only when
        // method_25426 runs again.
        val on = tab == t
        val name = when (t) { Tab.ABILITIES -> "Abilities"; Tab.COMMANDS -> "Commands"; Tab.SETTINGS -> "Settings" }
        return if (on) "§a● $name" else "§7$name"
    }

    /**
     * Example: vh 400 gives treeBottom 360 and 284 / 24 = 11 visible rows. With 30 rows, scroll
     * can range over 0..19; with 11 or fewer rows, it cannot move.
     */
    private fun maxScroll(): Int {
        val visible = (treeBottom - treeTop) / rowH
        return (rows.size - visible).coerceAtLeast(0)
    }

    /**
     * On Settings, only the widgets and two headings are drawn. On the tree tabs, every row's
     * position is first assigned from scroll. Connectors, cards, scrollbar, picker, panel and band
     * are then drawn in that order, so later layers cover earlier ones.
     */
    override fun renderScaled(g: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        g.method_25294(0, 0, vw, vh, 0xF00B0E14.toInt())
        renderWidgets(g, mouseX, mouseY, delta)

        if (tab == Tab.SETTINGS) {
            g.method_27534(field_22793, class_2561.method_43470("§fCommand Staff §7— Server Settings"), vw / 2, 12, 0xFFFFFF)
            g.method_27534(field_22793, class_2561.method_43470("§8These apply server-wide (op only)."), vw / 2, 58, 0x888888)
            return
        }

        g.method_27534(field_22793, class_2561.method_43470("§fStaff Features §7— select a node, toggle on the right"),
            vw / 2, 12, 0xFFFFFF)

        val visible = (treeBottom - treeTop) / rowH
        for ((i, r) in rows.withIndex()) {
            r.x = treeLeft + r.depth * indent
            // Rows above the scroll position get negative offsets. They keep these coordinates but
            // are skipped wherever a card must lie fully inside treeTop..treeBottom.
            r.y = treeTop + (i - scroll) * rowH
            r.w = cardW
        }

        // connectors (anchored in the gutter LEFT of the child → siblings never cross)
        for (r in rows) {
            if (r.y < treeTop || r.y + cardH > treeBottom) continue
            // Both ends must be fully visible, so a child whose parent has scrolled off loses its
            // connector. The parent is found by scanning rows for its key, once per row.
            val parent = r.parentKey?.let { pk -> rows.firstOrNull { it.node.key == pk } } ?: continue
            if (parent.y < treeTop || parent.y + cardH > treeBottom) continue
            // The line starts 8 px into the parent card and ends 2 px short of the child card; its
            // colour follows the child's off state.
            drawConnector(g, parent.x + 8, parent.y + cardH, r.x - 2, r.y + cardH / 2, isOff(r.node.key))
        }
        // cards (drawn after so fills cover line ends at the card edge)
        for (r in rows) {
            if (r.y < treeTop || r.y + cardH > treeBottom) continue
            drawCard(g, r, mouseX, mouseY)
        }

        // scrollbar
        val bar = scrollbarRect()
        if (bar != null) {
            g.method_25294(bar[0], bar[1], bar[0] + bar[2], bar[1] + bar[3], 0x50000000)
            // Thumb height is the visible fraction of the bar, at least 14 px; 11 of 30 rows on a
            // 284 px bar gives 104 px. bar is only non-null when maxScroll() is above zero, so the
            // division on the next line is defined.
            val thumbH = (bar[3] * visible / rows.size).coerceAtLeast(14)
            // The thumb top moves linearly over the 180 px of free track: scroll 10 of 19 puts it
            // 94 px down.
            val ty = bar[1] + ((bar[3] - thumbH) * scroll / maxScroll())
            g.method_25294(bar[0], ty, bar[0] + bar[2], ty + thumbH, if (scrollDragging) 0xFFCCDDEE.toInt() else 0xFF8899AA.toInt())
        }

        if (tab == Tab.COMMANDS) renderCustomCommandPicker(g, mouseX, mouseY)

        renderPanel(g, mouseX, mouseY)

        // band rect
        if (bandActive) {
            // The start corner is converted back from content space, so it moves with the rows
            // while scrolling. Both y values are clamped to the tree area before the translucent
            // fill and the 1 px outline are drawn.
            val startScreenY = (bandStartContentY - scroll * rowH + treeTop)
            val x0 = minOf(bandStartX, bandCurX).toInt(); val x1 = maxOf(bandStartX, bandCurX).toInt()
            val y0 = minOf(startScreenY, bandCurY).toInt().coerceIn(treeTop, treeBottom)
            val y1 = maxOf(startScreenY, bandCurY).toInt().coerceIn(treeTop, treeBottom)
            g.method_25294(x0, y0, x1, y1, 0x3055AAFF)
            g.method_25294(x0, y0, x1, y0 + 1, 0xFF55AAFF.toInt()); g.method_25294(x0, y1 - 1, x1, y1, 0xFF55AAFF.toInt())
            g.method_25294(x0, y0, x0 + 1, y1, 0xFF55AAFF.toInt()); g.method_25294(x1 - 1, y0, x1, y1, 0xFF55AAFF.toInt())
        }
    }

    /**
     * Null when every row fits. Otherwise the bar goes right of the reserved tree width (22 + 4 +
     * 132 + 240 = 398), pulled left if needed to stay 14 px clear of the panel, and is returned as
     * {x, y, w, h}.
     */
    private fun scrollbarRect(): IntArray? {
        if (maxScroll() <= 0) return null
        val x = treeLeft + 4 + cardW + depthMax * indent
        val w = 4
        val tx = (vw - panelW - 14).coerceAtMost(x)
        return intArrayOf(tx, treeTop, w, treeBottom - treeTop)
    }

    /**
     * For the border, off takes precedence over selection. Off plus selected gets its own fill so
     * both states stay visible, and hover only tints cards that are neither off nor selected.
     */
    private fun drawCard(g: class_332, r: Row, mouseX: Int, mouseY: Int) {
        val off = isOff(r.node.key)
        val sel = selectedKeys.contains(r.node.key)
        val hovered = mouseX >= r.x && mouseX < r.x + r.w && mouseY >= r.y && mouseY < r.y + cardH
        val bg = when {
            off && sel -> 0xFF35202A.toInt()
            off -> 0xFF3A1418.toInt()
            sel -> 0xFF14304A.toInt()
            hovered -> 0xFF1B2230.toInt()
            else -> 0xFF141A24.toInt()
        }
        val border = when {
            off -> 0xFFB04A52.toInt()
            sel -> 0xFF55AAFF.toInt()
            else -> 0xFF3A4658.toInt()
        }
        roundedCard(g, r.x, r.y, r.w, cardH, bg, border)
        g.method_51427(r.node.icon, r.x + 3, r.y + 2)
        val nameColor = if (off) 0xFFAA8888.toInt() else 0xFFFFFFFF.toInt()
        // The label is trimmed to the card width minus room for the 22 px text inset and the ✕
        // mark.
        val label = field_22793.method_27523(r.node.label, r.w - 26)
        g.method_51439(field_22793, class_2561.method_43470(label), r.x + 22, r.y + (cardH - 8) / 2, nameColor, false)
        if (off) g.method_51439(field_22793, class_2561.method_43470("§c✕"), r.x + r.w - 10, r.y + (cardH - 8) / 2, 0xFFFF5555.toInt(), false)
    }

    /**
     * Also sets enableBtn, disableBtn and the cap field state, so clicks and caps depend on this
     * running each frame. It has three layouts: an empty selection lists the disabled features,
     * one key shows its status, and several keys show counts.
     */
    private fun renderPanel(g: class_332, mouseX: Int, mouseY: Int) {
        val px = vw - panelW - 8
        val py = treeTop
        val ph = treeBottom - py
        roundedCard(g, px, py, panelW, ph, 0xF0121822.toInt(), 0xFF2E3A4C.toInt())
        enableBtn = null
        disableBtn = null
        if (selectedKeys.isEmpty()) {
            // Resting state: show the current disabled list.
            val offLabels = disabledLabels()
            g.method_27534(field_22793, class_2561.method_43470("§cDisabled features §7(${offLabels.size})"), px + panelW / 2, py + 8, 0xFFFFFF)
            if (offLabels.isEmpty()) {
                g.method_27534(field_22793, class_2561.method_43470("§8nothing disabled"), px + panelW / 2, py + 26, 0x888888)
            } else {
                var ly = py + 22
                // Each line is 11 px and 60 px are kept for header and footer, so a 284 px panel
                // lists 20 labels before the "+N more" line.
                val maxRows = (ph - 60) / 11
                for (label in offLabels.take(maxRows)) {
                    g.method_51439(field_22793, class_2561.method_43470("§c✕ §7" + field_22793.method_27523(label, panelW - 26)), px + 10, ly, 0xFFCCCCCC.toInt(), false)
                    ly += 11
                }
                if (offLabels.size > maxRows)
                    g.method_51439(field_22793, class_2561.method_43470("§8+${offLabels.size - maxRows} more…"), px + 10, ly, 0x888888, false)
            }
            g.method_27534(field_22793, class_2561.method_43470("§8click or drag a box to select"), px + panelW / 2, treeBottom - 14, 0x777777)
            capEffectId = null
            capDurField?.field_22764 = false; capLvlField?.field_22764 = false
            return
        } else if (selectedKeys.size == 1) {
            // The node is looked up in the current rows. If a search hides it, the icon and label
            // are skipped but the status line still shows.
            val node = rows.firstOrNull { it.node.key == selectedKeys.first() }?.node
            if (node != null) {
                g.method_51427(node.icon, px + panelW / 2 - 8, py + 8)
                g.method_27534(field_22793, class_2561.method_43470("§f" + node.label), px + panelW / 2, py + 28, 0xFFFFFF)
            }
            val key = selectedKeys.first()
            // An unlisted key under a disabled ancestor reads OFF (parent); a key listed in
            // disabled itself reads DISABLED.
            val status = when {
                parentOff(key) -> "§c✕ OFF (parent)"
                disabled.contains(key) -> "§c✕ DISABLED"
                else -> "§a● ENABLED"
            }
            g.method_27534(field_22793, class_2561.method_43470(status), px + panelW / 2, py + 42, 0xFFFFFF)
        } else {
            g.method_27534(field_22793, class_2561.method_43470("§b${selectedKeys.size} selected"), px + panelW / 2, py + 18, 0xFFFFFF)
            // Counts only keys listed in disabled, so keys that are off through a parent count as
            // on here.
            val offN = selectedKeys.count { disabled.contains(it) }
            g.method_27534(
                field_22793,
                class_2561.method_43470("§7$offN disabled, ${selectedKeys.size - offN} on"),
                px + panelW / 2, py + 32, 0xAAAAAA,
            )
        }

        val bx = px + 16
        val bw = panelW - 32
        val bh = 22
        val enableY = py + 62
        val disableY = enableY + bh + 8
        drawButton(g, bx, enableY, bw, bh, "§a✔ Enable", 0xFF173A22.toInt(), 0xFF55DD88.toInt(), mouseX, mouseY)
        drawButton(g, bx, disableY, bw, bh, "§c✕ Disable", 0xFF3A1620.toInt(), 0xFFDD5577.toInt(), mouseX, mouseY)
        enableBtn = intArrayOf(bx, enableY, bw, bh)
        disableBtn = intArrayOf(bx, disableY, bw, bh)

        // Caps for a single selected effect.
        val soleEffect = if (selectedKeys.size == 1) selectedKeys.first().takeIf { it.startsWith("cmd.effects.") }
            ?.substringAfterLast('.') else null
        // Only a single key of the form cmd.effects.<id> gets caps. The id is the text after the
        // last dot (cmd.effects.speed gives speed), and the cmd.effects node itself does not
        // match.
        if (soleEffect != null) {
            // The fields are refilled only when the effect changes, so typing is not overwritten
            // every frame; an effect with no cap shows blank fields.
            if (soleEffect != capEffectId) {
                capEffectId = soleEffect
                suppressCapSync = true
                capDurField?.method_1852(capWorkDur[soleEffect]?.toString() ?: "")
                capLvlField?.method_1852(capWorkLvl[soleEffect]?.toString() ?: "")
                suppressCapSync = false
            }
            capDurField?.field_22764 = true; capLvlField?.field_22764 = true
            g.method_51439(field_22793, class_2561.method_43470("§7Caps §8(blank=global)"), px + 10, py + 120, 0xAAAAAA, false)
            g.method_51439(field_22793, class_2561.method_43470("§7Dur"), px + 12, py + 140, 0xAAAAAA, false)
            g.method_51439(field_22793, class_2561.method_43470("§7Lvl"), px + 12, py + 162, 0xAAAAAA, false)
            // Drawn explicitly here, after the panel background, so the fields appear on top of
            // it.
            capDurField?.method_25394(g, mouseX, mouseY, 0f); capLvlField?.method_25394(g, mouseX, mouseY, 0f)
        } else {
            capEffectId = null
            capDurField?.field_22764 = false; capLvlField?.field_22764 = false
            g.method_27534(field_22793, class_2561.method_43470("§8disabling a parent turns"), px + panelW / 2, disableY + bh + 10, 0x777777)
            g.method_27534(field_22793, class_2561.method_43470("§8off its whole branch"), px + panelW / 2, disableY + bh + 20, 0x777777)
        }
    }

    /**
     * Hover is tested against the same half-open rectangle that hit() uses, and it brightens the
     * fill.
     */
    private fun drawButton(g: class_332, x: Int, y: Int, w: Int, h: Int, label: String, bg: Int, border: Int, mouseX: Int, mouseY: Int) {
        val hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h
        roundedCard(g, x, y, w, h, if (hovered) brighten(bg) else bg, border)
        g.method_27534(field_22793, class_2561.method_43470(label), x + w / 2, y + (h - 8) / 2, 0xFFFFFF)
    }

    /**
     * Keys that are off only through an ancestor are skipped, so Enable cannot switch on a child
     * of a disabled parent and Disable does not list such a child separately. The edits go
     * straight into the disabled set passed in by the caller.
     */
    private fun applyToSelection(disable: Boolean) {
        for (key in selectedKeys) {
            if (parentOff(key)) continue // child of an OFF parent stays owned by the parent
            if (disable) disabled.add(key) else disabled.remove(key)
        }
    }

    /**
     * Adds 24 to each colour channel, capped at 255, and keeps the alpha: 0xFF173A22 becomes
     * 0xFF2F523A.
     */
    private fun brighten(c: Int): Int {
        val a = (c ushr 24) and 0xFF
        val r = ((c ushr 16) and 0xFF) + 24
        val g = ((c ushr 8) and 0xFF) + 24
        val b = (c and 0xFF) + 24
        return (a shl 24) or (r.coerceAtMost(255) shl 16) or (g.coerceAtMost(255) shl 8) or b.coerceAtMost(255)
    }

    /**
     * Fills the box without its four corner pixels and draws a 1 px border on each side, also
     * without the corners, which gives the rounded look.
     */
    private fun roundedCard(g: class_332, x: Int, y: Int, w: Int, h: Int, fill: Int, border: Int) {
        g.method_25294(x + 1, y, x + w - 1, y + h, fill)
        g.method_25294(x, y + 1, x + 1, y + h - 1, fill)
        g.method_25294(x + w - 1, y + 1, x + w, y + h - 1, fill)
        g.method_25294(x + 1, y, x + w - 1, y + 1, border)
        g.method_25294(x + 1, y + h - 1, x + w - 1, y + h, border)
        g.method_25294(x, y + 1, x + 1, y + h - 1, border)
        g.method_25294(x + w - 1, y + 1, x + w, y + h - 1, border)
    }

    /**
     * Draws a 2 px vertical line at gutterX from the parent's bottom to the child's middle, then a
     * 2 px horizontal line to the child. Example: a depth-0 parent at x 22 and its depth-1 child
     * at x 52 give a vertical line at 30 and a horizontal one from 30 to 52.
     */
    private fun drawConnector(g: class_332, gutterX: Int, parentBottom: Int, childLeft: Int, childMidY: Int, off: Boolean) {
        val col = if (off) 0xFF5A2C32.toInt() else 0xFF4E6E8C.toInt()
        val top = minOf(parentBottom, childMidY)
        val bot = maxOf(parentBottom, childMidY)
        g.method_25294(gutterX, top, gutterX + 2, bot + 2, col)
        g.method_25294(gutterX, childMidY, childLeft + 2, childMidY + 2, col)
    }

    // ─── Input ──────────────────────────────────────────────────────────
    override fun mouseClickedScaled(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Settings passes clicks straight to the widgets. On the tree tabs, the checks run in
        // order: picker, scrollbar (with 3 px extra on each side), panel buttons, cards, other
        // widgets and finally the band; the first match takes the click.
        if (tab == Tab.SETTINGS) return mouseClickedWidgets(mouseX, mouseY, button)
        if (clickCustomCommandPicker(mouseX, mouseY)) return true
        val bar = scrollbarRect()
        if (bar != null && mouseX >= bar[0] - 3 && mouseX < bar[0] + bar[2] + 3 && mouseY >= bar[1] && mouseY < bar[1] + bar[3]) {
            scrollDragging = true; scrollToMouse(mouseY); return true
        }
        enableBtn?.let { if (hit(it, mouseX, mouseY)) { applyToSelection(false); playClick(); return true } }
        disableBtn?.let { if (hit(it, mouseX, mouseY)) { applyToSelection(true); playClick(); return true } }

        // Ctrl toggles one key and moves the anchor. Shift replaces the selection with the range
        // between the anchor and the clicked row, so an anchor at index 2 and a click on index 5
        // selects rows 2..5. If the anchor is not in rows, Shift acts like a plain click.
        val shift = class_437.method_25442(); val ctrl = class_437.method_25441()
        for ((idx, r) in rows.withIndex()) {
            // Only cards fully inside the tree area can be clicked, which matches what is drawn.
            if (r.y < treeTop || r.y + cardH > treeBottom) continue
            if (mouseX >= r.x && mouseX < r.x + r.w && mouseY >= r.y && mouseY < r.y + cardH) {
                val key = r.node.key
                if (ctrl) {
                    if (!selectedKeys.remove(key)) selectedKeys.add(key)
                    selectionAnchor = key
                } else if (shift) {
                    val anchorIdx = rows.indexOfFirst { it.node.key == selectionAnchor }
                    if (anchorIdx < 0) { selectedKeys.clear(); selectedKeys.add(key); selectionAnchor = key }
                    else {
                        selectedKeys.clear()
                        val lo = minOf(anchorIdx, idx); val hi = maxOf(anchorIdx, idx)
                        for (i in lo..hi) selectedKeys.add(rows[i].node.key)
                    }
                } else {
                    selectedKeys.clear(); selectedKeys.add(key); selectionAnchor = key
                }
                return true
            }
        }

        if (!mouseClickedWidgets(mouseX, mouseY, button)) {
            // A band starts only on empty space left of the panel and within the tree area;
            // holding Shift keeps the previous selection as its base.
            if (mouseX < vw - panelW - 8 && mouseY >= treeTop && mouseY <= treeBottom) {
                bandActive = true
                bandStartX = mouseX; bandStartY = mouseY; bandCurX = mouseX; bandCurY = mouseY
                bandStartContentY = contentYAt(mouseY)
                bandBaseKeys = if (class_437.method_25442()) selectedKeys.toSet() else emptySet()
                applyBand()
            }
        }
        // On the tree tabs every click is reported as handled, even one that hits nothing.
        return true
    }

    /**
     * A scrollbar drag takes priority over a band drag; each band move recomputes the selection
     * from scratch.
     */
    override fun mouseDraggedScaled(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (scrollDragging) { scrollToMouse(mouseY); return true }
        if (bandActive) { bandCurX = mouseX; bandCurY = mouseY; applyBand(); return true }
        return mouseDraggedWidgets(mouseX, mouseY, button, dx, dy)
    }

    /**
     * Release applies the band once more at the last cursor position, then ends it.
     */
    override fun mouseReleasedScaled(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (scrollDragging) { scrollDragging = false; return true }
        if (bandActive) { bandActive = false; applyBand(); return true }
        return mouseReleasedWidgets(mouseX, mouseY, button)
    }

    /**
     * Centres the thumb on the cursor, with t being the cursor's position along the free track.
     * Example: a 284 px bar with a 104 px thumb leaves 180 px free; a cursor 142 px down gives t =
     * 0.5 and scroll round(9.5) = 10 of 19.
     */
    private fun scrollToMouse(my: Double) {
        val r = scrollbarRect() ?: return
        val visible = (treeBottom - treeTop) / rowH
        val thumbH = (r[3] * visible / rows.size.coerceAtLeast(1)).coerceAtLeast(14)
        val usable = (r[3] - thumbH).coerceAtLeast(1)
        val t = ((my - r[1] - thumbH / 2.0) / usable).coerceIn(0.0, 1.0)
        scroll = Math.round(t * maxScroll()).toInt().coerceIn(0, maxScroll())
    }

    /**
     * Half-open test on {x, y, w, h}: points on the right and bottom edges count as outside.
     */
    private fun hit(rect: IntArray, mx: Double, my: Double) =
        mx >= rect[0] && mx < rect[0] + rect[2] && my >= rect[1] && my < rect[1] + rect[3]

    /**
     * Plays class_3417.field_15015 through field_22787. Both calls are null-safe, so nothing plays
     * if either step returns null.
     */
    private fun playClick() {
        field_22787?.method_1483()?.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
    }

    /**
     * When the cursor is over the picker pane, the picker scrolls first; a positive v moves its
     * list up.
     */
    override fun mouseScrolledScaled(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        // Inline custom-command picker pane scrolls independently.
        if (tab == Tab.COMMANDS && mouseX >= ccLeft && mouseX < ccLeft + ccWidth &&
            mouseY >= ccTop && mouseY < ccBottom
        ) {
            val n = ccRows().size
            val maxCc = (n - ccVisible).coerceAtLeast(0)
            ccScroll = (ccScroll - v.toInt()).coerceIn(0, maxCc)
            return true
        }
        // Elsewhere on the tree tabs, each wheel event moves the tree one row. The band is
        // re-applied because the rows under the still cursor have changed. At either end of the
        // list the event falls through to the widgets.
        if (tab != Tab.SETTINGS) {
            var moved = false
            if (v > 0 && scroll > 0) { scroll--; moved = true }
            if (v < 0 && scroll < maxScroll()) { scroll++; moved = true }
            if (moved && bandActive) applyBand()
            if (moved) return true
        }
        return mouseScrolledWidgets(mouseX, mouseY, h, v)
    }

    /**
     * Draws the scrollable list of custom commands (from
     * [ClientCustomCommandList]) beside the features tree; blacklisted rows
     * are marked, and hovering a row shows its owner.
     */
    private fun renderCustomCommandPicker(g: class_332, mouseX: Int, mouseY: Int) {
        // Draws the title, the pane and up to ccVisible rows starting at ccScroll. Each row is 20
        // px with a 2 px gap; blacklisted rows get a red fill and outline, and a hovered row shows
        // its owner right-aligned.
        val x = ccLeft; val w = ccWidth; val top = ccTop; val bottom = ccBottom
        g.method_27535(field_22793, class_2561.method_43470("§fCustom commands on this server §8— click to blacklist"),
            x, top - 11, 0xFFFFFF)
        g.method_25294(x, top, x + w, bottom, 0x50101822)
        g.method_49601(x, top, w, bottom - top, 0xFF2E3A4C.toInt())

        val rows = ccRows()
        if (rows.isEmpty()) {
            // Tells an empty report apart from a search that filters every entry out.
            val msg = if (ClientCustomCommandList.entries.isEmpty())
                "§8No custom commands reported yet" else "§8No matches"
            g.method_27534(field_22793, class_2561.method_43470(msg), x + w / 2, top + 8, 0x888888)
            return
        }
        ccScroll = ccScroll.coerceIn(0, (rows.size - ccVisible).coerceAtLeast(0))
        val end = (ccScroll + ccVisible).coerceAtMost(rows.size)
        for (i in ccScroll until end) {
            val (owner, name, cmd) = rows[i]
            val ry = top + (i - ccScroll) * ccRowH
            val hover = mouseX >= x && mouseX < x + w && mouseY >= ry && mouseY < ry + ccRowH - 2
            val on = isBlacklisted(cmd)
            g.method_25294(x + 1, ry + 1, x + w - 1, ry + ccRowH - 2, if (on) (if (hover) 0x60B03030 else 0x50902020)
                else (if (hover) 0x40FFFFFF else 0x30000000))
            if (on) g.method_49601(x + 1, ry + 1, w - 2, ccRowH - 3, 0xFFCC4444.toInt())
            val mark = if (on) "§c✖ " else "§7• "
            // Newlines are flattened and the command is cut to 40 characters, so each entry stays
            // on one line.
            val oneLine = cmd.replace('\n', ' ').trim()
            val label = "$mark§f$name  §8${oneLine.take(40)}"
            g.method_51439(field_22793, class_2561.method_43470(label), x + 5, ry + 6, -1, false)
            if (hover) {
                val who = "by $owner"
                g.method_51439(field_22793, class_2561.method_43470("§8$who"), x + w - 6 - field_22793.method_1727(who), ry + 6, 0xFF888888.toInt(), false)
            }
        }
        // The footer range is 1-based: ccScroll 0 with 11 visible rows out of 30 shows "1-11 /
        // 30".
        if (rows.size > ccVisible)
            g.method_27535(field_22793, class_2561.method_43470(
                "§8${ccScroll + 1}-$end / ${rows.size} (scroll)"), x + 4, bottom + 2, 0x888888)
    }

    /** Toggle the blacklist for the picker row under the cursor. */
    private fun clickCustomCommandPicker(mouseX: Double, mouseY: Double): Boolean {
        // Returns true for any click inside the pane, even below the last row, so such a click
        // never starts a band or selects a card. The search box lies above ccTop, so clicks on it
        // pass on.
        if (tab != Tab.COMMANDS) return false
        val x = ccLeft; val w = ccWidth; val top = ccTop; val bottom = ccBottom
        if (mouseX < x || mouseX >= x + w || mouseY < top || mouseY >= bottom) return false
        val rows = ccRows()
        // Row index is ccScroll plus whole 20 px rows from the pane top; for example, 45 px down
        // with ccScroll 3 gives index 5.
        val idx = ccScroll + ((mouseY - top) / ccRowH).toInt()
        if (idx !in rows.indices) return true
        // Toggles by the command text, the third element, so entries that share the same command
        // also share one blacklist state.
        toggleBlacklisted(rows[idx].third)
        playClick()
        return true
    }

    /** Labels of everything currently disabled, for the resting panel. */
    private fun disabledLabels(): List<String> {
        // Maps every key in both trees to its label, then lists the disabled keys sorted by key
        // rather than by label. A key that no node has is shown as the raw key.
        if (disabled.isEmpty()) return emptyList()
        val labels = HashMap<String, String>()
        fun walk(n: StaffTree.Node) { labels[n.key] = n.label; n.children.forEach { walk(it) } }
        StaffTree.ABILITIES.forEach { walk(it) }
        StaffTree.COMMANDS.forEach { walk(it) }
        return disabled.sorted().map { labels[it] ?: it }
    }

    /** A wide slider with a proper float range (the vanilla one is 0–1 only). */
    private class DoubleSlider(
        x: Int, y: Int, width: Int, height: Int,
        private val label: String, private val integer: Boolean,
        private val min: Double, private val max: Double, initial: Double,
        private val onChange: (Double) -> Unit,
    ) : class_357(x, y, width, height, class_2561.method_43473(), ((initial - min) / (max - min)).coerceIn(0.0, 1.0)) {
        /**
         * The position is stored normalised: min 0, max 10 and initial 2.5 start at 0.25, and an
         * out-of-range initial value is clamped to the nearest end. The init block sets the
         * caption right away.
         */
        init { method_25346() }
        /**
         * field_22753 holds that normalised position; this maps it back into min..max.
         */
        private fun current(): Double = min + field_22753 * (max - min)
        override fun method_25346() {
            // Integer sliders display the value truncated, but onChange still receives the
            // unrounded double.
            val text = if (integer) "$label: ${current().toInt()}" else "$label: ${"%.1f".format(current())}"
            method_25355(class_2561.method_43470(text))
        }
        /**
         * Each value change reports the new value back to the owning screen's field.
         */
        override fun method_25344() { onChange(current()) }
    }
}
