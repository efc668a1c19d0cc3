/*
 * Creates or edits one custom command, gathering a name, an icon item id and multi-line command
 * text, and writes them to CustomCommandStore on save. Widget listeners copy each edit into
 * nameText, iconText and commandText, which outlive the command box being rebuilt whenever its
 * size or vertical position changes. Typing in the icon field refreshes up to five registry
 * matches, and opening or closing that list moves the box between y 116 and 192. Each frame draws
 * a coloured preview, a parser-based hint for the last line and a cooldown warning from that same
 * state.
 */
package draberio.avm_staff.internal.screen

import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_4185
import net.minecraft.class_7529
import net.minecraft.class_7923

import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.command.CustomCommand
import draberio.avm_staff.internal.command.CustomCommandStore

/**
 * Create / edit a custom command. Items are searched by ID with an
 * icon suggestion list. Below, a multi-line command box: one command per line, run
 * in order. The right panel shows the formatted lines; drag the corner to resize.
 */
class CustomCommandEditScreen(
    private val parent: class_437,
    private val existing: CustomCommand?
) : class_437(class_2561.method_43470("Custom Command")) {

    private lateinit var nameField: class_342
    private lateinit var commandBox: class_7529
    private lateinit var iconField: class_342

    /**
     * Filled in from existing when editing. These strings, not the widgets, are what saving reads.
     */
    private var nameText: String = existing?.name ?: ""
    private var commandText: String = existing?.command ?: ""
    private var iconText: String = existing?.icon ?: "minecraft:command_block"
    private var iconResults: List<class_2960> = emptyList()

    // Command-box geometry (resizable)
    private var boxW: Int = -1
    /**
     * A value of -1 means not sized yet, so init sets defaults only once; a size chosen by
     * dragging survives later re-inits and is only re-clamped.
     */
    private var boxH: Int = -1
    private var resizing = false
    /**
     * The y the current box was built at; refreshIconResults compares it with boxY() to tell
     * whether the suggestion list opened or closed.
     */
    private var boxCurrentY: Int = -1

    /**
     * Index of the first preview line shown; clamped again on every draw and scroll.
     */
    private var previewScroll = 0

    private fun contentLeft() = (field_22789 - contentW()) / 2
    /**
     * The content area is 40 px narrower than the screen and at most 460 wide, e.g. a width of 427
     * gives 387 wide starting at x 20.
     */
    private fun contentW() = (field_22789 - 40).coerceAtMost(460)

    private fun suggestionsOpen() = iconResults.isNotEmpty()
    /**
     * With suggestions open the box drops to 192, clearing up to five 16 px rows from y 104 (104 +
     * 5*16 = 184).
     */
    private fun boxY() = if (suggestionsOpen()) 192 else 116
    /**
     * Keeps 40 px at the bottom for the buttons, but never less than 46, the box's minimum height,
     * so coerceIn(46, maxBoxH()) always has a valid range; e.g. height 240 with the box at 116
     * gives 84.
     */
    private fun maxBoxH() = (field_22790 - 40 - boxY()).coerceAtLeast(46)

    override fun method_25426() {
        super.method_25426()
        val left = contentLeft()
        val cw = contentW()

        // Defaults to 60% of the content width, at least 150 and leaving 110 px for the preview;
        // cw 387 gives 232, inside 150..277.
        if (boxW < 0) boxW = (cw * 0.60).toInt().coerceIn(150, cw - 110)
        if (boxH < 0) boxH = 100
        // Clamped on every init because contentW() follows the window size.
        boxW = boxW.coerceIn(150, cw - 110)

        nameField = class_342(field_22793, left, 44, cw, 20, class_2561.method_43470("")).apply {
            method_1880(48)
            method_1852(nameText)
            method_47404(class_2561.method_43470("§7Name (e.g. Day)"))
            method_1863 { nameText = it }
        }.also { method_25429(it); method_48265(it) }

        iconField = class_342(field_22793, left, 84, cw - 26, 20, class_2561.method_43470("")).apply {
            method_1880(64)
            method_1852(iconText)
            method_47404(class_2561.method_43470("§7Icon item id (e.g. diamond)"))
            // Every edit reruns the registry search, which may move and rebuild the command box.
            method_1863 { iconText = it; refreshIconResults() }
        }.also { method_25429(it) }
        // Runs while commandBox is still uninitialised, so it only fills iconResults, and boxY()
        // already reflects the list when the box is first built.
        refreshIconResults()

        buildCommandBox()

        method_37063(class_4185.method_46430(class_2561.method_43470("§a✓ Save")) { saveAndClose() }
            .method_46434(left, field_22790 - 30, cw / 2 - 34, 20).method_46431())
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel")) { back() }
            .method_46434(left + cw / 2 - 30, field_22790 - 30, cw / 2 - 34, 20).method_46431())
        // The delete button appears only when editing. It removes the entry and leaves without
        // saving.
        if (existing != null) {
            method_37063(class_4185.method_46430(class_2561.method_43470("§c🗑")) {
                CustomCommandStore.remove(existing); click(); back()
            }.method_46434(left + cw - 60, field_22790 - 30, 60, 20).method_46431())
        }
    }

    private fun buildCommandBox() {
        // Removes the old widget before the new one is added, so repeated rebuilds during a drag
        // do not pile up copies. Its text survives through commandText, and its focus passes on.
        val hadFocus = ::commandBox.isInitialized && method_25399() === commandBox
        if (::commandBox.isInitialized) method_37066(commandBox)
        val left = contentLeft()
        val y = boxY()
        // The height is clamped to the room below the current y, so a box moved down to 192
        // shrinks when needed.
        boxH = boxH.coerceIn(46, maxBoxH())
        boxCurrentY = y
        commandBox = class_7529(field_22793, left, y, boxW, boxH,
            class_2561.method_43470("§7one command per line…\n/time set day\n/weather clear"),
            class_2561.method_43470("Commands")).apply {
            method_44402(4000)
            method_44400(commandText)
            // Keeps commandText in sync so the text carries over into the next rebuild.
            method_44401 { commandText = it }
        }
        method_25429(commandBox)
        // Restoring focus keeps the caret in the box while a drag or a suggestion toggle rebuilds
        // it.
        if (hadFocus) method_25395(commandBox)
    }

    private fun refreshIconResults() {
        val q = iconText.trim().lowercase()
        // Matches against the path or the full id, shortest path first, top five; "diamond" lists
        // "diamond" before "diamond_axe". An empty query clears the list.
        iconResults = if (q.isEmpty()) emptyList() else
            class_7923.field_41178.method_10235()
                .filter { it.method_12832().contains(q) || it.toString().contains(q) }
                .sortedBy { it.method_12832().length }
                .take(5)
        // A rebuild happens only when the list switches between empty and non-empty, the only
        // change that moves boxY().
        if (::commandBox.isInitialized && boxCurrentY != boxY()) buildCommandBox()
    }

    private fun resolvedIcon(): class_1799 {
        val id = class_2960.method_12829(iconText.trim())
        // An unparseable id uses the fallback item, and a parsed id that yields an empty stack
        // gets the same fallback.
        val stack = if (id == null) class_1799(class_1802.field_8866)
                    else class_1799(class_7923.field_41178.method_10223(id))
        return if (stack.method_7960()) class_1799(class_1802.field_8866) else stack
    }

    private fun saveAndClose() {
        val name = nameText.trim()
        val command = commandText.trim()
        // A blank icon is stored as command_block, while a blank name is saved as is.
        val icon = iconText.trim().ifEmpty { "minecraft:command_block" }
        // With no command text, nothing is saved and the screen stays open.
        if (command.isEmpty()) return
        if (existing == null) {
            // The cap applies only to new entries, so editing still works at the limit; with max
            // 10 and 10 stored, a chat message is shown and nothing is added.
            val max = CommandBlockConfig.maxCustomCommands.toInt()
            if (CustomCommandStore.commands.size >= max) {
                class_310.method_1551().field_1724?.method_7353(class_2561.method_43470(
                    "§7[§6Command§7] §cReached the max of §f$max§c custom commands (change it in the config)."
                ), false)
                return
            }
            CustomCommandStore.add(name, command, icon)
        } else CustomCommandStore.update(existing, name, command, icon)
        click(); back()
    }

    private fun back() { class_310.method_1551().method_1507(parent) }
    private fun click() {
        // Plays a UI sound at pitch 1.0 through the client's sound manager.
        class_310.method_1551().method_1483()
            .method_4873(class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f))
    }

    // ---- resize handle (bottom-right corner) ----
    private fun previewX() = contentLeft() + boxW + 8
    /**
     * The preview runs from 8 px right of the box to the content's right edge; cw 387 and boxW 232
     * give 147.
     */
    private fun previewW() = contentLeft() + contentW() - previewX()
    private fun handleRect(): IntArray {
        // An 8x8 square inside the box's bottom-right corner, returned as x, y, width, height.
        val x = contentLeft() + boxW - 8
        val y = boxCurrentY + boxH - 8
        return intArrayOf(x, y, 8, 8)
    }

    private fun previewLines() = commandText.split('\n')
    /**
     * After a 16 px header, 11 px per line; boxH 100 shows 7 lines.
     */
    private fun previewVisible() = ((boxH - 16) / 11).coerceAtLeast(1)
    /**
     * For example, 10 lines with 7 visible gives a maximum scroll of 3.
     */
    private fun maxPreviewScroll() = (previewLines().size - previewVisible()).coerceAtLeast(0)

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The dimmed backdrop is drawn before the children so they sit on top of it.
        g.method_25294(0, 0, field_22789, field_22790, 0xC0101010.toInt())
        super.method_25394(g, mouseX, mouseY, delta)
        val left = contentLeft()
        // Uses the y the box was actually built at, so the label and preview line up with it.
        val by = boxCurrentY

        g.method_27534(field_22793,
            class_2561.method_43470(if (existing == null) "New Custom Command" else "Edit Custom Command"),
            field_22789 / 2, 20, 0xFFFFFF)

        g.method_51439(field_22793, class_2561.method_43470("§7Title:"), left, 34, 0xAAAAAA, false)
        nameField.method_25394(g, mouseX, mouseY, delta)

        g.method_51439(field_22793, class_2561.method_43470("§7Icon:"), left, 74, 0xAAAAAA, false)
        iconField.method_25394(g, mouseX, mouseY, delta)
        g.method_51427(resolvedIcon(), left + contentW() - 20, 84)

        g.method_51439(field_22793, class_2561.method_43470("§7Commands §8(one per line, run in order):"), left, by - 10, 0xAAAAAA, false)
        commandBox.method_25394(g, mouseX, mouseY, delta)

        // resize handle
        val (hx, hy, hw, hh) = handleRect()
        // Hovering uses the exact square, while a click also accepts a 2 px margin around it.
        val hovH = mouseX >= hx && mouseX < hx + hw && mouseY >= hy && mouseY < hy + hh
        g.method_25294(hx, hy, hx + hw, hy + hh, if (hovH || resizing) 0xFF55AAFF.toInt() else 0x80AAAAAA.toInt())

        // Formatted preview panel
        val px = previewX(); val pw = previewW()
        if (pw > 60) {
            g.method_25294(px, by, px + pw, by + boxH, 0x90000000.toInt())
            g.method_51439(field_22793, class_2561.method_43470("§8Preview"), px + 3, by + 2, 0x888888, false)
            val lines = previewLines()
            // Clamped here because editing or shrinking the box can lower the maximum scroll.
            previewScroll = previewScroll.coerceIn(0, maxPreviewScroll())
            val vis = previewVisible()
            var py = by + 14
            // Draws at most vis lines, each trimmed to the panel width minus 10 px.
            for (i in previewScroll until (previewScroll + vis).coerceAtMost(lines.size)) {
                val colored = colorizeLine(lines[i])
                g.method_51439(field_22793, class_2561.method_43470(
                    field_22793.method_27523(colored, pw - 10)), px + 3, py, 0xFFFFFF, false)
                py += 11
            }
            if (maxPreviewScroll() > 0) {
                val tx = px + pw - 4
                val trackTop = by + 13
                val trackH = boxH - 15
                g.method_25294(tx, trackTop, tx + 3, trackTop + trackH, 0x60000000)
                // The thumb is proportional and at least 10 px: trackH 85, 7 visible of 10 gives
                // 59; at scroll 3 of 3 thumbY is trackTop + 26.
                val thumbH = (trackH * vis / lines.size).coerceAtLeast(10)
                val thumbY = trackTop + (trackH - thumbH) * previewScroll / maxPreviewScroll()
                g.method_25294(tx, thumbY, tx + 3, thumbY + thumbH, 0xFF8899AA.toInt())
            }
        }

        // icon suggestions
        iconResults.forEachIndexed { i, id ->
            val rx = left
            // Rows are 15 px tall at a 16 px pitch from y 104; method_25402 uses the same geometry
            // for clicks.
            val ry = 104 + i * 16
            val hov = mouseX >= rx && mouseX < rx + contentW() && mouseY >= ry && mouseY < ry + 15
            g.method_25294(rx, ry, rx + contentW(), ry + 15, if (hov) 0xE055AAFF.toInt() else 0xE0202020.toInt())
            g.method_51427(class_1799(class_7923.field_41178.method_10223(id)), rx + 2, ry - 1)
            g.method_51439(field_22793, class_2561.method_43470("§f${id.method_12832()} §8(${id.method_12836()})"), rx + 22, ry + 3, 0xFFFFFF, false)
        }

        if (CommandBlockConfig.showCommandHints) {
            // Only the last non-blank line gets a hint, which is usually the one being typed.
            previewLines().lastOrNull { it.trim().isNotEmpty() }?.let { lastLine ->
                commandLineHint(lastLine)?.let { (msg, col) ->
                    g.method_27534(field_22793, class_2561.method_43470(msg), field_22789 / 2, field_22790 - 66, col)
                }
            }
        }

        // Blank lines and lines starting with # are not counted as commands.
        val cmdCount = previewLines().count { it.trim().isNotEmpty() && !it.trim().startsWith("#") }
        // The first FREE_LINES commands are free, and each extra one adds about one second to the
        // displayed cooldown.
        if (CommandBlockConfig.autoCommandCooldown && cmdCount > FREE_LINES) {
            val over = cmdCount - FREE_LINES
            val t = (over / 8f).coerceIn(0f, 1f)
            // Over 8 extra commands the green channel fades from 255 down to 51, moving from
            // yellow to red; 7 commands gives over 4, t 0.5 and green 127.
            val g8 = (255 * (1f - t)).toInt().coerceIn(51, 255)
            val warnColor = (0xFF shl 24) or (0xFF shl 16) or (g8 shl 8) or 0x33
            g.method_27534(field_22793,
                class_2561.method_43470("§l⚠ §r$cmdCount commands — ~${over}s cooldown per use"),
                field_22789 / 2, field_22790 - 54, warnColor)
        }
        g.method_27534(field_22793,
            class_2561.method_43470("§8Runs at command-block permission. @e selectors work. Drag the corner to resize."),
            field_22789 / 2, field_22790 - 42, 0x888888)
    }

    /** Live validation of a command line via the client's own command tree. */
    private fun commandLineHint(line: String): Pair<String, Int>? {
        val t = line.trim()
        // Blank lines, comments and the case without a server connection get no hint.
        if (t.isEmpty() || t.startsWith("#")) return null
        val conn = class_310.method_1551().method_1562() ?: return null
        val cmd = t.removePrefix("/")
        return try {
            // Parses with Brigadier against the client's command dispatcher and source, and never
            // runs the command.
            val parse = conn.method_2886().parse(cmd, conn.method_2875())
            val ex = parse.exceptions
            when {
                // Checked in order: parse errors, then unconsumed input, then no matched nodes.
                // Any exception hides the hint.
                ex.isNotEmpty() -> "§c✗ " + ex.values.first().rawMessage.string to 0xFFFF6666.toInt()
                parse.reader.canRead() -> "§e… keep typing (incomplete)" to 0xFFFFCC55.toInt()
                parse.context.nodes.isEmpty() -> "§7unknown command" to 0xFFAAAAAA.toInt()
                else -> "§a✓ valid command" to 0xFF66DD66.toInt()
            }
        } catch (_: Exception) { null }
    }

    private fun colorizeLine(line: String): String {
        val t = line.trim()
        if (t.isEmpty()) return ""
        if (t.startsWith("#")) return "§8$t"
        val parts = t.removePrefix("/").split(Regex("\\s+"))
        val sb = StringBuilder("§7").append(parts.getOrElse(0) { "" })
        val palette = listOf("§b", "§e", "§a", "§d", "§6")
        var ci = 0
        for (p in parts.drop(1)) {
            val col = when {
                p.startsWith("@") -> "§a"
                // ci advances only for palette-coloured tokens, so selectors and numbers don't
                // skip colours.
                p.startsWith("~") || p.startsWith("^") || p.toDoubleOrNull() != null -> "§d"
                else -> palette[ci++ % palette.size]
            }
            sb.append(" ").append(col).append(p)
        }
        return sb.toString()
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // start resize?
        val (hx, hy, hw, hh) = handleRect()
        // A 2 px margin makes the small handle easier to grab; a hit starts resizing and nothing
        // else gets the click.
        if (mouseX >= hx - 2 && mouseX < hx + hw + 2 && mouseY >= hy - 2 && mouseY < hy + hh + 2) {
            resizing = true; return true
        }
        // icon suggestion click
        val left = contentLeft()
        iconResults.forEachIndexed { i, id ->
            val rx = left; val ry = 104 + i * 16
            if (mouseX >= rx && mouseX < rx + contentW() && mouseY >= ry && mouseY < ry + 15) {
                // Fills in the full namespaced id and reruns the search, which may keep the list
                // open and the box lowered.
                iconField.method_1852(id.toString()); iconText = id.toString()
                refreshIconResults(); click(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        val px = previewX(); val pw = previewW()
        if (mouseX >= px && mouseX < px + pw && mouseY >= boxCurrentY && mouseY < boxCurrentY + boxH) {
            // A positive wheel amount scrolls toward the top by one line per notch; amounts below
            // 1 truncate to 0.
            previewScroll = (previewScroll - vAmount.toInt()).coerceIn(0, maxPreviewScroll())
            return true
        }
        return super.method_25401(mouseX, mouseY, hAmount, vAmount)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (resizing) {
            val left = contentLeft()
            // The handle sits at the bottom-right, so the mouse position becomes the new corner,
            // within the same limits as init.
            boxW = (mouseX.toInt() - left).coerceIn(150, contentW() - 110)
            boxH = (mouseY.toInt() - boxCurrentY).coerceIn(46, maxBoxH())
            // Rebuilds on every drag event, and buildCommandBox keeps the text and focus.
            buildCommandBox()
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (resizing) { resizing = false; return true }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Keys go to the focused widget first; anything it doesn't handle falls through to the
        // screen.
        if (commandBox.method_25370() && commandBox.method_25404(keyCode, scanCode, modifiers)) return true
        if (nameField.method_25370() && nameField.method_25404(keyCode, scanCode, modifiers)) return true
        if (iconField.method_25370() && iconField.method_25404(keyCode, scanCode, modifiers)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (commandBox.method_25370() && commandBox.method_25400(chr, modifiers)) return true
        if (nameField.method_25370() && nameField.method_25400(chr, modifiers)) return true
        if (iconField.method_25370() && iconField.method_25400(chr, modifiers)) return true
        return super.method_25400(chr, modifiers)
    }

    private companion object {
        /**
         * The number of commands allowed before the cooldown warning appears.
         */
        const val FREE_LINES = 3
    }
}
