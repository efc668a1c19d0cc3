/*
 * Shows a block picker with four tabs (all blocks, favorites, recents, user-defined packs) and
 * draws a scrollable, resizable grid of block items. Mouse, key and scroll input all pass through
 * currentTab and packView, which pick the grid contents, the layout origin and which click handler
 * runs. Most choices are stored through BlockSelectionData. Choosing a block or toggling a
 * favorite also sends a C2S packet with the item's raw registry id. Grid size comes from
 * CommandBlockConfig on every access, so dragging the corner handle changes it live, and the
 * config is saved when the drag ends.
 */
package draberio.avm_staff.internal.screen

import net.minecraft.class_1109
import net.minecraft.class_1747
import net.minecraft.class_1799
import net.minecraft.class_2246
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_3417
import net.minecraft.class_4185
import net.minecraft.class_437
import net.minecraft.class_7923
import org.lwjgl.glfw.GLFW

import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.networking.c2s.play.SelectBlockC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleFavoriteBlockC2SPacket

/**
 * Tab, pack view, scroll position, search text and rename state live in fields, so they outlast
 * method_25426 rebuilding the widgets.
 */
class BlockSelectionScreen : class_437(class_2561.method_43470("Block Selection")) {
    // Tabs: ALL_BLOCKS, FAVORITES, RECENTS, PACKS
    private enum class Tab { ALL_BLOCKS, FAVORITES, RECENTS, PACKS }
    // Sub-view inside the PACKS tab
    private enum class PackView { PACK_LIST, CHOOSE_BLOCKS }
    /**
     * packView only matters while currentTab is PACKS; every tab button resets it to PACK_LIST.
     */
    private var currentTab: Tab = Tab.ALL_BLOCKS
    private var packView: PackView = PackView.PACK_LIST

    /**
     * Counted in rows, not blocks: the first drawn index is scrollOffset * ITEMS_PER_ROW, so
     * offset 3 with 9 columns starts at index 27.
     */
    private var scrollOffset = 0
    /**
     * Read from config on every access, so a resize drag takes effect on the next frame; toInt
     * truncates (7.9 becomes 7) before the clamp.
     */
    private val ITEMS_PER_ROW get() = CommandBlockConfig.blockSelectionColumns.toInt().coerceIn(CommandBlockConfig.MIN_BLOCK_COLS.toInt(), CommandBlockConfig.MAX_BLOCK_COLS.toInt())
    private val ROWS_VISIBLE get() = CommandBlockConfig.blockSelectionRows.toInt().coerceIn(CommandBlockConfig.MIN_BLOCK_ROWS.toInt(), CommandBlockConfig.MAX_BLOCK_ROWS.toInt())
    /**
     * Not clamped here; it caps additions in the picker and gates the Choose Blocks button.
     */
    private val maxBlocksPerPack get() = CommandBlockConfig.maxBlocksPerPack.toInt()
    private lateinit var searchBox: class_342
    /**
     * Kept outside searchBox so a rebuilt search box can be refilled with the same query.
     */
    private var searchText: String = ""
    // Block Packs state (used when currentTab == PACKS)
    private var selectedPack: BlockPack? = null
    /**
     * renamingPack is set by the Rename button; renameTextField is then created lazily during
     * render, and both are cleared together.
     */
    private var renamingPack: BlockPack? = null
    private var renameTextField: class_342? = null
    private lateinit var allBlocksButton: class_4185
    private lateinit var favoritesButton: class_4185
    private lateinit var recentsButton: class_4185
    private lateinit var packsButton: class_4185
    private lateinit var newPackButton: class_4185
    private lateinit var deletePackButton: class_4185
    private lateinit var renamePackButton: class_4185
    private lateinit var setActivePackButton: class_4185
    private lateinit var backButton: class_4185
    // Packs tab layout (screen coords)
    private val packListX = 12
    /**
     * The right detail panel starts at packListX + packListW + 12 = 174.
     */
    private val packListW = 150
    private val packRowH = 24
    // Drag-to-scroll state for the scrollbar
    private var scrollbarDragging = false
    // Drag-corner resize for the block grid
    private var resizingGrid = false
    /**
     * Drag start snapshot: the drag handler computes size from the total offset since press, not
     * from per-event deltas, so rounding does not build up.
     */
    private var resizeStartX = 0.0
    private var resizeStartY = 0.0
    private var resizeStartCols = 0
    private var resizeStartRows = 0

    /**
     * Runs at the end of method_25426 and again every frame, so visibility follows tab changes
     * made by click handlers without extra calls.
     */
    private fun updateButtonVisibility() {
        val showPackButtons = currentTab == Tab.PACKS && packView == PackView.PACK_LIST
        newPackButton.field_22764 = showPackButtons
        deletePackButton.field_22764 = showPackButtons
        renamePackButton.field_22764 = showPackButtons
        setActivePackButton.field_22764 = showPackButtons
        backButton.field_22764 = currentTab == Tab.PACKS && packView == PackView.CHOOSE_BLOCKS
    }

