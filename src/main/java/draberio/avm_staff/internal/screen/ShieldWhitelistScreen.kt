/*
 * Shows and edits a whitelist stored as a data component on the player's held stack, but only
 * while StaffUtil.getItemInStaff reports class_1802.field_8866 for that stack. Each tick, rebuild
 * merges the whitelist with the connection's player list, or lists whitelisted entities, applies
 * the search query and clamps the scroll. renderScaled draws only the visible slice of shown,
 * starting at scroll. A click on a row sends a packet to the server and applies the same change to
 * the local stack, so the next rebuild already reflects it. The scroll wheel, the scrollbar drag
 * and rebuild all write the shared scroll index, and each keeps it within 0..maxScroll.
 */
package draberio.avm_staff.internal.screen

import java.util.UUID

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1068
import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1826
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_342
import net.minecraft.class_4185
import net.minecraft.class_640
import net.minecraft.class_7532
import net.minecraft.class_7923

import opekope2.avm_staff.util.StaffUtil

import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.ShieldWhitelistComponent
import draberio.avm_staff.internal.networking.c2s.play.RemoveShieldEntityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetShieldFriendC2SPacket

/**
 * Shield whitelist manager. A scrollable list with a live search box, scaled UI, and tabs for
 * players and entities. Clicking a player row toggles it; entity rows have a red Remove chip.
 * Search matches only the name column.
 */
@Environment(EnvType.CLIENT)
class ShieldWhitelistScreen : ScaledScreen(class_2561.method_43470("Shield Whitelist")) {

    /**
     * These override ScaledScreen's minimum size; vw and vh used throughout also come from
     * ScaledScreen.
     */
    override val minW = 500
    override val minH = 320

    private enum class Tab { PLAYERS, ENTITIES }

    /**
     * entry is non-null only for online players taken from the player list, and is used for the
     * head skin; type is the entity type id string and stays empty for player rows.
     */
    private data class Row(
        val uuid: UUID, val name: String, val online: Boolean, val entry: class_640?,
        val entity: Boolean, val type: String = "",
    )

    /** UUID of the entity we're riding (can't be removed while mounted), or null. */
    private fun lockedMount(): UUID? = class_310.method_1551().field_1724?.method_5854()?.method_5667()

    private var tab = Tab.PLAYERS
    private var shown: List<Row> = emptyList()
    /**
     * Index in shown of the first visible row; every writer clamps it to 0..maxScroll.
     */
    private var scroll = 0
    /**
     * Set when a click lands on the scrollbar track and cleared on the next mouse release, so
     * drags keep scrolling even after the pointer leaves the track.
     */
    private var dragging = false
    private var query = ""
    /**
     * Assigned in method_25426; renderScaled reads it, so drawing before that call would throw.
     */
    private lateinit var searchBox: class_342

    private val listTop = 84
    private val listBottom get() = vh - 40
    /**
     * Capped at 420 and centred: for example, vw 500 gives 456, which is coerced to 420, so
     * listLeft is 40.
     */
    private val listW get() = (vw - 44).coerceAtMost(420)
    private val listLeft get() = (vw - listW) / 2
    private val rowH = 26
    /**
     * With vh 320, listBottom is 280 and (280 - 84) / 26 = 7 rows; the result is at least 1 even
     * on tiny heights.
     */
    private val visibleRows get() = ((listBottom - listTop) / rowH).coerceAtLeast(1)
    /**
     * For example, 20 shown rows with 7 visible give maxScroll 13; it is 0 whenever everything
     * fits.
     */
    private val maxScroll get() = (shown.size - visibleRows).coerceAtLeast(0)

    /**
     * Falls back to an empty component when there is no player or the staff item does not match,
     * so callers never see null.
     */
    private fun whitelist(): ShieldWhitelistComponent {
        val stack = class_310.method_1551().field_1724?.method_6047() ?: return ShieldWhitelistComponent()
        return if (StaffUtil.getItemInStaff(stack) == class_1802.field_8866)
            stack.method_57825(DataComponentTypes.SHIELD_WHITELIST.get(), ShieldWhitelistComponent())
        else ShieldWhitelistComponent()
    }

    /**
     * The same guard as whitelist(): the change is written back to the stack only when the staff
     * item matches, otherwise the request goes only to the server.
     */
    private fun optimisticRemoveEntity(id: UUID) {
        val stack = class_310.method_1551().field_1724?.method_6047() ?: return
        if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return
        val wl = stack.method_57825(DataComponentTypes.SHIELD_WHITELIST.get(), ShieldWhitelistComponent())
        stack.method_57379(DataComponentTypes.SHIELD_WHITELIST.get(), wl.withEntity(id, "", "", false))
    }

