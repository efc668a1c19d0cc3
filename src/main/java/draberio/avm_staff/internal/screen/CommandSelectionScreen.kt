/*
 * Shows a searchable, tabbed grid of command tiles and turns clicks on them into actions:
 * configuring a built-in command through the onSelect callback, arming a custom command, opening
 * the custom-command editor, or toggling a favourite. method_25426 builds the search box and tab
 * buttons, then updateFilteredCommands rebuilds filteredCommands, and the parallel customRefs,
 * whenever the tab, the search text or the favourites change. Rendering and click handling walk
 * the same window of filteredCommands, starting at scrollRow * itemsPerRow, with the same cell
 * geometry, so a tile is hit exactly where it is drawn. Dragging the bottom-right handle writes
 * new column and row counts into CommandBlockConfig while dragging and saves them on release. The
 * scrollbar and mouse wheel only move scrollRow, which is clamped to maxScrollRow after every
 * change that can shrink the list.
 */
package draberio.avm_staff.internal.screen

import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_342
import net.minecraft.class_4185
import net.minecraft.class_437
import draberio.avm_staff.commandblock.ArmedCommandClient
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.StaffTree
import draberio.avm_staff.internal.command.CommandFavoritesStore
import draberio.avm_staff.internal.command.CustomCommand
import draberio.avm_staff.internal.command.CustomCommandStore
import draberio.avm_staff.internal.command.RecentCommandsManager
import draberio.avm_staff.internal.command.iconStack
import draberio.avm_staff.internal.networking.c2s.play.ExecuteCommandC2SPacket

/**
 * onSelect receives the CommandData of a built-in tile on left-click; custom tiles and the "+ Add"
 * tile never reach it.
 */