    /**
     * Rebuilds every widget from the fields; it may run again on the same screen, which is why the
     * search text is restored from searchText.
     */
    override fun method_25426() {
        super.method_25426()

        val tabY = 20
        val tabWidth = 90
        val tabHeight = 20
        val centerX = this.field_22789 / 2

        val searchWidth = 220
        // Centered, 220 wide, 4 px below the tab row; length capped at 50 characters.
        searchBox = class_342(field_22793, centerX - searchWidth / 2, tabY + tabHeight + 4, searchWidth, 16, class_2561.method_43470("Search blocks...")).apply {
            method_1880(50)
            method_1852(searchText)
            method_1863 { newText ->
                searchText = newText
                // A new filter can shrink the list below the current offset, so scrolling restarts
                // from the top.
                scrollOffset = 0
            }
        }
        // Registered only as a child, so it gets input through the superclass but is not drawn by
        // super.method_25394; render draws it only on views where search applies.
        method_25429(searchBox)

        // Four 90-px tab buttons span centerX - 190 to centerX + 190.
        allBlocksButton = method_37063(
            class_4185.method_46430(class_2561.method_43470("All Blocks")) {
                currentTab = Tab.ALL_BLOCKS
                packView = PackView.PACK_LIST
                // Every tab switch resets the offset, since a row offset from a longer list could
                // point past the end of the new one.
                scrollOffset = 0
                playClickSound()
            }.method_46434(centerX - tabWidth * 2 - 10, tabY, tabWidth, tabHeight).method_46431()
        )

        favoritesButton = method_37063(
            class_4185.method_46430(class_2561.method_43470("⭐ Favorites")) {
                currentTab = Tab.FAVORITES
                packView = PackView.PACK_LIST
                scrollOffset = 0
                playClickSound()
            }.method_46434(centerX - tabWidth - 5, tabY, tabWidth, tabHeight).method_46431()
        )

        recentsButton = method_37063(
            class_4185.method_46430(class_2561.method_43470("⏳ Recents")) {
                currentTab = Tab.RECENTS
                packView = PackView.PACK_LIST
                scrollOffset = 0
                playClickSound()
            }.method_46434(centerX + 5, tabY, tabWidth, tabHeight).method_46431()
        )

        // Honor the "show recent blocks" preference: hide the tab and drop the user
        // out of it if it was the active one.
        if (!CommandBlockConfig.showRecentBlocks) {
            // Both fields are cleared, and the tab buttons are not re-enabled here while
            // currentTab is not RECENTS.
            recentsButton.field_22764 = false
            recentsButton.field_22763 = false
            if (currentTab == Tab.RECENTS) currentTab = Tab.ALL_BLOCKS
        }

        packsButton = method_37063(
            class_4185.method_46430(class_2561.method_43470("🎒 Packs")) {
                currentTab = Tab.PACKS
                packView = PackView.PACK_LIST
                scrollOffset = 0
                // Picks the first pack, or null when none exist, so the detail panel shows its
                // placeholder.
                selectedPack = BlockSelectionData.getPacks().firstOrNull()
                playClickSound()
            }.method_46434(centerX + tabWidth + 10, tabY, tabWidth, tabHeight).method_46431()
        )

        // Pack mgmt buttons (only visible on Packs > PACK_LIST)
        val buttonY = this.field_22790 - 28
        newPackButton = method_37063(
            class_4185.method_46430(class_2561.method_43470("＋ New")) {
                // The number comes from the current pack count plus one; with two packs the new
                // one is named "Pack 3".
                val packNumber = BlockSelectionData.getPacks().size + 1
                selectedPack = BlockSelectionData.createPack("Pack $packNumber")
                playClickSound()
            }.method_46434(12, buttonY, 74, 20).method_46431()
        )

        renamePackButton = method_37063(
            class_4185.method_46430(class_2561.method_43470("Rename")) {
                // Only marks the pack; the text field appears on the next render, and nothing
                // happens when no pack is selected.
                renamingPack = selectedPack
                playClickSound()
            }.method_46434(90, buttonY, 74, 20).method_46431()
        )

        deletePackButton = method_37063(
            class_4185.method_46430(class_2561.method_43470("Delete")) {
                selectedPack?.let {
                    BlockSelectionData.deletePack(it)
                    // After deleting, selection moves to the first remaining pack, or null if the
                    // list is now empty.
                    selectedPack = BlockSelectionData.getPacks().firstOrNull()
                    playClickSound()
                }
            }.method_46434(168, buttonY, 74, 20).method_46431()
        )

        setActivePackButton = method_37063(
            class_4185.method_46430(class_2561.method_43470("✓ Set Active")) {
                selectedPack?.let {
                    BlockSelectionData.setActivePack(it)
                    playClickSound()
                }
            }.method_46434(246, buttonY, 96, 20).method_46431()
        )

        // Back button (only visible when choosing blocks for a pack)
        backButton = method_37063(
            class_4185.method_46430(class_2561.method_43470("← Back")) {
                // Returns to the pack list with selectedPack unchanged, so the same pack stays
                // shown in the detail panel.
                packView = PackView.PACK_LIST
                scrollOffset = 0
                playClickSound()
            }.method_46434(12, 46, 60, 20).method_46431()
        )

        updateButtonVisibility()
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Background first, then the registered buttons, then the title.
        method_25420(context, mouseX, mouseY, delta)
        super.method_25394(context, mouseX, mouseY, delta)

        context.method_25300(
            field_22793,
            "§6§lBlock Selection",
            this.field_22789 / 2,
            5,
            0xFFFFFF
        )

        updateTabHighlights()
        updateButtonVisibility()

        // The pack list view has no search box or grid; both other views draw the search box
        // before their grid.
        if (currentTab == Tab.PACKS) {
            if (packView == PackView.PACK_LIST) renderPacksTab(context, mouseX, mouseY)
            else {
                searchBox.method_25394(context, mouseX, mouseY, delta)
                renderChooseBlocksView(context, mouseX, mouseY)
            }
        } else {
            searchBox.method_25394(context, mouseX, mouseY, delta)
            renderBlockGrid(context, mouseX, mouseY)
        }

        // Resize handle for the block grid (shown once the grid has at least 5 blocks)
        if (showResizeHandle()) {
            // Outlines the visible grid area with 2 px of padding: 9 columns by 6 rows gives a 184
            // by 124 frame.
            val (gx, gy) = gridStartXY()
            context.method_49601(gx - 2, gy - 2, ITEMS_PER_ROW * 20 + 4, ROWS_VISIBLE * 20 + 4, 0x66FFFFFF)
            val h = gridHandleRect()
            // The hover zone is the 8 px handle plus 3 px on each side, one pixel wider than the 2
            // px click zone in method_25402.
            val hov = mouseX >= h[0] - 3 && mouseX < h[0] + h[2] + 3 && mouseY >= h[1] - 3 && mouseY < h[1] + h[3] + 3
            val col = if (hov || resizingGrid) 0xFF7CFFB0.toInt() else 0xFF44DD88.toInt()
            context.method_25294(h[0], h[1], h[0] + h[2], h[1] + h[3], col)
            context.method_25294(h[0] + 1, h[1] + 1, h[0] + h[2] - 1, h[1] + h[3] - 1, 0xFF103322.toInt())
        }

        // Created inside render because the Rename button only sets renamingPack.
        if (renamingPack != null && renameTextField == null) createRenameTextField()
        renameTextField?.method_25394(context, mouseX, mouseY, delta)

        // The hint line is left out on the pack list view, where the management buttons use the
        // bottom strip.
        if (!(currentTab == Tab.PACKS && packView == PackView.PACK_LIST)) {
            val instructions =
                if (currentTab == Tab.PACKS && packView == PackView.CHOOSE_BLOCKS) "§7Click blocks to add/remove (Max $maxBlocksPerPack)"
                else "§7Click to select • Right-click to favorite • Scroll to navigate"
            context.method_25300(field_22793, instructions, this.field_22789 / 2, this.field_22790 - 15, 0xAAAAAA)
        }
    }

