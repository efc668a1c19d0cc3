package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_1747
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_7923
import draberio.avm_staff.internal.networking.c2s.play.SelectBlockC2SPacket
import draberio.avm_staff.internal.screen.BlockSelectionData

/**
 * Client-only quick block menu: favourite, recent and active-pack blocks in one list; the chosen
 * one becomes the placement block.
 */
@Environment(EnvType.CLIENT)
object QuickBlockHud {

    var isOpen: Boolean = false
        private set

    private const val MAX_ROWS = 10

    private var selectedIndex: Int = 0
    private var blocks: List<class_1747> = emptyList()
    /** Section mark per row, parallel to [blocks]. */
    private var marks: List<String> = emptyList()

    fun open() {
        val player = class_310.method_1551().field_1724 ?: return
        // Snapshot on open so the rows stay put while the menu is shown; a block listed in an
        // earlier section is not repeated.
        val rows = LinkedHashMap<class_1747, String>()
        // The order of these three passes decides the mark: favourite beats recent, and recent
        // beats pack.
        BlockSelectionData.getFavorites().forEach { rows.putIfAbsent(it, "§e★") }
        if (CommandBlockConfig.showRecentBlocks) BlockSelectionData.getRecents().forEach { rows.putIfAbsent(it, "§b⏳") }
        BlockSelectionData.getActivePack()?.blocks?.forEach { rows.putIfAbsent(it, "§7▪") }
        // With nothing to list, the menu stays closed and the previous list is left as it was.
        if (rows.isEmpty()) {
            CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§6Block§7] §cNo favourite, recent or pack blocks yet"), true)
            return
        }
        blocks = rows.keys.toList()
        marks = rows.values.toList()
        // Opens on the current block when it is listed, else on the first row.
        selectedIndex = BlockSelectionData.getSelectedBlock()?.let { blocks.indexOf(it) }?.takeIf { it >= 0 } ?: 0
        isOpen = true
        playClick(pitch = 1.2f)
    }

    fun close() {
        isOpen = false
    }

    fun scroll(direction: Int) {
        if (!isOpen) return
        val size = blocks.size
        // An empty list returns here, before the modulo would divide by zero.
        if (size == 0) return
        // Wraps in both directions. With 3 rows, row 0 and direction -1 give (-1 % 3 + 3) % 3 = 2.
        selectedIndex = ((selectedIndex + direction) % size + size) % size
        playClick(pitch = 1.0f)
    }

    fun confirm() {
        val player = class_310.method_1551().field_1724 ?: run {
            close(); return
        }
        // getOrNull guards an index past the list. The menu closes either way.
        val item = blocks.getOrNull(selectedIndex)
        if (item != null) {
            // Recorded locally first, then sent by raw registry id, as the block screen does.
            BlockSelectionData.selectBlock(item)
            SelectBlockC2SPacket(class_7923.field_41178.method_10206(item)).sendToServer()
            CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§6Block§7] §aSelected §f${item.method_7848().string}"), true)
        }
        playClick(pitch = 1.5f)
        close()
    }

    private fun playClick(pitch: Float) {
        class_310.method_1551().method_1483()
            ?.method_4873(class_1109.method_47978(class_3417.field_15015, pitch))
    }

    fun render(context: class_332) {
        if (!isOpen) return
        val client = class_310.method_1551()
        val tr = client.field_1772

        val rowHeight = 18
        val boxWidth = 180
        // Only a window of rows around the selection is shown when the list is long.
        val rows = blocks.size.coerceAtMost(MAX_ROWS)
        // Centres the selection in a window of up to 10 rows, clamped to the ends of the list.
        // With 25 blocks and index 24, 24 - 5 = 19 clamps to 15, which shows rows 15 to 24.
        val first = (selectedIndex - rows / 2).coerceIn(0, blocks.size - rows)
        // 20 pixels for the title above the rows and 14 for the hint below.
        val boxHeight = rowHeight * rows + 34
        val centerX = client.method_22683().method_4486() / 2
        val top = client.method_22683().method_4502() / 2 - boxHeight / 2
        val left = centerX - boxWidth / 2

        context.method_25294(left, top, centerX + boxWidth / 2, top + boxHeight, 0xC0101010.toInt())
        context.method_49601(left, top, boxWidth, boxHeight, 0xFF6A6A6A.toInt())

        context.method_27534(tr, class_2561.method_43470("§6Quick Block"), centerX, top + 5, 0xFFFFFF)

        for (r in 0 until rows) {
            val i = first + r
            val item = blocks[i]
            val y = top + 20 + r * rowHeight
            val selected = i == selectedIndex
            if (selected) context.method_25294(left + 4, y - 1, left + boxWidth - 4, y + rowHeight - 1, 0x40FFFFFF)
            context.method_51427(class_1799(item), left + 8, y)
            val name = item.method_7848().string
            // §r ends the mark's colour, so the name takes the row colour.
            val label = "${marks[i]} §r" + if (selected) "§l$name" else name
            context.method_51433(tr, label, left + 28, y + 4, if (selected) 0xFFFFFF else 0x808080, true)
        }

        context.method_27534(
            tr,
            class_2561.method_43470("§7scroll • §fleft-click§7 to select"),
            centerX,
            top + boxHeight - 10,
            0xAAAAAA
        )
    }
}
