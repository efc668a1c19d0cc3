/*
 * Lets the player configure one command descriptor (CommandData) and turn it into a StoredCommand.
 * Initialization builds input fields that depend on the command's category, seeding them from a
 * private copy of the descriptor's default config. Rendering draws labels, those fields, a live
 * command preview and, for GIVE and STRUCTURE, a scrollable result list that recomputeSearch
 * fills. Clicks, drags, scrolls and key input go first to the scrollbar, filters, result rows and
 * fields, and only then to the base screen. Saving reads the raw field text into a parameter map,
 * records it with RecentCommandsManager, passes it to onSave and closes the screen.
 */
package draberio.avm_staff.internal.screen

import java.util.UUID
import net.minecraft.class_1109
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_342
import net.minecraft.class_4185
import net.minecraft.class_7923
import draberio.avm_staff.internal.command.RecentCommandsManager
import draberio.avm_staff.internal.command.StoredCommand
import draberio.avm_staff.internal.command.StructureNameStore
import draberio.avm_staff.internal.networking.c2s.play.RequestStructureListC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectTargetPlayerC2SPacket

/**
 * Screen for configuring a command before saving it
 */
class CommandConfigScreen(
    private val command: CommandData,
    private val onSave: (StoredCommand) -> Unit
) : ScaledScreen(class_2561.method_43470("Select: ${command.name}")) {

    /**
     * Limits for the numeric fields plus the fixed geometry of the structure list: one column of
     * seven 340×15 tiles with a 1-pixel gap, so each row advances 16 pixels.
     */
    companion object {
        /**
         * Upper bound the duration field clamps to, so typing 2000000 is replaced by 1000000.
         */
        private const val MAX_DURATION_TICKS = 1_000_000
        /**
         * Highest level the EFFECTS amplifier field accepts; the EFFECTS label also prints it as
         * the end of the range.
         */
        private const val MAX_AMPLIFIER = 255

        /** Structures are placed in a vertical stacked list (one per row). */
        private const val STRUCTURE_GRID_COLS = 1
        private const val STRUCTURE_GRID_ROWS = 7
        /**
         * Seven tiles show at once in the structure view; visibleRows returns this value there.
         */
        private const val STRUCTURE_GRID_MAX = STRUCTURE_GRID_COLS * STRUCTURE_GRID_ROWS
        private const val STRUCTURE_TILE_W = 340
        private const val STRUCTURE_TILE_H = 15
        private const val STRUCTURE_TILE_GAP = 1

        /** The structure list starts at this y. */
        private const val STRUCTURE_GRID_TOP = 146

        /** Built-in vanilla structure names. */
        private val VANILLA_STRUCTURES = listOf(
            "village_plains", "village_desert", "village_savanna", "village_snowy", "village_taiga",
            "pillager_outpost", "mineshaft", "stronghold", "fortress", "bastion_remnant",
            "ancient_city", "monument", "mansion", "ocean_ruin", "shipwreck",
            "ruined_portal", "desert_pyramid", "jungle_pyramid", "igloo", "swamp_hut",
            "trail_ruins", "trial_chambers", "end_city", "nether_fossil", "buried_treasure"
        )
    }

    /**
     * Type filter for the structure list; each entry's leading tag letter maps to one of the last
     * three values, and ALL lets every entry through.
     */
    private enum class StructFilter { ALL, JIGSAW, STRUCTURE, TEMPLATE }
    /**
     * Changed only by clickStructFilter, which also reruns the search.
     */
    private var structFilter = StructFilter.ALL
    /**
     * Holds a tagged list value, a leading S, J or T followed by the ID; stays null until a
     * structure tile is clicked, and while null saving treats the typed text as a template.
     */
    private var selectedStructure: String? = null

    override val minW: Int = 460
    override val minH: Int = 400

    // Pre-fill with the descriptor defaults but never mutate the shared
    // CommandData.defaultConfig.
    private var config = command.defaultConfig.copy()

    // Input fields
    private var textField: class_342? = null
    /**
     * Created by GIVE, EXPERIENCE, ATTRIBUTES and modify_light and left null elsewhere, so the
     * render and save code dereferences it only inside those branches.
     */
    private var amountField: class_342? = null
    /**
     * Only EFFECTS creates this, with a digits-only listener capped at MAX_DURATION_TICKS.
     */
    private var durationField: class_342? = null
    /**
     * EFFECTS builds this with the same digit listener capped at MAX_AMPLIFIER; ENCHANTMENTS
     * builds it as a plain field with no filtering.
     */
    private var amplifierField: class_342? = null
    /**
     * Kept on the screen rather than in a widget, so it survives the widget rebuild the Particles
     * button triggers; it is saved as the particles parameter and inverted for the preview's last
     * argument.
     */
    private var showParticles = true

    // Unified, search-based selection: give items or paste structure IDs here.
    private data class SearchResult(val value: String, val display: String, val icon: class_1799?)
    /**
     * Replaced as a whole by recomputeSearch; rendering and click handling both index into it
     * starting at searchScroll.
     */
    private var searchResults: List<SearchResult> = emptyList()
    /**
     * StructureNameStore version the current results were built from; the tick method reruns the
     * search whenever the store reports another version, and the -1 start cannot match until the
     * first structure search runs.
     */
    private var lastStructureVersion = -1

    /**
     * Give-list geometry: 5 rows of 16 pixels from y 150, so the list spans y 150 to 230, just
     * above the Amount label at 230 and its field at 245.
     */
    private val resultRowHeight = 16
    /**
     * Cap applied to both the item and the structure results after filtering.
     */
    private val maxResults = 400
    private val giveVisibleRows = 5
    private val resultsTop = 150
    /**
     * Index of the first visible result; every write clamps it to 0..maxSearchScroll.
     */
    private var searchScroll = 0
    /**
     * Set when a click lands on the scrollbar and cleared on the next release, so dragging keeps
     * scrolling even if the pointer leaves the bar.
     */
    private var draggingSearchScrollbar = false

    // Target chosen via sneak + right click; null means the player themself.
    private val selectedPlayerUuid: UUID? = SelectTargetPlayerC2SPacket.getSelectedTarget(
        class_310.method_1551().field_1724?.method_5667() ?: UUID.randomUUID()
    )

    /**
     * 7 tiles in the structure view, 5 rows in the give list.
     */
    private val visibleRows: Int
        get() = if (isStructureGrid()) STRUCTURE_GRID_MAX else giveVisibleRows
    /**
     * With 20 results and 7 visible rows this is 13; with no more results than rows it is 0, which
     * hides the scrollbar and turns wheel scrolling off.
     */
    private val maxSearchScroll: Int
        get() = (searchResults.size - visibleRows).coerceAtLeast(0)
    /**
     * Step between results is 16 pixels in both views: a 15-pixel tile plus a 1-pixel gap, or the
     * 16-pixel row height.
     */
    private val searchRowH: Int
        get() = if (isStructureGrid()) STRUCTURE_TILE_H + STRUCTURE_TILE_GAP else resultRowHeight

    /** Slim draggable scrollbar alongside the results, or null if none overflow. Unified for grid/list. */
    private fun searchScrollbarRect(): IntArray? {
        if (searchResults.isEmpty() || maxSearchScroll <= 0) return null
        // The bar sits 4 pixels right of the first result and spans all visible rows; for the give
        // list that is x = vw/2 + 104 and 5 × 16 = 80 pixels tall.
        val r = if (isStructureGrid()) structureGridRect(0) else resultRowRect(0)
        val barW = 4
        return intArrayOf(r[0] + r[2] + 4, r[1], barW, visibleRows * searchRowH)
    }

    private fun scrollSearchToMouse(mouseY: Double) {
        val r = searchScrollbarRect() ?: return
        // Turns the pointer into a fraction of the bar height, clamped so that dragging past
        // either end pins the list; with maxSearchScroll 13, a pointer a quarter of the way down
        // gives 3.25, which truncates to row 3.
        val frac = ((mouseY - r[1]) / r[3]).coerceIn(0.0, 1.0)
        searchScroll = (frac * maxSearchScroll).toInt().coerceIn(0, maxSearchScroll)
    }

    /**
     * Give-list row rectangle as x, y, width, height: a 200-pixel row centred on vw, so slot 2
     * starts at y 150 + 32 = 182.
     */
    private fun resultRowRect(slot: Int): IntArray {
        val w = 200
        val x = vw / 2 - w / 2
        val y = resultsTop + slot * resultRowHeight
        return intArrayOf(x, y, w, resultRowHeight)
    }

    /** Structure tab lays its results out as tiles of the structure grid instead of the item list. */
    private fun isStructureGrid(): Boolean = command.category == CommandCategory.STRUCTURE

    /**
     * Tile rectangle for a visible slot; with one column, slot 3 lands in row 3 at y = 146 + 3 ×
     * 16 = 194 and x = vw/2 − 170.
     */
    private fun structureGridRect(index: Int): IntArray {
        val totalW = STRUCTURE_GRID_COLS * STRUCTURE_TILE_W
        val startX = vw / 2 - totalW / 2
        val col = index % STRUCTURE_GRID_COLS
        val row = index / STRUCTURE_GRID_COLS
        val x = startX + col * (STRUCTURE_TILE_W + STRUCTURE_TILE_GAP)
        val y = STRUCTURE_GRID_TOP + row * (STRUCTURE_TILE_H + STRUCTURE_TILE_GAP)
        return intArrayOf(x, y, STRUCTURE_TILE_W, STRUCTURE_TILE_H)
    }

    private fun getStructureSizeFieldY(): Int = 272

    private fun recomputeSearch() {
        // Lower-cased, trimmed query from the search field; an empty query keeps every candidate.
        val q = textField?.method_1882()?.lowercase()?.trim() ?: ""
        searchResults = when (command.category) {
            // Walks the whole item registry except the one item field_8162 and keeps items whose
            // path or full ID contains the query; value and display are both the path, and each
            // result carries a stack of the item as its icon.
            CommandCategory.GIVE -> class_7923.field_41178
                .filter { it != class_1802.field_8162 }
                .mapNotNull { item ->
                    val id = class_7923.field_41178.method_10221(item)
                    val path = id.method_12832()
                    if (q.isEmpty() || path.contains(q) || id.toString().contains(q)) {
                        SearchResult(path, path, class_1799(item))
                    } else null
                }
                .take(maxResults)

            CommandCategory.STRUCTURE -> run {
                // Recording the version here lets the tick check skip recomputing until the store
                // changes.
                lastStructureVersion = StructureNameStore.version
                // Synced entries carry their S/J/T tag; locally stored names are tagged as templates.
                val raw = StructureNameStore.synced() + StructureNameStore.templateNames().map { "T$it" }
                // distinct() runs on the tagged strings, so a name that arrives both synced with a
                // T tag and from the local store appears once, while the same ID under different
                // tags stays separate.
                raw.distinct()
                    .mapNotNull { e ->
                        if (e.length < 2) return@mapNotNull null
                        // The first character is the type tag and any letter other than S or J
                        // counts as a template; entries shorter than two characters have no ID and
                        // were dropped just above.
                        val k = e[0]
                        val id = e.substring(1)
                        val f = when (k) {
                            'S' -> StructFilter.STRUCTURE
                            'J' -> StructFilter.JIGSAW
                            else -> StructFilter.TEMPLATE
                        }
                        // Results keep the tag in their value: 'Sminecraft:village_plains' shows
                        // as 'village_plains', because the display is the text after the first
                        // colon, or the whole ID when there is none.
                        Triple(k, id, f)
                    }
                    .filter { structFilter == StructFilter.ALL || it.third == structFilter }
                    .filter { q.isEmpty() || it.second.lowercase().contains(q) }
                    .map { SearchResult("${it.first}${it.second}", it.second.substringAfter(':', it.second), null) }
                    .take(maxResults)
            }
            else -> emptyList()
        }
        // Clamped because the new list may be shorter than the old scroll position; a scroll of 13
        // with only 9 new results drops to 2.
        searchScroll = searchScroll.coerceIn(0, maxSearchScroll)
    }

    /**
     * Builds the category's fields at fixed offsets from y 120, seeding each from config, then
     * adds Save at vh − 70 and Cancel at vh − 35 for every category.
     */
    override fun method_25426() {
        super.method_25426()

        val centerX = vw / 2
        val startY = 120
        val fieldWidth = 100

        when (command.category) {
            CommandCategory.GIVE -> {
                // The change callback reruns recomputeSearch, so the result list follows typing.
                textField = createTextField(centerX - 90, startY, 180, config.text).apply {
                    method_1863 { recomputeSearch() }
                }
                method_25429(textField!!)
                method_48265(textField!!)

                // The amount field sits at y 245, below the five result rows that end at 230.
                amountField = createTextField(centerX - fieldWidth / 2, startY + 125, fieldWidth, config.amount.toString())
                method_25429(amountField!!)

                // Initial search so the list is filled before anything is typed.
                recomputeSearch()
            }

            CommandCategory.STRUCTURE -> {
                // Unified: search by name, or click the list to select a known structure.
                textField = createTextField(centerX - 90, startY, 180, config.text).apply {
                    method_1863 { recomputeSearch() }
                }
                method_25429(textField!!)
                method_48265(textField!!)
                recomputeSearch()
                // Asks the server for its structure list; if the store's version changes later,
                // the tick method rebuilds the results.
                RequestStructureListC2SPacket().sendToServer()
            }

            CommandCategory.EFFECTS -> {
                durationField = class_342(
                    field_22793,
                    centerX - fieldWidth / 2,
                    startY,
                    fieldWidth,
                    20,
                    class_2561.method_43470("")
                ).apply {
                    method_1880(7)
                    method_1852(config.duration.toString())
                    // Cleans input in steps: an empty string is left alone, a string with
                    // non-digits is replaced by its digits and the callback returns, and a
                    // digits-only value above the cap is replaced by the cap, so '12a3' becomes
                    // '123' and '2000000' becomes '1000000'.
                    method_1863 { newText ->
                        if (newText.isEmpty()) return@method_1863

                        val filtered = newText.filter { it.isDigit() }
                        if (filtered != newText) {
                            method_1852(filtered)
                            return@method_1863
                        }

                        try {
                            val value = filtered.toInt()
                            if (value > MAX_DURATION_TICKS) {
                                method_1852(MAX_DURATION_TICKS.toString())
                                method_1872(false)
                            }
                        } catch (_: NumberFormatException) {
                            // Reached when toInt rejects the digits, such as a number beyond Int
                            // range; the field resets to 0.
                            method_1852("0")
                        }
                    }
                }
                method_25429(durationField!!)
                method_48265(durationField!!)

                amplifierField = class_342(
                    field_22793,
                    centerX - fieldWidth / 2,
                    startY + 50,
                    fieldWidth,
                    20,
                    class_2561.method_43470("")
                ).apply {
                    method_1880(3)
                    method_1852(config.amplifier.toString())
                    // Same cleanup steps as the duration field but capped at 255, so '300' becomes
                    // '255'.
                    method_1863 { newText ->
                        if (newText.isEmpty()) return@method_1863

                        val filtered = newText.filter { it.isDigit() }
                        if (filtered != newText) {
                            method_1852(filtered)
                            return@method_1863
                        }

                        try {
                            val value = filtered.toInt()
                            if (value > MAX_AMPLIFIER) {
                                method_1852(MAX_AMPLIFIER.toString())
                                method_1872(false)
                            }
                        } catch (_: NumberFormatException) {
                            method_1852("0")
                        }
                    }
                }
                method_25429(amplifierField!!)

                // Particles toggle
                method_37063(
                    class_4185.method_46430(
                        class_2561.method_43470("Particles: ${if (showParticles) "§aON" else "§cOFF"}")
                    ) {
                        showParticles = !showParticles
                        playClickSound()
                        // Rebuilding the widgets is what refreshes the toggle's ON/OFF label,
                        // since the label text is fixed when the button is created; the typed
                        // duration and level are kept in the config the fields are rebuilt from.
                        config = config.copy(duration = durationField?.method_1882()?.toIntOrNull() ?: config.duration,
                            amplifier = amplifierField?.method_1882()?.toIntOrNull() ?: config.amplifier)
                        method_41843()
                    }
                        .method_46434(centerX - 75, startY + 110, 150, 20)
                        .method_46431()
                )
            }

            CommandCategory.ENCHANTMENTS -> {
                // ENCHANTMENTS uses amplifierField as a plain field with no digit filter;
                // non-numeric text previews as level 1 but is saved as typed.
                amplifierField = createTextField(centerX - fieldWidth / 2, startY, fieldWidth, config.amplifier.toString())
                method_25429(amplifierField!!)
                method_48265(amplifierField!!)
            }

            CommandCategory.EXPERIENCE -> {
                amountField = createTextField(centerX - fieldWidth / 2, startY, fieldWidth, config.amount.toString())
                method_25429(amountField!!)
                method_48265(amountField!!)
            }

            CommandCategory.ATTRIBUTES -> {
                // Custom attributes (attr_*) ask for an attribute *value* (text); others ask for an amount (int).
                val initVal = if (command.id.startsWith("attr_")) config.text else config.amount.toString()
                // The same field feeds the extra parameter for attr_ IDs and the amount parameter
                // otherwise when saving.
                amountField = createTextField(centerX - fieldWidth / 2, startY, fieldWidth, initVal)
                method_25429(amountField!!)
                method_48265(amountField!!)
            }

            CommandCategory.MISC -> {
                // No configuration needed
            }

            CommandCategory.MODIFY -> {
                // Only modify_light takes an amount; other MODIFY commands leave amountField null,
                // which saveCommand checks for.
                if (command.id == "modify_light") {
                    amountField = createTextField(centerX - fieldWidth / 2, startY, fieldWidth, config.amount.toString())
                    method_25429(amountField!!)
                    method_48265(amountField!!)
                }
                // Other modify commands have no input
            }

            CommandCategory.CUSTOM -> {
                // No configuration needed
            }
        }

        // Save button
        method_37063(
            class_4185.method_46430(
                class_2561.method_43470("§a✓ Save Command")
            ) { saveCommand() }
                .method_46434(centerX - 100, vh - 70, 200, 25)
                .method_46431()
        )

        // Cancel button
        method_37063(
            class_4185.method_46430(
                class_2561.method_43470("Cancel")
            ) { method_25419() }
                .method_46434(centerX - 75, vh - 35, 150, 20)
                .method_46431()
        )
    }

    /**
     * Tick hook: reruns the structure search whenever the store's version differs from the one
     * captured by the last recompute, so names that arrive after the screen opened appear without
     * reopening it.
     */
    override fun method_25393() {
        super.method_25393()
        if (command.category == CommandCategory.STRUCTURE && lastStructureVersion != StructureNameStore.version) {
            recomputeSearch()
        }
    }

    /**
     * Builds the plain 20-pixel-high fields with no input listener; the EFFECTS fields are built
     * inline because they need their own digit filters and limits.
     */
    private fun createTextField(x: Int, y: Int, width: Int, defaultText: String): class_342 {
        return class_342(
            field_22793,
            x,
            y,
            width,
            20,
            class_2561.method_43470("")
        ).apply {
            method_1880(100)
            method_1852(defaultText)
        }
    }

    private fun getTargetName(): String {
        // Resolves the target for the preview: '@s' when there is no target, no loaded world, or
        // no entity with that UUID.
        if (selectedPlayerUuid == null) return "@s"

        val client = class_310.method_1551()
        val world = client.field_1687 ?: return "@s"

        // Searches the world's entity list first, then falls back to a lookup by UUID.
        val entity = world.method_18112().firstOrNull { it.method_5667() == selectedPlayerUuid }
            ?: world.method_18470(selectedPlayerUuid)
            ?: return "@s"

        // Players are named directly; any other entity becomes a selector on its registry type ID,
        // '@e[type=<id>,limit=1,sort=nearest]', which picks the nearest entity of that type rather
        // than that exact entity.
        return if (entity is class_1657) {
            entity.method_5477().string
        } else {
            val typeId = class_7923.field_41177.method_10221(entity.method_5864())
            "@e[type=$typeId,limit=1,sort=nearest]"
        }
    }

    override fun renderScaled(drawContext: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Dark translucent backdrop over the whole area, drawn first so the widgets, labels and
        // preview all land on top of it.
        drawContext.method_25294(0, 0, vw, vh, 0xC0101010.toInt())
        renderWidgets(drawContext, mouseX, mouseY, delta)

        // Title
        drawContext.method_27534(
            field_22793,
            class_2561.method_43470("Configure Command"),
            vw / 2,
            20,
            0xFFFFFF
        )

        // Command icon (centered)
        val centerX = vw / 2
        drawContext.method_51427(command.icon, centerX - 8, 35)

        // Command name
        drawContext.method_27534(
            field_22793,
            class_2561.method_43470("§f${command.name}"),
            centerX,
            55,
            0xFFFFFF
        )

        // Target info — not meaningful when searching for a structure.
        if (command.category != CommandCategory.STRUCTURE) {
            // getTargetName runs each frame, so a target that leaves the world switches the label
            // to '@s' while the screen stays open.
            val targetText = if (selectedPlayerUuid != null) {
                val targetName = getTargetName()
                "§aTarget: §f$targetName"
            } else {
                "§7Target: §fSelf §8(Ctrl + Right Click an entity)"
            }
            drawContext.method_27534(
                field_22793,
                class_2561.method_43470(targetText),
                centerX,
                70,
                0xFFFFFF
            )
        }

        // Must match the startY used when building the fields so each label sits 15 pixels above
        // its field.
        val startY = 120

        // Category-specific inputs
        when (command.category) {
            CommandCategory.GIVE -> {
                drawContext.method_27534(
                    field_22793,
                    class_2561.method_43470("Search item (e.g. diamond):"),
                    centerX,
                    startY - 15,
                    0xAAAAAA
                )
                textField!!.method_25394(drawContext, mouseX, mouseY, delta)
                renderSearchResults(drawContext, mouseX, mouseY)

                drawContext.method_27534(
                    field_22793,
                    class_2561.method_43470("Amount:"),
                    centerX,
                    startY + 110,
                    0xAAAAAA
                )
                amountField!!.method_25394(drawContext, mouseX, mouseY, delta)
            }

            CommandCategory.STRUCTURE -> {
                drawContext.method_27534(
                    field_22793,
                    class_2561.method_43470("Structure to load (saved by structure block / mods):"),
                    centerX,
                    startY - 15,
                    0xAAAAAA
                )
                // The filter row spans y 84 to 100, above the search label at 105 and the field at
                // 120.
                renderStructFilters(drawContext, mouseX, mouseY)
                textField!!.method_25394(drawContext, mouseX, mouseY, delta)
                renderSearchResults(drawContext, mouseX, mouseY)
                // Structures and jigsaws can't be moved after placing; only templates can.
                val sel = selectedStructure
                // The warning appears only for a selection tagged S or J; templates and typed text
                // with no selection show nothing.
                if (sel != null && (sel.firstOrNull() == 'S' || sel.firstOrNull() == 'J')) {
                    drawContext.method_27534(
                        field_22793,
                        class_2561.method_43470("§e⚠ Places instantly on right-click — can't be moved (only templates can)."),
                        centerX,
                        vh - 110,
                        0xFFFF55
                    )
                }
            }

            CommandCategory.EFFECTS -> {
                drawContext.method_27534(
                    field_22793,
                    class_2561.method_43470("Duration (ticks): §70-1,000,000"),
                    centerX,
                    startY - 15,
                    0xAAAAAA
                )
                durationField!!.method_25394(drawContext, mouseX, mouseY, delta)

                drawContext.method_27534(
                    field_22793,
                    class_2561.method_43470("Level (0 = I, 1 = II): §70-$MAX_AMPLIFIER"),
                    centerX,
                    startY + 35,
                    0xAAAAAA
                )
                amplifierField!!.method_25394(drawContext, mouseX, mouseY, delta)
            }

            CommandCategory.ENCHANTMENTS -> {
                drawContext.method_27534(
                    field_22793,
                    class_2561.method_43470("Level:"),
                    centerX,
                    startY - 15,
                    0xAAAAAA
                )
                amplifierField!!.method_25394(drawContext, mouseX, mouseY, delta)
            }

            CommandCategory.EXPERIENCE -> {
                // xp_levels is the only experience ID labelled and previewed as levels; any other
                // ID is treated as points.
                val label = if (command.id == "xp_levels") "Levels:" else "Points:"
                drawContext.method_27534(
                    field_22793,
                    class_2561.method_43470(label),
                    centerX,
                    startY - 15,
                    0xAAAAAA
                )
                amountField!!.method_25394(drawContext, mouseX, mouseY, delta)
            }

            CommandCategory.ATTRIBUTES -> {
                // attr_ IDs take a text value here, and every other attribute ID takes a numeric
                // amount.
                val label = if (command.id.startsWith("attr_")) "Base value:" else "Amount:"
                drawContext.method_27534(
                    field_22793,
                    class_2561.method_43470(label),
                    centerX,
                    startY - 15,
                    0xAAAAAA
                )
                amountField!!.method_25394(drawContext, mouseX, mouseY, delta)
            }

            CommandCategory.MISC -> {
                drawContext.method_27534(
                    field_22793,
                    class_2561.method_43470("§7No configuration needed"),
                    centerX,
                    startY + 30,
                    0xAAAAAA
                )
            }

            CommandCategory.MODIFY -> {
                if (command.id == "modify_light") {
                    drawContext.method_27534(
                        field_22793,
                        class_2561.method_43470("Light level (0-15, 0 = off):"),
                        centerX,
                        startY - 15,
                        0xAAAAAA
                    )
                    amountField!!.method_25394(drawContext, mouseX, mouseY, delta)
                    drawContext.method_27534(
                        field_22793,
                        class_2561.method_43470("§7Light follows the staff tip"),
                        centerX,
                        startY + 28,
                        0xAAAAAA
                    )
                } else {
                    drawContext.method_27534(
                        field_22793,
                        class_2561.method_43470("§7Toggles this property on the target"),
                        centerX,
                        startY + 30,
                        0xAAAAAA
                    )
                }
            }

            CommandCategory.CUSTOM -> {
                // No configuration needed
            }
        }

        // Command preview
        val commandPreview = buildCommandPreview()
        // The preview is rebuilt every frame from the live field text and drawn at vh − 95,
        // between the structure warning at vh − 110 and the Save button at vh − 70.
        drawContext.method_27534(
            field_22793,
            class_2561.method_43470("§7Preview: §f$commandPreview"),
            centerX,
            vh - 95,
            0xFFFFFF
        )
    }

    private fun buildCommandPreview(): String {
        // Only for display: empty or non-numeric fields are replaced with defaults, while
        // saveCommand stores the raw field text, so saved values can differ from what the preview
        // shows.
        val targetName = getTargetName()
        return when (command.category) {
            CommandCategory.GIVE -> {
                // An empty search field previews as diamond, and a non-numeric amount as 1.
                val item = textField?.method_1882()?.ifEmpty { "diamond" } ?: "diamond"
                val amt = amountField?.method_1882()?.toIntOrNull() ?: 1
                "/give $targetName $item $amt"
            }
            CommandCategory.STRUCTURE -> {
                val sel = selectedStructure
                // A selected 'Jfoo:bar' previews as '/place jigsaw foo:bar'; with no selection the
                // typed text is shown as a template, in line with the T prefix saveCommand adds.
                if (sel != null && sel.length > 1) {
                    val typeWord = when (sel[0]) { 'S' -> "structure"; 'J' -> "jigsaw"; else -> "template" }
                    "/place $typeWord ${sel.substring(1)}"
                } else {
                    val typed = textField?.method_1882()?.ifEmpty { "<pick one>" } ?: "<pick one>"
                    "/place template $typed"
                }
            }
            CommandCategory.EFFECTS -> {
                // A non-numeric duration previews as 30 and a non-numeric level as 0.
                val duration = durationField?.method_1882()?.toIntOrNull() ?: 30
                val amplifier = amplifierField?.method_1882()?.toIntOrNull() ?: 0
                // The last argument is the inverse of showParticles, so particles ON prints false.
                val hideParticles = if (showParticles) "false" else "true"
                "/effect give $targetName ${command.id} $duration $amplifier $hideParticles"
            }
            CommandCategory.ENCHANTMENTS -> {
                val level = amplifierField?.method_1882()?.toIntOrNull() ?: 1
                "/enchant $targetName ${command.id} $level"
            }
            CommandCategory.EXPERIENCE -> {
                val amount = amountField?.method_1882()?.toIntOrNull() ?: 1
                if (command.id == "xp_levels") {
                    "/xp add $targetName $amount levels"
                } else {
                    "/xp add $targetName $amount points"
                }
            }
            CommandCategory.ATTRIBUTES -> {
                // Only health and hunger have preview forms; any other attribute ID, including
                // attr_ ones, previews as /unknown.
                val amount = amountField?.method_1882()?.toIntOrNull() ?: 1
                when (command.id) {
                    "health" -> "/effect give $targetName instant_health 1 $amount"
                    "hunger" -> "/effect give $targetName saturation 1 $amount"
                    else -> "/unknown"
                }
            }
            CommandCategory.MISC -> {
                when (command.id) {
                    "clear_effects" -> "/effect clear $targetName"
                    "kill" -> "/kill $targetName"
                    else -> "/unknown"
                }
            }
            CommandCategory.MODIFY -> when (command.id) {
                "modify_invulnerable" -> "/data merge entity $targetName {Invulnerable:1b}"
                "modify_glowing" -> "/data merge entity $targetName {Glowing:1b}"
                "modify_no_gravity" -> "/data merge entity $targetName {NoGravity:1b}"
                "modify_ignite" -> "/data merge entity $targetName {Fire:${(durationField?.let { 0 } ?: command.defaultConfig.duration) * 20}s}"
                "modify_silent" -> "/data merge entity $targetName {Silent:1b}"
                "modify_light" -> {
                    // An empty or non-numeric light level previews as 15.
                    val lvl = amountField?.method_1882()?.toIntOrNull() ?: 15
                    "/data modify entity $targetName light_level set value $lvl"
                }
                "modify_extinguish" -> "/data merge entity $targetName {Fire:0s}"
                else -> "/unknown"
            }
            // CUSTOM commands preview as an empty string.
            CommandCategory.CUSTOM -> ""
        }
    }

    private fun saveCommand() {
        // Keys depend on the category: EFFECTS stores effect_id, duration, level and particles,
        // while GIVE and STRUCTURE share action, extra and amount.
        val parameters = mutableMapOf<String, String>()

        when (command.category) {
            CommandCategory.GIVE -> {
                parameters["action"] = command.id
                // Stores the raw search text, which after a result click is the item path written
                // into the field.
                parameters["extra"] = textField!!.method_1882()
                parameters["amount"] = amountField!!.method_1882()
            }
            CommandCategory.STRUCTURE -> {
                parameters["action"] = command.id
                // Prefer the searched/selected list entry (tagged "S"/"J"/"T" prefix); else treat the typed text as a template ID.
                parameters["extra"] = selectedStructure ?: ("T" + textField!!.method_1882().trim())
                // The amount for STRUCTURE is always the string 0.
                parameters["amount"] = "0"
            }
            CommandCategory.EFFECTS -> {
                parameters["effect_id"] = command.id
                parameters["duration"] = durationField!!.method_1882()
                parameters["level"] = amplifierField!!.method_1882()
                // Saved as the string 'true' or 'false'.
                parameters["particles"] = showParticles.toString()
            }
            CommandCategory.ENCHANTMENTS -> {
                parameters["enchantment_id"] = command.id
                parameters["level"] = amplifierField!!.method_1882()
            }
            CommandCategory.EXPERIENCE -> {
                parameters["amount"] = amountField!!.method_1882()
                parameters["type"] = command.id
            }
            CommandCategory.ATTRIBUTES -> {
                parameters["attribute_type"] = command.id
                if (command.id.startsWith("attr_")) {
                    parameters["extra"] = amountField!!.method_1882()
                } else {
                    parameters["amount"] = amountField!!.method_1882()
                }
            }
            CommandCategory.MISC -> {
                parameters["action"] = command.id
            }
            CommandCategory.MODIFY -> {
                parameters["action"] = command.id
                // The null check matters because only modify_light builds the field; other MODIFY
                // IDs save just the action.
                if (command.id == "modify_light" && amountField != null) {
                    parameters["amount"] = amountField!!.method_1882()
                }
            }
            CommandCategory.CUSTOM -> {
                // No parameters
            }
        }

        // The category is stored by enum name in lower case, so EFFECTS becomes 'effects'.
        val categoryString = command.category.name.lowercase()
        // The target UUID is stored as it is; null keeps the self target that the preview shows as
        // '@s'.
        val storedCommand = StoredCommand(categoryString, parameters, selectedPlayerUuid)

        // Add to recent commands
        RecentCommandsManager.addCommand(storedCommand)

        // Recorded in recent commands before the callback runs; then the click sound plays and the
        // screen closes.
        onSave(storedCommand)
        playClickSound()
        method_25419()
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Offers the key to each field this category creates, in order; the first field that
        // handles it ends the event, and only unhandled keys reach the base screen, while null
        // fields are skipped by the safe call.
        when (command.category) {
            CommandCategory.GIVE, CommandCategory.STRUCTURE -> {
                if (textField?.method_25404(keyCode, scanCode, modifiers) == true) return true
                if (amountField?.method_25404(keyCode, scanCode, modifiers) == true) return true
            }
            CommandCategory.EFFECTS -> {
                if (durationField?.method_25404(keyCode, scanCode, modifiers) == true) return true
                if (amplifierField?.method_25404(keyCode, scanCode, modifiers) == true) return true
            }
            CommandCategory.ENCHANTMENTS -> {
                if (amplifierField?.method_25404(keyCode, scanCode, modifiers) == true) return true
            }
            CommandCategory.EXPERIENCE, CommandCategory.ATTRIBUTES -> {
                if (amountField?.method_25404(keyCode, scanCode, modifiers) == true) return true
            }
            CommandCategory.MODIFY -> {
                if (amountField?.method_25404(keyCode, scanCode, modifiers) == true) return true
            }
            else -> {}
        }

        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Typed characters follow the same per-category routing as key presses.
        when (command.category) {
            CommandCategory.GIVE, CommandCategory.STRUCTURE -> {
                if (textField?.method_25400(chr, modifiers) == true) return true
                if (amountField?.method_25400(chr, modifiers) == true) return true
            }
            CommandCategory.EFFECTS -> {
                if (durationField?.method_25400(chr, modifiers) == true) return true
                if (amplifierField?.method_25400(chr, modifiers) == true) return true
            }
            CommandCategory.ENCHANTMENTS -> {
                if (amplifierField?.method_25400(chr, modifiers) == true) return true
            }
            CommandCategory.EXPERIENCE, CommandCategory.ATTRIBUTES -> {
                if (amountField?.method_25400(chr, modifiers) == true) return true
            }
            CommandCategory.MODIFY -> {
                if (amountField?.method_25400(chr, modifiers) == true) return true
            }
            else -> {}
        }

        return super.method_25400(chr, modifiers)
    }

    override fun mouseClickedScaled(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Click on the slim scrollbar to jump + start dragging it.
        val sb = searchScrollbarRect()
        // The hit area is the 4-pixel bar widened by 2 pixels on each side; a hit jumps the list
        // to the pointer and starts a drag.
        if (sb != null && mouseX >= sb[0] - 2 && mouseX < sb[0] + sb[2] + 2 &&
            mouseY >= sb[1] && mouseY < sb[1] + sb[3]) {
            draggingSearchScrollbar = true
            scrollSearchToMouse(mouseY)
            return true
        }
        // Checked in order: scrollbar, then structure filters, then result rows, then the regular
        // widgets, and the first match consumes the click.
        if (command.category == CommandCategory.STRUCTURE && clickStructFilter(mouseX, mouseY)) return true
        if ((command.category == CommandCategory.GIVE || command.category == CommandCategory.STRUCTURE)
            && clickSearchResult(mouseX, mouseY)) return true
        return mouseClickedWidgets(mouseX, mouseY, button)
    }

    override fun mouseDraggedScaled(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // While dragging, only the pointer's y sets the scroll; dx and dy are ignored.
        if (draggingSearchScrollbar) { scrollSearchToMouse(mouseY); return true }
        return super.mouseDraggedScaled(mouseX, mouseY, button, dx, dy)
    }

    override fun mouseReleasedScaled(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Consumes the release that ends a drag so the base screen does not also receive it.
        if (draggingSearchScrollbar) { draggingSearchScrollbar = false; return true }
        return super.mouseReleasedScaled(mouseX, mouseY, button)
    }

    /** Centered row of the 4 filter buttons; returns (filter, x,y,w,h) for hit-testing/drawing. */
    private fun structFilterRects(): List<Pair<StructFilter, IntArray>> {
        val filters = StructFilter.entries
        val bw = 62
        val gap = 4
        // Four filters of 62 pixels with 4-pixel gaps span 260 pixels, so the row starts at vw/2 −
        // 130.
        val totalW = filters.size * bw + (filters.size - 1) * gap
        var x = vw / 2 - totalW / 2
        val y = structFilterY
        return filters.map { f ->
            val r = intArrayOf(x, y, bw, 16)
            x += bw + gap
            f to r
        }
    }

    /**
     * Declared after structFilterRects but read only when that method runs after construction, so
     * the value is already set.
     */
    private val structFilterY = 84

    private fun clickStructFilter(mouseX: Double, mouseY: Double): Boolean {
        for ((f, r) in structFilterRects()) {
            if (mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3]) {
                // Switching filters reruns the search but keeps selectedStructure, so a selection
                // can remain set while the filter hides it.
                structFilter = f
                recomputeSearch()
                return true
            }
        }
        return false
    }

    private fun renderStructFilters(drawContext: class_332, mouseX: Int, mouseY: Int) {
        for ((f, r) in structFilterRects()) {
            val active = f == structFilter
            val hover = mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3]
            drawContext.method_25294(r[0], r[1], r[0] + r[2], r[1] + r[3],
                if (active) 0xA02266AA.toInt() else if (hover) 0x80FFFFFF.toInt() else 0x90000000.toInt())
            // The enum name in title case, so JIGSAW becomes 'Jigsaw'.
            val label = f.name.lowercase().replaceFirstChar { it.uppercase() }
            drawContext.method_27534(
                field_22793,
                class_2561.method_43470(if (active) "§e$label" else "§f$label"),
                r[0] + r[2] / 2, r[1] + 4, 0xFFFFFF
            )
        }
    }

    /** Scrollable result list. Give results show the item icon next to the name. */
    private fun renderSearchResults(drawContext: class_332, mouseX: Int, mouseY: Int) {
        val vis = visibleRows
        // Clamped again here in case the list shrank since searchScroll was last written.
        val start = searchScroll.coerceIn(0, maxSearchScroll)
        val end = minOf(start + vis, searchResults.size)

        // Background panel behind the whole result block.
        if (searchResults.isNotEmpty()) {
            val r = if (isStructureGrid()) structureGridRect(0) else resultRowRect(0)
            val px = r[0] - 3
            val py = r[1] - 3
            val pw = r[2] + 12
            // The panel covers every visible row even when there are fewer results: 7 × 16 + 4 =
            // 116 pixels in the structure view.
            val ph = vis * searchRowH + 4
            drawContext.method_25294(px, py, px + pw, py + ph, 0xC0141821.toInt())
            drawContext.method_49601(px, py, pw, ph, 0xFF2E3A4C.toInt())
        }

        for (i in start until end) {
            val r = searchResults[i]
            val slot = i - start
            val rect = if (isStructureGrid()) structureGridRect(slot) else resultRowRect(slot)
            val x = rect[0]; val y = rect[1]; val w = rect[2]; val h = rect[3]
            val hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h
            // The selection highlight applies only in the structure view; the give list marks
            // hover only.
            val selected = isStructureGrid() && r.value == selectedStructure
            // Stripes follow the absolute result index, so they stay with the same results while
            // scrolling.
            val base = if (i % 2 == 0) 0x40000000.toInt() else 0x20000000.toInt()
            drawContext.method_25294(x, y, x + w, y + h,
                if (selected) 0xB0157A2E.toInt() else if (hover) 0x804A6A9A.toInt() else base)
            if (selected || hover) drawContext.method_25294(x, y, x + 2, y + h, 0xFF55AAFF.toInt())
            var tx = x + 6
            if (r.icon != null) {
                drawContext.method_51427(r.icon, x + 2, y + (h - 16) / 2)
                tx = x + 22
            }
            // The name is cut to the space right of the icon; a 200-pixel give row with an icon
            // leaves 200 − 22 − 6 = 172 pixels.
            val name = field_22793.method_27523(r.display, w - (tx - x) - 6)
            drawContext.method_51433(field_22793, name, tx, y + (h - 8) / 2, 0xFFFFFFFF.toInt(), false)
        }

        // Slim scrollbar, only when results overflow.
        val maxScroll = maxSearchScroll
        if (maxScroll > 0) {
            val r = if (isStructureGrid()) structureGridRect(0) else resultRowRect(0)
            val bx = r[0] + r[2] + 4
            val by = r[1]
            val bw = 4
            val bh = vis * searchRowH
            drawContext.method_25294(bx, by, bx + bw, by + bh, 0x60000000)
            // Thumb height is the visible share of the track, with a 14-pixel minimum; 20 results
            // in the structure view give 112 × 7 / 20 = 39.
            val thumbH = (bh * vis / searchResults.size).coerceAtLeast(14)
            // The thumb moves across the remaining track in step with start; at start 13 of 13 it
            // sits 112 − 39 = 73 pixels down.
            val thumbY = by + (bh - thumbH) * start / maxScroll
            drawContext.method_25294(bx, thumbY, bx + bw, thumbY + thumbH, 0xFF8899AA.toInt())
        }
    }

    private fun clickSearchResult(mouseX: Double, mouseY: Double): Boolean {
        val vis = visibleRows
        val start = searchScroll.coerceIn(0, maxSearchScroll)
        // Uses the same slice and rectangles as renderSearchResults, so a click hits exactly the
        // row that was drawn there.
        val end = minOf(start + vis, searchResults.size)
        for (i in start until end) {
            val slot = i - start
            val rect = if (isStructureGrid()) structureGridRect(slot) else resultRowRect(slot)
            val x = rect[0]; val y = rect[1]; val w = rect[2]; val h = rect[3]
            if (mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h) {
                val r = searchResults[i]
                if (isStructureGrid()) {
                    // A structure click only selects the entry and leaves the search text as it
                    // is.
                    selectedStructure = r.value
                } else {
                    // A give click writes the item path into the search field and reruns the
                    // search, narrowing the list to items whose path contains it.
                    textField!!.method_1852(r.value)
                    recomputeSearch()
                }
                playClickSound()
                return true
            }
        }
        return false
    }

    override fun mouseScrolledScaled(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        if (searchResults.isNotEmpty() && maxSearchScroll > 0) {
            // A positive wheel amount scrolls toward the top, and toInt drops fractions, so
            // amounts below 1 move nothing; with nothing to scroll, the event goes to the base
            // screen.
            searchScroll = (searchScroll - verticalAmount.toInt()).coerceIn(0, maxSearchScroll)
            return true
        }
        return super.mouseScrolledScaled(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    private fun playClickSound() {
        // Plays sound event field_15015 through the client's sound manager; it is used after the
        // particles toggle, result clicks and saving.
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f)
        )
    }
}