    /**
     * Every edit renames the pack at once; blank edits are skipped, so the pack keeps its last
     * non-blank name.
     */
    private fun createRenameTextField() {
        val pack = renamingPack ?: return
        renameTextField = class_342(field_22793, this.field_22789 / 2 - 100, this.field_22790 / 2, 200, 20, class_2561.method_43470("Pack Name")).apply {
            method_1880(32)
            method_1852(pack.name)
            method_25365(true)
            method_1863 { newName ->
                if (newName.isNotBlank()) BlockSelectionData.renamePack(pack, newName)
            }
        }
    }

    /**
     * The button of the active tab gets field_22763 false and the other three get true; this runs
     * every frame.
     */
    private fun updateTabHighlights() {
        allBlocksButton.field_22763 = currentTab != Tab.ALL_BLOCKS
        favoritesButton.field_22763 = currentTab != Tab.FAVORITES
        recentsButton.field_22763 = currentTab != Tab.RECENTS
        packsButton.field_22763 = currentTab != Tab.PACKS
    }

    // ---------------------------------------------------------------------
    // PACKS tab — layout rectangles
    //   left panel:  pack list           x=12 .. 12+150
    //   right panel: pack contents
    // ---------------------------------------------------------------------
    private fun packPanelTop(): Int = 48
    /**
     * Leaves 34 px at the bottom for the management buttons placed at height - 28.
     */
    private fun packPanelBottom(): Int = this.field_22790 - 34
    private fun packDetailX(): Int = packListX + packListW + 12
    private fun packDetailW(): Int = this.field_22789 - packDetailX() - 12

    /**
     * Row i has a 24 px pitch: row 2 has its top at 48 + 20 + 48 = 116 and a height of 20, inset 4
     * px from the list edges.
     */
    private fun packRowRect(i: Int): IntArray =
        intArrayOf(packListX + 4, packPanelTop() + 20 + i * packRowH, packListW - 8, packRowH - 4)

    /**
     * Five slots per row with a 26 px pitch: slot 7 is column 2, row 1, so x = packDetailX() + 62
     * and y = 48 + 38 + 26 = 112.
     */
    private fun packSlotRect(i: Int): IntArray {
        val cols = 5
        val sx = packDetailX() + 10 + (i % cols) * 26
        val sy = packPanelTop() + 38 + (i / cols) * 26
        return intArrayOf(sx, sy, 24, 24)
    }

    /**
     * Full-width button inside the detail panel, 26 px above the panel bottom.
     */
    private fun chooseBlocksBtnRect(): IntArray =
        intArrayOf(packDetailX() + 10, packPanelBottom() - 26, packDetailW() - 20, 20)