class CommandSelectionScreen(
    private val onSelect: (CommandData) -> Unit
) : ScaledScreen(class_2561.method_43470("Command Selector")) {

    /**
     * Assigned in method_25426, which must run before updateFilteredCommands, rendering or the key
     * handlers read it.
     */
    private lateinit var searchBox: class_342
    /**
     * Index of the first visible grid row, so the first visible tile is scrollRow * itemsPerRow;
     * it is kept within 0..maxScrollRow().
     */
    private var scrollRow = 0

    // Grid geometry (configurable)
    private val itemsPerRow: Int get() = CommandBlockConfig.commandSelectionColumns.toInt().coerceIn(CommandBlockConfig.MIN_COMMAND_COLS.toInt(), CommandBlockConfig.MAX_COMMAND_COLS.toInt())
    /**
     * Compared against filteredCommands.size in showResizeHandle, so the "+ Add" tile counts
     * toward this threshold.
     */
    private val MIN_RESIZE = 5   // minimum number of entries before the resize handle shows

    /**
     * Tile size and spacing are in the screen's scaled coordinates; gridTop leaves room for the
     * title, search box, tabs and tab label, which are drawn at y 8, 25, 55 and 82.
     */
    private val itemWidth = 72
    private val itemHeight = 50
    private val padding = 8
    private val gridTop = 110

    /**
     * One grid step including the gap: with these values a cell is 80 px wide and 58 px tall, and
     * each tile starts at a multiple of these steps from the grid origin.
     */
    private val cellW get() = itemWidth + padding
    private val cellH get() = itemHeight + padding

    /** Favourite key for the tile at [filteredIndex], or null (e.g. the "+ Add" tile). */
    private fun favKeyFor(filteredIndex: Int): String? {
        // getOrNull returns null for an out-of-range index instead of throwing.
        val cmd = filteredCommands.getOrNull(filteredIndex) ?: return null
        if (cmd.id == "custom_add") return null
        val ref = customRefs.getOrNull(filteredIndex)
        // A non-null ref marks a custom tile, which is keyed by name through customKey; built-ins
        // use their id directly, and updateFilteredCommands resolves favourite keys back into
        // tiles by the same two forms.
        return if (ref != null) CommandFavoritesStore.customKey(ref.name) else cmd.id
    }

    /**
     * True when StaffTree has disabled this command. Built-in commands key by
     * category and id; custom commands share the `cmd.custom` key.
     */
    private fun isCmdLocked(cmd: CommandData): Boolean {
        // The "+ Add" tile is never locked, so it always opens the editor.
        if (cmd.id == "custom_add") return false
        // Every custom tile maps to the same key, so disabling "cmd.custom" locks all custom
        // commands at once.
        val key = if (cmd.category == CommandCategory.CUSTOM) "cmd.custom"
                  else StaffTree.commandKey(cmd.category.name, cmd.id)
        return StaffTree.isDisabled(key)
    }

    // Resizing the grid by dragging its bottom-right corner
    private var resizingGrid = false
    /**
     * Pointer position and grid size captured when the handle is pressed; mouseDraggedScaled
     * measures each drag from these start values, not from the previous event, so rounding does
     * not accumulate.
     */
    private var resizeStartX = 0.0
    private var resizeStartY = 0.0
    private var resizeStartCols = 0
    private var resizeStartRows = 0

    // Visible rows: the configured count, capped to what fits above the Close button.
    private fun visibleRows(): Int {
        // An infinite or NaN config value falls back to 4 rows, and anything below 1 becomes 1.
        val desired = (CommandBlockConfig.maxCommandBoxes.let { if (it.isInfinite() || it.isNaN()) 4 else it.toInt() }).coerceAtLeast(1)
        // 38 px at the bottom stay free for the Close button, which method_25426 places at vh -
        // 28.
        val bottomLimit = vh - 38
        // Example: with vh 400, (400 - 38 - 110) / 58 = 252 / 58 = 4 rows fit, so a configured 6
        // is cut to 4; integer division drops any partial row.
        val fit = ((bottomLimit - gridTop) / cellH).coerceAtLeast(1)
        return desired.coerceAtMost(fit)
    }

    /** Maximum number of rows that fit on the current screen. */
    private fun maxFitRows(): Int = ((vh - 38 - gridTop) / cellH).coerceAtLeast(1)

    /**
     * Ceiling division: 11 tiles at 5 per row give 3 rows, the last only partly filled.
     */
    private fun totalRows(): Int =
        Math.ceil(filteredCommands.size.toDouble() / itemsPerRow).toInt()

    /**
     * Zero when every row fits, which disables wheel scrolling and the scrollbar and pulls
     * scrollRow back to 0.
     */
    private fun maxScrollRow(): Int = (totalRows() - visibleRows()).coerceAtLeast(0)

    // Grid horizontal start, centred on the screen
    private fun gridStartX(): Int = (vw - (itemsPerRow * cellW + 10)) / 2

    // Bottom-right resize handle rect (x, y, w, h)
    private fun gridHandleRect(): IntArray {
        // The 8 px handle sits 4 px up and left of the grid's outer corner, so it straddles that
        // corner; with 5 columns and 4 rows it lands at gridStartX() + 396, 110 + 228.
        val x = gridStartX() + itemsPerRow * cellW - 4
        val y = gridTop + visibleRows() * cellH - 4
        return intArrayOf(x, y, 8, 8)
    }

    /**
     * This order is not the button order; method_25426 lays buttons out from its own list, and
     * RECENT gets a button only when showRecentTab is on.
     */
    private enum class Tab { ALL, FAVORITES, RECENT, EFFECTS, ENCHANTS, EXPERIENCE, ATTRIBUTES, MISC, GIVE, MODIFY, STRUCTURE, CUSTOM }
    /**
     * The field keeps its value when method_25426 runs again, so the same tab stays selected.
     */
    private var currentTab = Tab.ALL

    private var allCommands = Commands.ALL_COMMANDS
    /**
     * Always replaced as a whole and never mutated in place, so the render and click loops index
     * one consistent list.
     */
    private var filteredCommands: List<CommandData> = emptyList()
    // Parallel to filteredCommands: the source CustomCommand for custom tiles,
    // null for regular commands and the "+ Add" tile.
    private var customRefs: List<CustomCommand?> = emptyList()

    /**
     * Reloading the custom commands before anything else means a command that has just been added
     * or edited appears as soon as the grid is rebuilt.
     */
    override fun method_25426() {
        // Refresh the custom commands from the held staff.
        CustomCommandStore.loadFromHeldStaff()
        super.method_25426()

        // Recent tab only shows when enabled in the config.
        if (currentTab == Tab.RECENT && !CommandBlockConfig.showRecentTab) {
            // Without this reset the screen could stay on a tab that has no button.
            currentTab = Tab.ALL
        }

        val searchWidth = 250
        val searchX = (vw - searchWidth) / 2
        val searchY = 25

        searchBox = class_342(field_22793, searchX, searchY, searchWidth, 20, class_2561.method_43470("Search commands..."))
        searchBox.method_1880(50)
        // The callback refilters the grid, so the tiles follow the typed text.
        searchBox.method_1863 { updateFilteredCommands() }
        method_25429(searchBox)
        method_48265(searchBox)

        // ── Tab buttons ──────────────────────────────────────────────────────
        val tabHeight = 18
        val tabY = 55
        val tabGap = 4

        // Buttons are laid out in this list's order; the Recent entry is left out when
        // showRecentTab is off, so the others close up.
        val tabDefs = buildList {
            add(Tab.ALL to "All")
            add(Tab.FAVORITES to "⭐")
            if (CommandBlockConfig.showRecentTab) add(Tab.RECENT to "⏳")
            add(Tab.EFFECTS to "Effects")
            add(Tab.ENCHANTS to "Enchants")
            add(Tab.EXPERIENCE to "XP")
            add(Tab.ATTRIBUTES to "Attrs")
            add(Tab.MISC to "Misc")
            add(Tab.GIVE to "Give")
            add(Tab.MODIFY to "Modify")
            add(Tab.STRUCTURE to "Struct")
            add(Tab.CUSTOM to "Custom")
        }
        val maxRowWidth = vw - 20
        // The row width is shared evenly and then clamped to 34..70. Example: vw 480 with all 12
        // tabs gives (460 - 44) / 12 = 34, totalTabWidth 34 * 12 + 44 = 452, and the row starts at
        // x 14.
        val computed = (maxRowWidth - tabGap * (tabDefs.size - 1)) / tabDefs.size
        val tabWidth = computed.coerceIn(34, 70)
        val totalTabWidth = tabWidth * tabDefs.size + tabGap * (tabDefs.size - 1)
        val tabStartX = (vw - totalTabWidth) / 2

        tabDefs.forEachIndexed { i, (tab, label) ->
            val x = tabStartX + i * (tabWidth + tabGap)
            method_37063(
                class_4185.method_46430(class_2561.method_43470(label)) {
                    // Switching tabs resets scrolling to the top before refiltering, since the new
                    // list has a different row count.
                    currentTab = tab
                    scrollRow = 0
                    updateFilteredCommands()
                    playClickSound()
                }.method_46434(x, tabY, tabWidth, tabHeight).method_46431()
            )
        }

        // Close
        method_37063(
            class_4185.method_46430(class_2561.method_43470("Close")) { method_25419() }
                .method_46434((vw - 100) / 2, vh - 28, 100, 20)
                .method_46431()
        )

        // Initial fill; it comes after searchBox is created because updateFilteredCommands reads
        // its text.
        updateFilteredCommands()
    }

    /** Builds a tile for one custom command, paired with the command it came from. */
    private fun customTile(cc: CustomCommand): Pair<CommandData, CustomCommand> =
        CommandData(
            "custom_command",
            cc.name,
            iconStack(cc),
            CommandCategory.CUSTOM,
            CommandConfig(command = cc.command),
        ) to cc

    /**
     * Takes one of two paths: Custom and Favorites build (tile, source) pairs, so customRefs stays
     * index-aligned with filteredCommands, while every other tab resolves built-ins only and
     * leaves customRefs empty. Both paths end by clamping scrollRow, because the new list may have
     * fewer rows.
     */
    private fun updateFilteredCommands() {
        val search = searchBox.method_1882().lowercase()
        // Reset first so built-in tabs end with no stale custom references; favKeyFor then falls
        // back to each command's id.
        customRefs = emptyList()

        if (currentTab == Tab.CUSTOM || currentTab == Tab.FAVORITES) {
            val pairs = mutableListOf<Pair<CommandData, CustomCommand?>>()
            if (currentTab == Tab.CUSTOM) {
                CustomCommandStore.commands.forEach { pairs += customTile(it) }
            } else {
                // Favourites: built-ins resolve from the registry, customs from the store.
                for (key in CommandFavoritesStore.all()) {
                    // Favourites keep the order CommandFavoritesStore.all() returns; a custom key
                    // whose command is no longer in the store is skipped, and an id missing from
                    // allCommands adds nothing.
                    if (key.startsWith("custom:")) {
                        val name = key.removePrefix("custom:")
                        val cc = CustomCommandStore.commands.find { it.name == name } ?: continue
                        pairs += customTile(cc)
                    } else {
                        allCommands.find { it.id == key }?.let { pairs += it to null }
                    }
                }
            }
            // Search is a lowercase substring match on either the name or the id, so one typed
            // fragment can match tiles through either field.
            val filtered = if (search.isEmpty()) pairs else pairs.filter {
                it.first.name.lowercase().contains(search) || it.first.id.lowercase().contains(search)
            }
            // Split only after filtering, so both lists keep identical indices.
            val data = filtered.map { it.first }.toMutableList()
            val refs = filtered.map { it.second }.toMutableList()
            if (currentTab == Tab.CUSTOM) {
                // The "+ Add" tile is appended after the search filter, so a search never hides
                // it, and its null ref keeps the two lists aligned.
                data += CommandData(
                    "custom_add",
                    "➕ Add",
                    class_1799(class_1802.field_8674),
                    CommandCategory.CUSTOM,
                    CommandConfig()
                )
                refs += null
            }
            filteredCommands = data
            customRefs = refs
            scrollRow = scrollRow.coerceIn(0, maxScrollRow())
            return
        }

        filteredCommands = when (currentTab) {
            // Never reached because of the early return above, but the when must still cover every
            // tab.
            Tab.CUSTOM, Tab.FAVORITES -> emptyList()  // handled above
            Tab.ALL -> allCommands
            // Recent entries map back to the registry by id; ids missing from allCommands are
            // dropped, and repeats collapse to their first occurrence in recentCommands' order.
            Tab.RECENT -> RecentCommandsManager.recentCommands
                .mapNotNull { recent ->
                    allCommands.find { it.id == recent.commandId }
                }.distinctBy { it.id }
            Tab.EFFECTS -> allCommands.filter { it.category == CommandCategory.EFFECTS }
            Tab.ENCHANTS -> allCommands.filter { it.category == CommandCategory.ENCHANTMENTS }
            Tab.EXPERIENCE -> allCommands.filter { it.category == CommandCategory.EXPERIENCE }
            Tab.ATTRIBUTES -> allCommands.filter { it.category == CommandCategory.ATTRIBUTES }
            Tab.MISC -> allCommands.filter { it.category == CommandCategory.MISC }
            Tab.GIVE -> allCommands.filter { it.category == CommandCategory.GIVE }
            Tab.MODIFY -> allCommands.filter { it.category == CommandCategory.MODIFY }
            Tab.STRUCTURE -> allCommands.filter { it.category == CommandCategory.STRUCTURE }
        }

        // Applied after the tab filter, so a search only narrows the current tab.
        if (search.isNotEmpty()) {
            filteredCommands = filteredCommands.filter {
                it.name.lowercase().contains(search) || it.id.lowercase().contains(search)
            }
        }

        // Example: if the list shrinks from 30 tiles to 8 with 5 per row and 4 rows visible,
        // maxScrollRow becomes 0 and a scrollRow of 3 is pulled back to 0.
        scrollRow = scrollRow.coerceIn(0, maxScrollRow())
    }

    override fun renderScaled(g: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The translucent backdrop is drawn first so everything else sits over it.
        g.method_25294(0, 0, vw, vh, 0xC0101010.toInt())
        renderWidgets(g, mouseX, mouseY, delta)

        // Title
        g.method_27534(field_22793, class_2561.method_43470("Select Command"), vw / 2, 8, 0xFFFFFF)

        // Search box backing panel
        val searchWidth = 250
        // Same geometry as in method_25426; the backing panel reaches 5 px beyond the box on each
        // side, so the two places must change together.
        val searchX = (vw - searchWidth) / 2
        val searchY = 25
        g.method_25294(searchX - 5, searchY - 5, searchX + searchWidth + 5, searchY + 25, 0x80000000.toInt())
        searchBox.method_25394(g, mouseX, mouseY, delta)

        // Tab indicator
        val tabText = when (currentTab) {
            // Counts here come from the stores, not from filteredCommands, so they ignore the
            // search text; only the All tab shows the filtered count.
            Tab.CUSTOM -> "§7Showing: §6Custom §8(${CustomCommandStore.commands.size}) §7— left-click run, right-click edit"
            Tab.FAVORITES -> "§7Showing: §e⭐ Favorites §8(${CommandFavoritesStore.all().size}) §7— right-click a tile to (un)favorite"
            Tab.ALL -> "§7Showing: §fAll Commands (${filteredCommands.size})"
            Tab.RECENT -> "§7Showing: §b🕐 Recent Commands §8(${RecentCommandsManager.recentCommands.size})"
            Tab.EFFECTS -> "§7Showing: §6Effects"
            Tab.ENCHANTS -> "§7Showing: §5Enchantments"
            Tab.EXPERIENCE -> "§7Showing: §aExperience"
            Tab.ATTRIBUTES -> "§7Showing: §cAttributes"
            Tab.MISC -> "§7Showing: §7Miscellaneous"
            Tab.GIVE -> "§7Showing: §aGive Items"
            Tab.MODIFY -> "§7Showing: §dModify Entity"
            Tab.STRUCTURE -> "§7Showing: §bStructures"
        }
        g.method_27534(field_22793, class_2561.method_43470(tabText), vw / 2, 82, 0xFFFFFF)

        // Grid
        renderCommandGrid(g, mouseX, mouseY)
        // Grid, then scrollbar, then the resize outline and handle, so the handle is drawn over
        // the corner of the last visible tile.
        renderScrollbar(g)

        // Resize handle (bottom-right of grid) with an outline of the grid bounds
        if (showResizeHandle()) {
            val gx = gridStartX()
            val gy = gridTop
            val gw = itemsPerRow * cellW
            val gh = visibleRows() * cellH
            // The outline sits 2 px outside the grid on every side.
            g.method_49601(gx - 2, gy - 2, gw + 4, gh + 4, 0x66FFFFFF)
            val h = gridHandleRect()
            // The hover area extends 3 px past each edge of the 8 px handle.
            val hovered = mouseX in (h[0] - 3) until (h[0] + h[2] + 3) &&
                    mouseY in (h[1] - 3) until (h[1] + h[3] + 3)
            val color = if (hovered || resizingGrid) 0xFF7CFFB0.toInt() else 0xFF44DD88.toInt()
            g.method_25294(h[0], h[1], h[0] + h[2], h[1] + h[3], color)
            // The inner fill is inset by 1 px, leaving a 1 px border in the outer colour.
            g.method_25294(h[0] + 1, h[1] + 1, h[0] + h[2] - 1, h[1] + h[3] - 1, 0xFF103322.toInt())
        }
    }

    private fun showResizeHandle(): Boolean =
        filteredCommands.size >= MIN_RESIZE

    /**
     * Draws only the visible window, indices startIndex until endIndex, where endIndex is capped
     * at the list size so the last page may be partly filled. Example: 5 per row, 4 rows and
     * scrollRow 2 give indices 10 until 30.
     */
    private fun renderCommandGrid(context: class_332, mouseX: Int, mouseY: Int) {
        val startX = gridStartX()
        val rows = visibleRows()
        val startIndex = scrollRow * itemsPerRow
        val endIndex = (startIndex + rows * itemsPerRow).coerceAtMost(filteredCommands.size)

        // Only one tooltip is kept and it is drawn after the loop, so tiles drawn later cannot
        // paint over it.
        var hoverTooltip: List<class_2561>? = null
        var tooltipMouseX = 0
        var tooltipMouseY = 0

        for (i in startIndex until endIndex) {
            val command = filteredCommands[i]
            val localIndex = i - startIndex
            // Position comes from the index within the window: with 5 per row, startIndex + 7
            // lands in row 1, column 2.
            val row = localIndex / itemsPerRow
            val col = localIndex % itemsPerRow

            val x = startX + col * cellW
            val y = gridTop + row * cellH

            // Upper bounds are exclusive, matching the click test in mouseClickedScaled.
            val hovered = mouseX in x until (x + itemWidth) && mouseY in y until (y + itemHeight)
            val locked = isCmdLocked(command)
            // Locked wins over hover, so a disabled tile never highlights.
            val bg = when {
                locked -> 0xA0401015.toInt()
                hovered -> 0x80FFFFFF.toInt()
                else -> 0x80000000.toInt()
            }
            context.method_25294(x, y, x + itemWidth, y + itemHeight, bg)

            // Icon
            context.method_51427(command.icon, x + itemWidth / 2 - 8, y + 6)

            // Locked command — dim + lock badge.
            if (locked) {
                // A second translucent fill over the icon dims the whole tile.
                context.method_25294(x, y, x + itemWidth, y + itemHeight, 0x70000000)
                context.method_51433(field_22793, "🔒", x + itemWidth - 12, y + itemHeight - 11, 0xFFFF5555.toInt(), true)
            }

            // Name (fit to width – scale down if necessary)
            val name = command.name
            val maxNameW = itemWidth - 4
            val nameW = field_22793.method_1727(name)
            // Long names are scaled down, not clipped. Example: a 100 px name with 68 px of room
            // gets scale 0.68; the stack moves to the tile centre, scales, then shifts left by
            // half the unscaled width so the scaled text stays centred.
            if (nameW > maxNameW) {
                val scale = maxNameW.toFloat() / nameW.toFloat()
                val stack = context.method_51448()
                stack.method_22903()
                stack.method_46416((x + itemWidth / 2).toFloat(), (y + 30).toFloat(), 0f)
                stack.method_22905(scale, scale, 1.0f)
                stack.method_46416(-(nameW / 2).toFloat(), 0f, 0f)
                context.method_51433(field_22793, name, 0, 0, 0xFFFFFF, true)
                stack.method_22909()
            } else {
                context.method_51433(field_22793, name, x + itemWidth / 2 - nameW / 2, y + 30, 0xFFFFFF, true)
            }

            // Corner badges (top-left): AVM-exclusive marker + favourite star.
            var nextX = x + 2
            if (command.avmExclusive) {
                context.method_51433(field_22793, "§9§lAVM", x + 2, y + 2, 0x55AAFF, true)
                // The star moves right past the AVM badge so they don't overlap; the width is
                // measured on the text without its formatting codes.
                nextX = x + 2 + field_22793.method_1727("AVM") + 3
            }
            // The "+ Add" tile gets no star because favKeyFor returns null for it.
            favKeyFor(i)?.let { fk ->
                if (CommandFavoritesStore.isFavorite(fk))
                    context.method_51433(field_22793, "⭐", nextX, y + 2, 0xFFFF00, true)
            }

            // Recent marker (top-right) — only when the Recent tab is enabled
            val isRecent = CommandBlockConfig.showRecentTab &&
                RecentCommandsManager.recentCommands.any { it.commandId == command.id }
            // Skipped on the Recent tab, where every tile would carry the marker.
            if (isRecent && currentTab != Tab.RECENT) {
                context.method_51433(field_22793, "🕐", x + itemWidth - 12, y + 2, 0x00FFFF, true)
            }

            // Tooltip selection (deferred so it draws on top)
            if (hovered) {
                // Custom tiles are recognised by a non-null ref, not by id, because every custom
                // tile has the id "custom_command".
                hoverTooltip = when {
                    command.id == "custom_add" -> listOf(class_2561.method_43470("§a➕ Add a custom command"))
                    customRefs.getOrNull(i) != null -> {
                        val ref = customRefs[i]!!
                        val fav = favKeyFor(i)?.let { CommandFavoritesStore.isFavorite(it) } == true
                        listOf(
                            class_2561.method_43470("§f" + command.name),
                            class_2561.method_43470("§7§o" + ref.command),
                            class_2561.method_43470(""),
                            class_2561.method_43470("§aLeft-click: §7Run"),
                            class_2561.method_43470(if (fav) "§eRight-click: §7Unfavorite" else "§eRight-click: §7Favorite"),
                            class_2561.method_43470("§eShift+Right-click: §7Edit / Rename / Delete")
                        )
                    }
                    else -> {
                        val fav = favKeyFor(i)?.let { CommandFavoritesStore.isFavorite(it) } == true
                        buildList {
                            add(class_2561.method_43470("§f${command.name}"))
                            add(class_2561.method_43470("§7Category: §f${command.category.name}"))
                            if (command.avmExclusive) {
                                add(class_2561.method_43470("§9AVM-exclusive §8(no vanilla command)"))
                            }
                            add(class_2561.method_43470(""))
                            add(class_2561.method_43470("§aLeft-click: §7Configure & Save"))
                            add(class_2561.method_43470(if (fav) "§eRight-click: §7Unfavorite" else "§eRight-click: §7Favorite"))
                            if (isRecent) add(class_2561.method_43470("§b🕐 Recently Used"))
                        }
                    }
                }
                tooltipMouseX = mouseX
                tooltipMouseY = mouseY
            }
        }

        hoverTooltip?.let { context.method_51434(field_22793, it, tooltipMouseX, tooltipMouseY) }
    }

    // ── Scrollbar ────────────────────────────────────────────────────────────

    // Scrollbar rect (x, y, w, h) along the right of the grid
    private fun scrollbarRect(): IntArray {
        // The track runs 2 px right of the grid and spans the visible rows minus the trailing gap:
        // 4 rows give 4 * 58 - 8 = 224 px.
        val rows = visibleRows()
        val trackX = gridStartX() + itemsPerRow * cellW + 2
        val trackY = gridTop
        val trackH = rows * cellH - padding
        return intArrayOf(trackX, trackY, 6, trackH)
    }

    private fun renderScrollbar(context: class_332) {
        // The scrollbar is only shown on the All tab
        if (currentTab != Tab.ALL) return
        val max = maxScrollRow()
        // Nothing to scroll, so no bar is drawn.
        if (max <= 0) return

        val (tx, ty, tw, th) = scrollbarRect()

        // Track background
        context.method_25294(tx, ty, tx + tw, ty + th, 0x60000000)

        // Thumb: its height reflects the share of rows that are visible.
        val total = totalRows().coerceAtLeast(1)
        // Example: 10 total rows, 4 visible and a 224 px track give 224 * 4 / 10 = 89 px; the 12
        // px floor keeps the thumb grabbable for very long lists.
        val thumbH = (th * visibleRows() / total).coerceAtLeast(12)
        // The thumb travels the track minus its own height: with max 6 and scrollRow 3, thumbY =
        // ty + 135 * 3 / 6 = ty + 67.
        val thumbY = ty + (th - thumbH) * scrollRow / max
        context.method_25294(tx, thumbY, tx + tw, thumbY + thumbH, 0xFFCCCCCC.toInt())
    }

    private fun isOnScrollbar(mouseX: Double, mouseY: Double): Boolean {
        // Uses the same conditions as renderScrollbar, so the bar only takes clicks when it is
        // drawn.
        if (currentTab != Tab.ALL || maxScrollRow() <= 0) return false
        val (tx, ty, tw, th) = scrollbarRect()
        return mouseX >= tx && mouseX < tx + tw && mouseY >= ty && mouseY < ty + th
    }

    /**
     * Set by a press on the bar and cleared on any release; while it is set, drags scroll the
     * grid.
     */
    private var draggingScrollbar = false

    private fun scrollToMouse(mouseY: Double) {
        val (_, ty, _, th) = scrollbarRect()
        // Maps the pointer's share of the track height to a row: halfway down with maxScrollRow 6
        // gives row 3. Clamping lets a drag continue above or below the track, and toInt
        // truncates, so the last row is reached only at the very bottom.
        val frac = ((mouseY - ty) / th).coerceIn(0.0, 1.0)
        scrollRow = (frac * maxScrollRow()).toInt().coerceIn(0, maxScrollRow())
    }

    // ── Input ────────────────────────────────────────────────────────────────

    override fun mouseClickedScaled(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The search box sees every click first, but its result is ignored so the grid can still
        // react to the same click.
        searchBox.method_25402(mouseX, mouseY, button)

        // Start resizing the grid by clicking its bottom-right handle
        val h = gridHandleRect()
        // Tested before the scrollbar and the tiles, so a press inside this 2 px margin starts a
        // resize even where it overlaps the last tile.
        if (showResizeHandle() &&
            mouseX >= h[0] - 2 && mouseX < h[0] + h[2] + 2 &&
            mouseY >= h[1] - 2 && mouseY < h[1] + h[3] + 2
        ) {
            resizingGrid = true
            resizeStartX = mouseX
            resizeStartY = mouseY
            resizeStartCols = itemsPerRow
            resizeStartRows = visibleRows()
            return true
        }

        // Drag the scrollbar thumb / click the track to scroll
        if (isOnScrollbar(mouseX, mouseY)) {
            // A press on the track jumps there at once; later drags keep following the pointer.
            draggingScrollbar = true
            scrollToMouse(mouseY)
            return true
        }

        // Left-click to configure & save. Right-click to (un)favourite. The "+ Add" tile opens creation.
        val startX = gridStartX()
        // Hit-testing repeats renderCommandGrid's geometry exactly; the two must change together
        // or clicks would land on the wrong tile.
        val rows = visibleRows()
        val startIndex = scrollRow * itemsPerRow
        val endIndex = (startIndex + rows * itemsPerRow).coerceAtMost(filteredCommands.size)

        for (i in startIndex until endIndex) {
            val command = filteredCommands[i]
            val localIndex = i - startIndex
            val row = localIndex / itemsPerRow
            val col = localIndex % itemsPerRow

            val x = startX + col * cellW
            val y = gridTop + row * cellH

            if (mouseX >= x && mouseX < x + itemWidth && mouseY >= y && mouseY < y + itemHeight) {
                // A locked tile only shows a message and consumes the click; no action runs.
                if (isCmdLocked(command)) {
                    class_310.method_1551().field_1724?.method_7353(
                        class_2561.method_43470("§7[§6Command§7] §c🔒 Disabled on this server"), true
                    )
                    playClickSound()
                    return true
                }
                val ref = customRefs.getOrNull(i)
                when {
                    command.id == "custom_add" -> {
                        playClickSound()
                        class_310.method_1551()
                            .method_1507(CustomCommandEditScreen(this, null))
                    }
                    // Custom tiles: left-click runs, right-click favourites, shift+right-click edits.
                    ref != null -> when (button) {
                        0 -> { runCustom(ref); playClickSound() }
                        1 -> {
                            // Shift held with a right-click opens the editor for this command
                            // instead of toggling its favourite.
                            if (class_437.method_25442()) {
                                playClickSound()
                                class_310.method_1551()
                                    .method_1507(CustomCommandEditScreen(this, ref))
                            } else {
                                // Refiltering right away lets the Favorites tab add or drop the
                                // tile at once.
                                CommandFavoritesStore.toggle(CommandFavoritesStore.customKey(ref.name))
                                updateFilteredCommands()
                                playClickSound()
                            }
                        }
                    }
                    else -> when (button) {
                        // Buttons other than 0 and 1 do nothing here but still consume the click
                        // through the return below.
                        0 -> { onSelect(command); playClickSound() }
                        1 -> {
                            CommandFavoritesStore.toggle(command.id)
                            updateFilteredCommands()
                            playClickSound()
                        }
                    }
                }
                return true
            }
        }

        // Reached only when the click missed the handle, the scrollbar and every visible tile.
        return mouseClickedWidgets(mouseX, mouseY, button)
    }

    override fun mouseReleasedScaled(mouseX: Double, mouseY: Double, button: Int): Boolean {
        draggingScrollbar = false
        if (resizingGrid) {
            resizingGrid = false
            // The config is saved once per resize, on release, rather than on every drag event.
            CommandBlockConfig.save()
        }
        return mouseReleasedWidgets(mouseX, mouseY, button)
    }

    override fun mouseDraggedScaled(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (resizingGrid) {
            // Whole cells dragged since the press are added to the start size; toInt truncates
            // toward zero, so a 170 px drag right adds 2 columns while 79 px either way adds none.
            val cols = (resizeStartCols + ((mouseX - resizeStartX) / cellW).toInt())
                .coerceIn(CommandBlockConfig.MIN_COMMAND_COLS.toInt(), CommandBlockConfig.MAX_COMMAND_COLS.toInt())
            // At least 2 rows; cap at what fits, which wins when only one row fits.
            val rows = (resizeStartRows + ((mouseY - resizeStartY) / cellH).toInt())
                .coerceAtLeast(CommandBlockConfig.MIN_COMMAND_BOXES.toInt()).coerceAtMost(maxFitRows())
            // Written live, so itemsPerRow and visibleRows pick up the new size on the next frame
            // while the drag continues.
            CommandBlockConfig.commandSelectionColumns = cols.toDouble()
            CommandBlockConfig.maxCommandBoxes = rows.toDouble()
            // A larger grid can lower maxScrollRow, so scrollRow is clamped again.
            scrollRow = scrollRow.coerceIn(0, maxScrollRow())
            return true
        }
        if (draggingScrollbar) {
            scrollToMouse(mouseY)
            return true
        }
        return mouseDraggedWidgets(mouseX, mouseY, button, deltaX, deltaY)
    }

    private fun runCustom(cc: CustomCommand) {
        // Don't run it yet — arm it as the loaded custom command, cast by right-clicking.
        if (cc.command.isNotBlank()) {
            ArmedCommandClient.arm(
                ExecuteCommandC2SPacket(
                    "custom_command", 0, 0, true, 1, null, cc.command
                ),
                cc.name
            )
            class_310.method_1551().field_1724?.method_7353(
                class_2561.method_43470("§7[§6Command§7] §aLoaded §f${cc.name}§a — right-click to cast"), true
            )
        }
        // Closes the screen whether or not anything was armed.
        method_25419()
    }

    override fun mouseScrolledScaled(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val max = maxScrollRow()
        when {
            // Each wheel event moves exactly one row whatever its amount; unlike the scrollbar,
            // the wheel scrolls on every tab.
            verticalAmount > 0 && scrollRow > 0 -> { scrollRow--; playScrollSound(); return true }
            verticalAmount < 0 && scrollRow < max -> { scrollRow++; playScrollSound(); return true }
        }
        // Only reached when the grid is already at the limit in the wheel's direction.
        return mouseScrolledWidgets(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The search box gets keys first, so typing is not taken by the screen's own key handling.
        if (searchBox.method_25404(keyCode, scanCode, modifiers)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (searchBox.method_25400(chr, modifiers)) return true
        return super.method_25400(chr, modifiers)
    }

    private fun playClickSound() {
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f)
        )
    }

    private fun playScrollSound() {
        // Same sound as playClickSound; the only difference is 1.2f in place of 1.0f as the second
        // argument.
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_4758(class_3417.field_15015.comp_349(), 1.2f)
        )
    }
}