    private fun optimisticSetPlayer(id: UUID, name: String, on: Boolean) {
        val stack = class_310.method_1551().field_1724?.method_6047() ?: return
        if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return
        val wl = stack.method_57825(DataComponentTypes.SHIELD_WHITELIST.get(), ShieldWhitelistComponent())
        stack.method_57379(DataComponentTypes.SHIELD_WHITELIST.get(), wl.withPlayer(id, name, on))
    }

    private fun rebuild() {
        val wl = whitelist()
        val self = class_310.method_1551().field_1724?.method_5667()
        val rows: List<Row> = if (tab == Tab.PLAYERS) {
            // Online players first (alphabetical) with a head; offline-whitelisted appended
            // after, ghost-styled so it's obvious they aren't online right now.
            val online = class_310.method_1551().method_1562()?.method_2880()
                ?.filter { it.method_2966().id != self } ?: emptyList()
            // Offline whitelisted players whose id is online are excluded through this set, so no
            // player appears twice.
            val onlineIds = online.map { it.method_2966().id }.toHashSet()
            val onlineRows = online.map { Row(it.method_2966().id, it.method_2966().name, true, it, false) }
            // The local player is also excluded here, so you never see yourself even if you are on
            // the whitelist.
            val offlineRows = wl.players.filter { it.id !in onlineIds && it.id != self }
                .map { Row(it.id, it.name, false, null, false) }
            (onlineRows + offlineRows).sortedWith(compareByDescending<Row> { it.online }.thenBy { it.name.lowercase() })
        } else {
            // Disambiguate identical whitelisted names ("Name (1)") — UUID is hidden, so
            // duplicates would otherwise look broken.
            val seen = HashMap<String, Int>()
            // Numbering happens after sorting and is keyed on the exact name, so three entries
            // named Wolf become Wolf, Wolf (1), Wolf (2), while "wolf" and "Wolf" count
            // separately.
            wl.entities.map { Row(it.id, it.name, false, null, true, it.type) }
                .sortedBy { it.name.lowercase() }
                .map { r -> val n = seen.getOrDefault(r.name, 0); seen[r.name] = n + 1; if (n == 0) r else r.copy(name = "${r.name} ($n)") }
        }
        // Filter by name only (UUIDs aren't searchable).
        shown = if (query.isBlank()) rows
            else rows.filter { it.name.lowercase().contains(query.lowercase()) }
        // Filtering can shrink the list below the current scroll: with scroll 10 and only 3
        // matches, maxScroll is 0, so scroll becomes 0.
        scroll = scroll.coerceIn(0, maxScroll)
    }

    /** Rebuild rows every tick so the list follows whitelist and tab-list changes. */
    override fun method_25393() { super.method_25393(); rebuild() }

    /**
     * rebuild runs before any widget is placed, so shown and scroll are valid for the first frame;
     * both tab buttons reset scroll to the top.
     */
    override fun method_25426() {
        super.method_25426(); rebuild()
        method_37063(class_4185.method_46430(class_2561.method_43470("Players")) { tab = Tab.PLAYERS; scroll = 0; rebuild() }
            .method_46434(listLeft, 40, listW / 2 - 2, 18).method_46431())
        method_37063(class_4185.method_46430(class_2561.method_43470("Entities")) { tab = Tab.ENTITIES; scroll = 0; rebuild() }
            .method_46434(listLeft + listW / 2 + 2, 40, listW / 2 - 2, 18).method_46431())
        // Live search box: type to filter.
        searchBox = class_342(this.field_22793, listLeft, 62, listW, 18, class_2561.method_43470(""))
            .apply {
                method_47404(class_2561.method_43470("§7Search…"))
                method_1852(query)
                // Every keystroke updates query, jumps to the top and rebuilds, so the filter is
                // live.
                method_1863 { q -> query = q; scroll = 0; rebuild() }
            }
        // Registered with method_25429 rather than method_37063 like the buttons, and renderScaled
        // draws it explicitly.
        method_25429(searchBox)
        method_37063(class_4185.method_46430(class_2561.method_43470("Done")) { method_25419() }
            .method_46434(vw / 2 - 60, vh - 26, 120, 20).method_46431())
    }

    /**
     * slot counts from the top visible row; the height of rowH - 3 leaves a 3 px gap between rows.
     */
    private fun rowRect(slot: Int) = intArrayOf(listLeft, listTop + slot * rowH, listW, rowH - 3)