    /**
     * Half-open test: the left and top edges count as inside, while x + width and y + height do
     * not.
     */
    private fun inRect(mx: Double, my: Double, r: IntArray): Boolean =
        mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]

    /**
     * Draws the pack list on the left and the selected pack's slots and Choose Blocks button on
     * the right; handlePacksTabClick reuses the same rectangle helpers, so the drawing and the hit
     * tests stay aligned.
     */
    private fun renderPacksTab(context: class_332, mouseX: Int, mouseY: Int) {
        val packs = BlockSelectionData.getPacks()
        val activePack = BlockSelectionData.getActivePack()
        val top = packPanelTop()
        val bottom = packPanelBottom()

        // --- left: pack list panel ---
        context.method_25294(packListX, top, packListX + packListW, bottom, 0x66101418)
        context.method_49601(packListX, top, packListW, bottom - top, 0xFF2E3A4C.toInt())
        context.method_25303(field_22793, "§6§lPacks §7(${packs.size})", packListX + 6, top + 6, 0xFFFFFF)

        if (packs.isEmpty()) {
            context.method_25303(field_22793, "§8None yet — “New Pack”", packListX + 6, top + 24, 0x888888)
        }

        for ((i, pack) in packs.withIndex()) {
            val r = packRowRect(i)
            // Rows that would pass the panel bottom are not drawn, and handlePacksTabClick stops
            // at the same row, so hidden packs cannot be clicked.
            if (r[1] + r[3] > bottom - 2) break
            val isSel = pack == selectedPack
            val isActive = pack == activePack
            val hover = inRect(mouseX.toDouble(), mouseY.toDouble(), r)
            // Fill priority is selected, then hovered, then default.
            val bg = when {
                isSel -> 0x553B82F6
                hover -> 0x33FFFFFF
                else -> 0x33000000
            }
            context.method_25294(r[0], r[1], r[0] + r[2], r[1] + r[3], bg)
            // Border priority is active pack first, then selected.
            context.method_49601(r[0], r[1], r[2], r[3], when {
                isActive -> 0xFF3FBF6A.toInt()
                isSel    -> 0xFF3B82F6.toInt()
                else     -> 0xFF23303F.toInt()
            })
            val marker = if (isActive) "§a✓ " else ""
            context.method_25303(field_22793, "$marker§f${pack.name}", r[0] + 6, r[1] + 4, 0xFFFFFF)
            val cnt = "§7${pack.size()}/$maxBlocksPerPack"
            // Right-aligns the count 5 px inside the row using the measured text width.
            context.method_25303(field_22793, cnt, r[0] + r[2] - field_22793.method_1727(cnt) - 5, r[1] + 4, 0xAAAAAA)
        }

        // --- right: pack contents panel ---
        val detailX = packDetailX()
        val detailW = packDetailW()
        context.method_25294(detailX, top, detailX + detailW, bottom, 0x66101418)
        context.method_49601(detailX, top, detailW, bottom - top, 0xFF2E3A4C.toInt())

        val pack = selectedPack
        // With no selection only the placeholder is drawn, and the Choose Blocks button is not
        // shown either.
        if (pack == null) {
            context.method_25300(field_22793, "§7Select a pack on the left", detailX + detailW / 2, top + (bottom - top) / 2 - 4, 0x888888)
            return
        }

        context.method_25303(field_22793, "§6§l${pack.name}", detailX + 8, top + 6, 0xFFFFFF)
        context.method_25303(field_22793, "§7${pack.size()}/$maxBlocksPerPack blocks · click to remove", detailX + 8, top + 20, 0xAAAAAA)

        // slots (click to remove)
        pack.blocks.forEachIndexed { i, block ->
            val s = packSlotRect(i)
            // Hovered slots turn red, because a left click on a slot removes that block.
            val hover = inRect(mouseX.toDouble(), mouseY.toDouble(), s)
            context.method_25294(s[0], s[1], s[0] + s[2], s[1] + s[3], if (hover) 0x88FF3030.toInt() else 0x66000000)
            context.method_49601(s[0], s[1], s[2], s[3], if (hover) 0xFFFF6060.toInt() else 0xFF3A4656.toInt())
            context.method_51427(class_1799(block), s[0] + 4, s[1] + 4)
        }

        // Choose Blocks button
        val cb = chooseBlocksBtnRect()
        // At or above the cap the button is grey and handlePacksTabClick ignores clicks on it.
        val full = pack.size() >= maxBlocksPerPack
        val cbHover = inRect(mouseX.toDouble(), mouseY.toDouble(), cb)
        context.method_25294(cb[0], cb[1], cb[0] + cb[2], cb[1] + cb[3], when {
            full  -> 0xFF3A3A3A.toInt()
            cbHover -> 0xFF2E7D46.toInt()
            else    -> 0xFF1E5A32.toInt()
        })
        context.method_49601(cb[0], cb[1], cb[2], cb[3], if (full) 0xFF555555.toInt() else 0xFF3FBF6A.toInt())
        val label = if (full) "§7Pack full" else "§f＋ Choose Blocks"
        context.method_25300(field_22793, label, cb[0] + cb[2] / 2, cb[1] + (cb[3] - 8) / 2, 0xFFFFFF)
    }

    /**
     * Lists every block matching the search, whatever is in the pack, and marks the ones the pack
     * already holds; the grid starts at y 75, which gridStartXY mirrors.
     */
    private fun renderChooseBlocksView(context: class_332, mouseX: Int, mouseY: Int) {
        val pack = selectedPack ?: return
        val blocks = getFilteredAllBlocks()
        val startX = this.field_22789 / 2 - (ITEMS_PER_ROW * 20 / 2)
        val startY = 75
        val startIndex = scrollOffset * ITEMS_PER_ROW
        // Clamps to the list size, so the last page may be partly empty.
        val endIndex = minOf(startIndex + (ROWS_VISIBLE * ITEMS_PER_ROW), blocks.size)

        // Header count
        context.method_25300(field_22793, "§6${pack.name} §7(${pack.size()}/$maxBlocksPerPack blocks)", this.field_22789 / 2, 30, 0xFFFFFF)

        for (i in startIndex until endIndex) {
            val item = blocks[i]
            val gridIndex = i - startIndex
            val col = gridIndex % ITEMS_PER_ROW
            val row = gridIndex / ITEMS_PER_ROW
            val x = startX + col * 20
            val y = startY + row * 20

            // Green fill and a check mark show membership; a left click in handleChooseBlocksClick
            // toggles it.
            val inPack = pack.containsBlock(item)
            val bgColor = if (inPack) 0x8800FF00.toInt() else 0x88000000.toInt()
            context.method_25294(x, y, x + 18, y + 18, bgColor)
            // An inclusive 0..17 range on integer coordinates covers the same 18 px as the
            // half-open hit tests in the click handlers.
            if (mouseX in x..(x+17) && mouseY in y..(y+17)) context.method_25294(x, y, x + 18, y + 18, 0x88FFFFFF.toInt())
            if (inPack) context.method_51433(field_22793, "✓", x + 10, y - 2, 0x00FF00, true)
            context.method_51427(class_1799(item), x + 1, y + 1)
        }
        // The scrollbar, hover details and search hint are shared with renderBlockGrid.
        renderScrollbar(context, blocks.size, startX, startY)
        renderBlockHover(context, mouseX, mouseY, blocks, startIndex, startX, startY)
        renderSearchHint(context)
    }

    /**
     * Draws the current tab's filtered list at y 72, the same origin handleBlockGridClick and
     * gridStartXY use, and stars favorites.
     */
    private fun renderBlockGrid(context: class_332, mouseX: Int, mouseY: Int) {
        val blocks = getBlocksForCurrentTab()
        val startX = this.field_22789 / 2 - (ITEMS_PER_ROW * 20 / 2)
        val startY = 72
        val startIndex = scrollOffset * ITEMS_PER_ROW
        val endIndex = minOf(startIndex + (ROWS_VISIBLE * ITEMS_PER_ROW), blocks.size)

        for (i in startIndex until endIndex) {
            val item = blocks[i]
            val gridIndex = i - startIndex
            val col = gridIndex % ITEMS_PER_ROW
            val row = gridIndex / ITEMS_PER_ROW
            val x = startX + col * 20
            val y = startY + row * 20
            context.method_25294(x, y, x + 18, y + 18, 0x88000000.toInt())
            if (mouseX in x..(x+17) && mouseY in y..(y+17)) context.method_25294(x, y, x + 18, y + 18, 0x88FFFFFF.toInt())
            val isFav = BlockSelectionData.isFavorite(item)
            if (isFav) context.method_51433(field_22793, "⭐", x + 10, y - 2, 0xFFFF00, true)
            context.method_51427(class_1799(item), x + 1, y + 1)
        }
        renderScrollbar(context, blocks.size, startX, startY)
        renderBlockHover(context, mouseX, mouseY, blocks, startIndex, startX, startY)
        renderSearchHint(context)
    }

    // Scrollbar shown when the grid has more rows than are visible.
    // Available on All Blocks and on the Packs "choose blocks" picker; never on
    // Favorites, Recents or the pack list.
    private fun scrollbarAllowed(): Boolean {
        return currentTab == Tab.ALL_BLOCKS || (currentTab == Tab.PACKS && packView == PackView.CHOOSE_BLOCKS)
    }

    /**
     * Example: 100 blocks and 9 columns give (100 + 8) / 9 = 12 rows; with 6 visible rows
     * maxScroll is 6 and nothing is drawn when it is 0.
     */
    private fun renderScrollbar(ctx: class_332, totalBlocks: Int, startX: Int, startY: Int) {
        if (!scrollbarAllowed()) return
        val totalRows = (totalBlocks + ITEMS_PER_ROW - 1) / ITEMS_PER_ROW
        val maxScroll = (totalRows - ROWS_VISIBLE).coerceAtLeast(0)
        if (maxScroll <= 0) return
        val barX = startX + ITEMS_PER_ROW * 20 + 3
        val barH = ROWS_VISIBLE * 20 - 2
        ctx.method_25294(barX, startY, barX + 4, startY + barH, 0x66000000) // track
        // Thumb height is proportional to the visible share of rows, at least 8 px: barH 118 with
        // 6 of 12 rows gives 59.
        val thumbH = ((barH.toFloat() * ROWS_VISIBLE) / totalRows).toInt().coerceIn(8, barH)
        // Thumb travel is barH - thumbH, scaled by scrollOffset / maxScroll: offset 3 of 6 places
        // it 29 px below the top.
        val thumbY = startY + (((barH - thumbH).toFloat() * scrollOffset) / maxScroll).toInt()
        ctx.method_25294(barX, thumbY, barX + 4, thumbY + thumbH, 0xFFBBBBBB.toInt()) // thumb
    }

    /**
     * Finds the hovered slot using the same cell geometry as the grids and prints its name,
     * registry identifier and raw id to the left of the grid.
     */
    private fun renderBlockHover(ctx: class_332, mouseX: Int, mouseY: Int, blocks: List<class_1747>, startIndex: Int, startX: Int, startY: Int) {
        val end = minOf(startIndex + ROWS_VISIBLE * ITEMS_PER_ROW, blocks.size)
        for (i in startIndex until end) {
            val gi = i - startIndex
            val x = startX + (gi % ITEMS_PER_ROW) * 20
            val y = startY + (gi / ITEMS_PER_ROW) * 20
            if (mouseX in x..(x + 17) && mouseY in y..(y + 17)) {
                val item = blocks[i]
                val id = class_7923.field_41178.method_10221(item)
                // The raw id is looked up in class_7923.field_41175 for the item's method_7711()
                // value, not in the item registry used for packets.
                val rawId = class_7923.field_41175.method_10206(item.method_7711())
                val rightEdge = startX - 8
                val lines = listOf(
                    "§e§l" + item.method_7848().string to 0xFFFFFF,
                    "§7$id" to 0xAAAAAA,
                    "§8ID: $rawId" to 0x888888
                )
                // draw right-aligned (ends at rightEdge), clamped to x >= 2
                var ly = 80
                // Each line ends 8 px left of the grid and is clamped to x >= 2, so on a narrow
                // screen long text can run under the grid.
                for ((txt, color) in lines) {
                    val lx = (rightEdge - field_22793.method_27525(class_2561.method_43470(txt))).coerceAtLeast(2)
                    ctx.method_27535(field_22793, class_2561.method_43470(txt), lx, ly, color)
                    ly += 12
                }
                // Only one slot can be under the cursor, so the search stops at the first hit.
                return
            }
        }
    }

    // Smart search hint: best-matching block name shown above the grid.
    private fun renderSearchHint(ctx: class_332) {
        // Only runs while the trimmed query is non-empty.
        val q = searchText.trim()
        if (q.isEmpty()) return
        val ql = q.lowercase()
        val all = getAllBlocks()
        // prefer a name/id prefix match, else first name containing the query
        val match = all.firstOrNull { b ->
            val n = b.method_7848().string.lowercase()
            // The first pass takes a display-name or identifier-path prefix match in sorted
            // identifier order; "oak" picks the first such block before trying any substring
            // match.
            n.startsWith(ql) || class_7923.field_41178.method_10221(b).method_12832().startsWith(ql)
        } ?: all.firstOrNull { b -> b.method_7848().string.lowercase().contains(ql) }
        // Hidden when the best match's name already equals the query, ignoring case.
        if (match != null && !match.method_7848().string.equals(q, ignoreCase = true)) {
            ctx.method_27535(field_22793, class_2561.method_43470("§8→ §7" + match.method_7848().string), this.field_22789 / 2 - 108, 62, 0xAAAAAA)
        }
    }

    /**
     * Matches the query against the lowercased display name or the identifier path; an empty query
     * returns the tab's list unfiltered.
     */
    private fun getBlocksForCurrentTab(): List<class_1747> {
        val base = when (currentTab) {
            Tab.ALL_BLOCKS -> getAllBlocks()
            Tab.FAVORITES -> BlockSelectionData.getFavorites()
            Tab.RECENTS -> BlockSelectionData.getRecents()
            Tab.PACKS -> emptyList() // PACKS tab doesn't show a free grid (uses pack contents)
        }
        val query = searchText.trim().lowercase()
        if (query.isEmpty()) return base
        return base.filter { item: class_1747 ->
            val name = item.method_7848().string.lowercase()
            name.contains(query) || class_7923.field_41178.method_10221(item).method_12832().contains(query)
        }
    }

    /**
     * Every block item in the registry except those whose method_7711() is class_2246.field_10124,
     * sorted by full identifier string; the list is rebuilt on every call, including each frame.
     */
    private fun getAllBlocks(): List<class_1747> {
        return class_7923.field_41178
            .filterIsInstance<class_1747>()
            .filter { it.method_7711() != class_2246.field_10124 }
            .sortedBy { class_7923.field_41178.method_10221(it).toString() }
    }

    /**
     * Same filter as getBlocksForCurrentTab, but always applied to all blocks; the pack picker
     * uses it while currentTab is PACKS.
     */
    private fun getFilteredAllBlocks(): List<class_1747> {
        val query = searchText.trim().lowercase()
        val base = getAllBlocks()
        if (query.isEmpty()) return base
        return base.filter { item: class_1747 ->
            val name = item.method_7848().string.lowercase()
            name.contains(query) || class_7923.field_41178.method_10221(item).method_12832().contains(query)
        }
    }

    /**
     * Order matters: widgets first, then the rename field, then the resize handle (it overlaps the
     * last slot), then the scrollbar, then the view's click handler.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (super.method_25402(mouseX, mouseY, button)) return true
        // A click the rename field does not take ends renaming; the click still goes on to the
        // handlers below.
        if (renameTextField != null) {
            if (renameTextField!!.method_25402(mouseX, mouseY, button)) return true
            renameTextField = null
            renamingPack = null
        }
        // grid resize drag start (checked before slot clicks since handle sits at grid edge)
        if (showResizeHandle()) {
            val h = gridHandleRect()
            if (mouseX >= h[0] - 2 && mouseX < h[0] + h[2] + 2 && mouseY >= h[1] - 2 && mouseY < h[1] + h[3] + 2) {
                resizingGrid = true
                resizeStartX = mouseX; resizeStartY = mouseY
                // Records the clamped sizes in effect at press time as the baseline for
                // method_25403.
                resizeStartCols = ITEMS_PER_ROW; resizeStartRows = ROWS_VISIBLE
                return true
            }
        }
        // Scrollbar drag start
        if ((currentTab != Tab.PACKS || packView != PackView.PACK_LIST) && isOnScrollbar(mouseX, mouseY)) {
            scrollbarDragging = true
            // Jumps the thumb to the click point right away, then follows drags through
            // method_25403.
            scrollToMouse(mouseY)
            return true
        }
        return if (currentTab == Tab.PACKS) {
            if (packView == PackView.PACK_LIST) handlePacksTabClick(mouseX, mouseY, button)
            else handleChooseBlocksClick(mouseX, mouseY, button)
        } else {
            handleBlockGridClick(mouseX, mouseY, button)
        }
    }

    // --- grid resize helpers ---
    private fun gridStartXY(): Pair<Int, Int> {
        // The 75 and 72 origins must match the ones hard-coded in the render and click methods, or
        // the handle and scrollbar drift from the grid.
        val sx = this.field_22789 / 2 - (ITEMS_PER_ROW * 20 / 2)
        val sy = if (currentTab == Tab.PACKS && packView == PackView.CHOOSE_BLOCKS) 75 else 72
        return sx to sy
    }
    private fun currentGridBlocks(): List<class_1747> {
        // Picks the list that is actually drawn, so the row counts for scrolling and resizing
        // match what is on screen.
        return if (currentTab == Tab.PACKS && packView == PackView.CHOOSE_BLOCKS) getFilteredAllBlocks()
        else getBlocksForCurrentTab()
    }

    private fun isOnScrollbar(mouseX: Double, mouseY: Double): Boolean {
        if (!scrollbarAllowed()) return false
        val (sx, sy) = gridStartXY()
        val barX = sx + ITEMS_PER_ROW * 20 + 3
        val barH = ROWS_VISIBLE * 20 - 2
        // Hit zone is one pixel wider than the 4 px bar on the left and two on the right, covering
        // the full track height.
        return mouseX >= barX - 1 && mouseX <= barX + 5 && mouseY >= sy && mouseY <= sy + barH
    }

    /**
     * Maps the cursor's position along the track to a row offset: with barH 118, maxScroll 6 and
     * the cursor 59 px down, frac is 0.5 and the offset becomes 3.
     */
    private fun scrollToMouse(mouseY: Double) {
        val sy = gridStartXY().second
        val barH = ROWS_VISIBLE * 20 - 2
        val totalRows = (currentGridBlocks().size + ITEMS_PER_ROW - 1) / ITEMS_PER_ROW
        val maxScroll = (totalRows - ROWS_VISIBLE).coerceAtLeast(0)
        val frac = ((mouseY - sy) / barH).coerceIn(0.0, 1.0)
        scrollOffset = Math.round(frac * maxScroll).toInt().coerceIn(0, maxScroll)
    }
    private fun gridHandleRect(): IntArray {
        val (sx, sy) = gridStartXY()
        // An 8 by 8 square centered on the grid's bottom-right corner.
        return intArrayOf(sx + ITEMS_PER_ROW * 20 - 4, sy + ROWS_VISIBLE * 20 - 4, 8, 8)
    }
    private fun showResizeHandle(): Boolean {
        if (currentTab == Tab.PACKS && packView == PackView.PACK_LIST) return false
        // The handle only appears when the drawn list has at least five blocks.
        return currentGridBlocks().size >= 5
    }
    /**
     * Rows that fit between the grid top and 40 px above the bottom: height 300 with origin 72
     * gives 188 / 20 = 9, then clamped to the config range.
     */
    private fun maxFitBlockRows(): Int = ((this.field_22790 - 40 - gridStartXY().second) / 20).coerceIn(CommandBlockConfig.MIN_BLOCK_ROWS.toInt(), CommandBlockConfig.MAX_BLOCK_ROWS.toInt())

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (resizingGrid) {
            val c = CommandBlockConfig
            // Each 20 px of drag adds or removes one column; toInt truncates toward zero, so +45
            // px adds 2 and -19 px adds none.
            val cols = (resizeStartCols + ((mouseX - resizeStartX) / 20).toInt()).coerceIn(c.MIN_BLOCK_COLS.toInt(), c.MAX_BLOCK_COLS.toInt())
            val rows = (resizeStartRows + ((mouseY - resizeStartY) / 20).toInt()).coerceIn(c.MIN_BLOCK_ROWS.toInt(), maxFitBlockRows())
            // Written to config immediately so ITEMS_PER_ROW and ROWS_VISIBLE change live; saving
            // waits for the release in method_25406.
            c.blockSelectionColumns = cols.toDouble(); c.blockSelectionRows = rows.toDouble()
            // A bigger grid has fewer rows to scroll, so the offset is pulled back into range.
            scrollOffset = scrollOffset.coerceAtMost(((currentGridBlocks().size + ITEMS_PER_ROW - 1) / ITEMS_PER_ROW - ROWS_VISIBLE).coerceAtLeast(0))
            return true
        }
        // A scrollbar drag maps the absolute cursor Y, not deltaY.
        if (scrollbarDragging) { scrollToMouse(mouseY); return true }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (scrollbarDragging && button == 0) scrollbarDragging = false
        // Only the left button ends a drag, and only a resize drag triggers
        // CommandBlockConfig.save().
        if (resizingGrid && button == 0) { resizingGrid = false; CommandBlockConfig.save() }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Left click on a row selects the pack and right click makes it active; left clicks on detail
     * slots remove blocks and on the button open the picker.
     */
    private fun handlePacksTabClick(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val packs = BlockSelectionData.getPacks()
        val bottom = packPanelBottom()

        for ((i, pack) in packs.withIndex()) {
            val r = packRowRect(i)
            if (r[1] + r[3] > bottom - 2) break
            if (inRect(mouseX, mouseY, r)) {
                when (button) {
                    0 -> { selectedPack = pack; playClickSound(); return true }
                    1 -> { BlockSelectionData.setActivePack(pack); playClickSound(); return true }
                }
            }
        }

        // detail panel interactions
        val pack = selectedPack ?: return false
        // The return inside forEachIndexed leaves the whole method, because the lambda is inlined.
        pack.blocks.forEachIndexed { i, block ->
            val s = packSlotRect(i)
            if (button == 0 && inRect(mouseX, mouseY, s)) {
                BlockSelectionData.removeBlockFromPack(pack, block)
                playClickSound()
                return true
            }
        }
        // The picker cannot be opened for a full pack, matching the greyed button.
        if (button == 0 && pack.size() < maxBlocksPerPack && inRect(mouseX, mouseY, chooseBlocksBtnRect())) {
            packView = PackView.CHOOSE_BLOCKS
            scrollOffset = 0
            playClickSound()
            return true
        }

        // Any click still unhandled within the panel band, at any x, clears the selection.
        if (mouseY >= packPanelTop() && mouseY < packPanelBottom() && selectedPack != null) {
            selectedPack = null
            playClickSound()
            return true
        }
        return false
    }

    /**
     * Left click toggles membership of the clicked block; adding is refused at maxBlocksPerPack.
     * Every left click on a slot is consumed, even one that changes nothing.
     */
    private fun handleChooseBlocksClick(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val pack = selectedPack ?: return false
        val blocks = getFilteredAllBlocks()
        val startX = this.field_22789 / 2 - (ITEMS_PER_ROW * 20 / 2)
        val startY = 75
        val startIndex = scrollOffset * ITEMS_PER_ROW
        val endIndex = minOf(startIndex + (ROWS_VISIBLE * ITEMS_PER_ROW), blocks.size)

        for (i in startIndex until endIndex) {
            val item = blocks[i]
            val gridIndex = i - startIndex
            val col = gridIndex % ITEMS_PER_ROW
            val row = gridIndex / ITEMS_PER_ROW
            val x = startX + col * 20
            val y = startY + row * 20
            if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) {
                if (button == 0) {
                    if (pack.containsBlock(item)) {
                        BlockSelectionData.removeBlockFromPack(pack, item)
                        playClickSound()
                    } else if (pack.size() < maxBlocksPerPack) {
                        BlockSelectionData.addBlockToPack(pack, item)
                        playClickSound()
                    } else {
                        // Nothing is shown when field_22787 or its field_1724 is null.
                        this.field_22787?.field_1724?.method_7353(class_2561.method_43470("§7[§6Packs§7] §cPack is full! (Max $maxBlocksPerPack blocks)"), true)
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Left click stores the selection, tells the server by raw item registry id and closes the
     * screen; right click toggles the favorite locally and on the server.
     */
    private fun handleBlockGridClick(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val blocks = getBlocksForCurrentTab()
        val startX = this.field_22789 / 2 - (ITEMS_PER_ROW * 20 / 2)
        val startY = 72
        val startIndex = scrollOffset * ITEMS_PER_ROW
        val endIndex = minOf(startIndex + (ROWS_VISIBLE * ITEMS_PER_ROW), blocks.size)

        for (i in startIndex until endIndex) {
            val item = blocks[i]
            val gridIndex = i - startIndex
            val col = gridIndex % ITEMS_PER_ROW
            val row = gridIndex / ITEMS_PER_ROW
            val x = startX + col * 20
            val y = startY + row * 20
            if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) {
                when (button) {
                    0 -> {
                        BlockSelectionData.selectBlock(item)
                        SelectBlockC2SPacket(class_7923.field_41178.method_10206(item)).sendToServer()
                        playClickSound()
                        // method_25419 runs after the packet is sent, so the selection is sent
                        // before the screen goes away.
                        method_25419()
                        return true
                    }
                    1 -> {
                        BlockSelectionData.toggleFavorite(item)
                        ToggleFavoriteBlockC2SPacket(class_7923.field_41178.method_10206(item)).sendToServer()
                        playClickSound()
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * The rename field sees keys first; Escape or Enter it does not consume ends renaming, without
     * a rename beyond the edits already applied.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (renameTextField != null) {
            if (renameTextField!!.method_25404(keyCode, scanCode, modifiers)) return true
            when (keyCode) {
                GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_ENTER -> {
                    renameTextField = null
                    renamingPack = null
                    return true
                }
            }
        }
        // On the pack list the search box is hidden, so it must not take keys even if it still has
        // focus.
        val searchAllowed = currentTab != Tab.PACKS || packView == PackView.CHOOSE_BLOCKS
        if (searchAllowed && searchBox.method_25370() && searchBox.method_25404(keyCode, scanCode, modifiers)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Typed characters go to the rename field first, then to the search box only on views that
        // show it.
        if (renameTextField?.method_25400(chr, modifiers) == true) return true
        val searchAllowed = currentTab != Tab.PACKS || packView == PackView.CHOOSE_BLOCKS
        if (searchAllowed && searchBox.method_25400(chr, modifiers)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        // Picks the same list as currentGridBlocks.
        val blocks = if (currentTab == Tab.PACKS && packView == PackView.CHOOSE_BLOCKS) getFilteredAllBlocks() else getBlocksForCurrentTab()
        // Can be negative when everything fits (3 rows of content with 6 visible gives -3), so the
        // step down clamps it to at least 0.
        val maxScroll = (blocks.size + ITEMS_PER_ROW - 1) / ITEMS_PER_ROW - ROWS_VISIBLE
        if (verticalAmount > 0) {
            scrollOffset = (scrollOffset - 1).coerceAtLeast(0)
        } else if (verticalAmount < 0) {
            scrollOffset = (scrollOffset + 1).coerceAtMost(maxScroll.coerceAtLeast(0))
        }
        // Scroll events are always reported as handled, even when the offset does not change.
        return true
    }

    private fun playClickSound() {
        // Nothing plays when field_22787 or its method_1483() result is null.
        this.field_22787?.method_1483()?.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
    }

    // Keep the game running while the screen is open.
    override fun method_25421(): Boolean = false
}