    /** Scrollbar track (x, y, w, h) or null when everything fits. */
    private fun scrollbarRect(): IntArray? {
        if (maxScroll <= 0) return null
        // The track sits 4 px right of the list and spans exactly the visible rows: 7 rows give a
        // 182 px track.
        return intArrayOf(listLeft + listW + 4, listTop, 4, visibleRows * rowH)
    }

    override fun renderScaled(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        context.method_25294(0, 0, vw, vh, 0xF00B0E14.toInt())
        // Panel is centered on the list; the scrollbar sits inside its right margin.
        val px = listLeft - 10
        val pw = listW + 20
        context.method_25294(px, 6, px + pw, vh - 8, 0x66101822)
        context.method_49601(px, 6, pw, vh - 14, 0xFF2E3A4C.toInt())
        context.method_25294(px, 6, px + pw, 24, 0x9013243A.toInt())
        context.method_27534(this.field_22793,
            class_2561.method_43470("§b§lShield Whitelist"), vw / 2, 8, 0xFFFFFF)
        context.method_27534(this.field_22793, class_2561.method_43470(
            if (tab == Tab.PLAYERS) "§7Shift+right-click a player/mob to whitelist — allowed inside your shield."
            else "§7Whitelisted mobs (Shift+right-click to add) stand inside your shield too."),
            vw / 2, 27, 0x889AAA)
        renderWidgets(context, mouseX, mouseY, delta)   // tab buttons + Done
        searchBox.method_25394(context, mouseX, mouseY, delta)

        if (shown.isEmpty()) {
            context.method_27534(this.field_22793, class_2561.method_43470(
                if (tab == Tab.PLAYERS) "§8No players" else "§8No whitelisted mobs"),
                vw / 2, listTop + 24, 0x888888)
        }
        // Clamped again here because vw and vh may change between ticks, which changes visibleRows
        // and maxScroll.
        scroll = scroll.coerceIn(0, maxScroll)

        val end = (scroll + visibleRows).coerceAtMost(shown.size)
        for (i in scroll until end) {
            val row = shown[i]; val (x, y, w, h) = rowRect(i - scroll)
            val hover = mouseX in x until (x + w) && mouseY in y until (y + h)
            // Entity rows are always drawn as on; player rows query the whitelist for each row on
            // every frame.
            val on = if (row.entity) true else whitelist().hasPlayer(row.uuid)
            context.method_25294(x, y, x + w, y + h,
                if (on) (if (hover) 0x40157A2E else 0x30105022) else (if (hover) 0x40FFFFFF else 0x50000000))
            context.method_49601(x, y, w, h, if (on) 0xFF3FBF6A.toInt() else 0xFF2E3A4C.toInt())

            if (!row.entity) {
                // Head from the tab-list entry's skin, else the default skin for the UUID.
                class_7532.method_52722(context,
                    row.entry?.method_52810() ?: class_1068.method_4648(row.uuid), x + 5, y + 3, 18)
            } else {
                // Entity icon = its spawn egg; neutral swatch fallback when there is none.
                val eid = class_2960.method_12829(row.type)
                // An unparsable type string, or a type with no spawn egg, falls through to the
                // grey swatch.
                val etype = eid?.let { class_7923.field_41177.method_10223(it) }
                val egg = etype?.let { class_1826.method_8019(it) }
                if (egg != null) context.method_51427(class_1799(egg), x + 6, y + 4)
                else context.method_25294(x + 5, y + 3, x + 23, y + 21, 0xFF334455.toInt())
            }
            // Only player rows can be offline-styled; entity rows are built with online false but
            // still use the white name.
            val nameCol = if (!row.online && !row.entity) "§8" else "§f"
            val tag = if (!row.online && !row.entity) " §8(offline)" else ""
            context.method_51439(this.field_22793,
                class_2561.method_43470("$nameCol${row.name}$tag"), x + 30, y + (h - 8) / 2, -1, false)

            // Toggle chip: "✔ Allowed" / "+ Allow" for players, a red "✖ Remove" for entities; the one
            // mob we're riding is locked instead.
            val chipW = 74; val chipX = x + w - chipW - 5; val chipY = y + 3; val chipH = h - 6
            val chipHover = mouseX in chipX until (chipX + chipW) && mouseY in chipY until (chipY + chipH)
            val locked = row.entity && row.uuid == lockedMount()
            context.method_25294(chipX, chipY, chipX + chipW, chipY + chipH, when {
                locked -> 0xFF3A3A3A.toInt()
                // An allowed player's chip turns red on hover, hinting that a click will revoke
                // it.
                on -> if (chipHover) 0xFF7A1E1E.toInt() else 0xFF166630.toInt()
                else -> if (chipHover) 0xFF1E7A3E.toInt() else 0xFF303030.toInt()
            })
            val label = when {
                locked -> "§7⚓ Riding"
                row.entity -> "§c✖ Remove"
                on -> "§a✔ Allowed"
                else -> "§7+ Allow"
            }
            // The label is centred using its measured width; the 8 in the vertical maths is the
            // text height assumed by the layout.
            context.method_51439(this.field_22793, class_2561.method_43470(label),
                chipX + (chipW - this.field_22793.method_1727(label)) / 2, chipY + (chipH - 8) / 2, -1, false)
        }

        // Scrollbar (only when scrolling is possible): track + draggable thumb, right of the list.
        scrollbarRect()?.let { (sx, sy, sw, sh) ->
            context.method_25294(sx, sy, sx + sw, sy + sh, 0x60000000)
            // scrollbarRect is non-null only when maxScroll > 0, so the division below cannot
            // divide by zero. Example: sh 182, 7 visible of 20 gives thumbH 63, and scroll 13 puts
            // thumbY at sy + 119.
            val thumbH = (sh * visibleRows / shown.size).coerceAtLeast(12)
            val thumbY = sy + (sh - thumbH) * scroll / maxScroll
            context.method_25294(sx, thumbY, sx + sw, thumbY + thumbH, 0xFF889AAA.toInt())
        }
    }

    /** Set the scroll position from a vertical mouse position along the scrollbar track. */
    private fun scrollToMouse(my: Double) {
        // Example: 91 px down a 182 px track with maxScroll 13 gives frac 0.5, which truncates to
        // scroll 6.
        val (_, sy, _, sh) = scrollbarRect() ?: return
        val frac = ((my - sy) / sh).coerceIn(0.0, 1.0)
        scroll = (frac * maxScroll).toInt().coerceIn(0, maxScroll)
    }

    override fun mouseClickedScaled(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Start a drag on the scrollbar thumb/track.
        scrollbarRect()?.let { (sx, sy, sw, sh) ->
            if (mouseX >= sx - 2 && mouseX < sx + sw + 2 && mouseY >= sy && mouseY < sy + sh) {
                dragging = true; scrollToMouse(mouseY); return true
            }
        }
        val end = (scroll + visibleRows).coerceAtMost(shown.size)
        for (i in scroll until end) {
            val row = shown[i]; val (x, y, w, h) = rowRect(i - scroll)
            // The whole row is the click target, not just the chip.
            if (mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h) {
                if (row.entity) {
                    // The click is consumed with no packet and no sound.
                    if (row.uuid == lockedMount()) return true   // the mount we're riding can't be removed
                    RemoveShieldEntityC2SPacket(row.uuid).sendToServer()
                    optimisticRemoveEntity(row.uuid); rebuild()
                } else {
                    // Toggles against the current local whitelist, so a second click sends the
                    // opposite value.
                    val on = !whitelist().hasPlayer(row.uuid)
                    SetShieldFriendC2SPacket(row.uuid, row.name, on).sendToServer()
                    optimisticSetPlayer(row.uuid, row.name, on); rebuild()
                }
                // The sound plays after either kind of change, but not for the locked mount, which
                // returned earlier.
                class_310.method_1551().method_1483().method_4873(
                    class_1109.method_47978(class_3417.field_15015, 1.0f))
                return true
            }
        }
        // Clicks outside the rows and the scrollbar go to the widgets.
        return mouseClickedWidgets(mouseX, mouseY, button)   // search field + tab buttons + Done
    }

    override fun mouseDraggedScaled(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (dragging) { scrollToMouse(mouseY); return true }
        return super.mouseDraggedScaled(mouseX, mouseY, button, dx, dy)
    }

    override fun mouseReleasedScaled(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (dragging) { dragging = false; return true }
        return super.mouseReleasedScaled(mouseX, mouseY, button)
    }

    override fun mouseScrolledScaled(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        if (maxScroll > 0) {
            // Positive v scrolls up one row per whole unit; values with magnitude under 1 truncate
            // to 0 and do not move the list, though the event is still consumed.
            scroll = (scroll - v.toInt()).coerceIn(0, maxScroll)
            return true
        }
        return super.mouseScrolledScaled(mouseX, mouseY, h, v)
    }

}
