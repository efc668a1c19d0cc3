package draberio.avm_staff.commandblock

import java.util.UUID

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import draberio.avm_staff.internal.command.CommandFavoritesStore
import draberio.avm_staff.internal.command.CustomCommandStore
import draberio.avm_staff.internal.command.RecentCommandsManager
import draberio.avm_staff.internal.networking.c2s.play.ExecuteCommandC2SPacket
import draberio.avm_staff.internal.screen.Commands

/**
 * Client-only quick command menu: favourite commands, then recent ones. Confirming casts the
 * chosen command on the target the menu was opened for and leaves it armed, so right-click casts
 * it again.
 */
@Environment(EnvType.CLIENT)
object QuickCommandHud {

    var isOpen: Boolean = false
        private set

    private const val MAX_ROWS = 10

    /** One row: its name, whether it came from the recent list, and the packet for a target. */
    private class Entry(val name: String, val recent: Boolean, val packet: (UUID) -> ExecuteCommandC2SPacket)

    private var selectedIndex: Int = 0
    private var entries: List<Entry> = emptyList()
    private var target: UUID? = null
    private var targetName: String = ""

    fun open(target: UUID) {
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return
        // Snapshot on open so the rows stay put while the menu is shown.
        entries = favorites() + recents()
        if (entries.isEmpty()) {
            CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§6Command§7] §cNo favourite or recent commands yet"), true)
            return
        }
        // Target and name are only set once there is something to list.
        this.target = target
        // The name is resolved once, on open. If no entity with that UUID is found, "target" is
        // shown.
        targetName = if (target == player.method_5667()) "yourself"
            else client.field_1687?.method_18112()?.firstOrNull { it.method_5667() == target }?.method_5477()?.string ?: "target"
        // Always opens on the first row, which is the first favourite when there is one.
        selectedIndex = 0
        isOpen = true
        playClick(pitch = 1.2f)
    }

    /** Favourite keys: a built-in command's id, or "custom:" and a custom command's name. */
    private fun favorites(): List<Entry> = CommandFavoritesStore.all().mapNotNull { key ->
        if (key.startsWith("custom:")) {
            val name = key.removePrefix("custom:")
            // A favourite whose custom command is gone is skipped.
            val cc = CustomCommandStore.commands.find { it.name == name } ?: return@mapNotNull null
            // A custom command is sent with duration 0, amplifier 0, particles on and amount 1,
            // and its command text as the extra field.
            Entry(cc.name, false) { t -> ExecuteCommandC2SPacket("custom_command", 0, 0, true, 1, t, cc.command) }
        } else {
            val cmd = Commands.ALL_COMMANDS.find { it.id == key } ?: return@mapNotNull null
            // A favourite built-in command uses its default configuration, not the one last used.
            Entry(cmd.name, false) { t -> ExecuteCommandC2SPacket(cmd, cmd.defaultConfig, t) }
        }
    }

    /** Recent commands keep the parameters they were configured with; the target is the menu's. */
    private fun recents(): List<Entry> = RecentCommandsManager.recentCommands.mapNotNull { stored ->
        val p = stored.parameters
        // Same reading of the stored parameters as the command screen's loader.
        val duration = p["duration"]?.toIntOrNull() ?: 30
        val amplifier = p["level"]?.toIntOrNull() ?: 0
        val showParticles = p["particles"]?.toBoolean() ?: true
        val amount = p["amount"]?.toIntOrNull() ?: 1
        val commandId = stored.commandId
        // A stored entry with no command id is dropped.
        if (commandId.isEmpty()) return@mapNotNull null
        val extra = p["extra"] ?: ""
        // An id that matches no built-in command is shown as the raw id.
        val name = Commands.ALL_COMMANDS.find { it.id == commandId }?.name ?: commandId
        Entry(name, true) { t -> ExecuteCommandC2SPacket(commandId, duration, amplifier, showParticles, amount, t, extra) }
    }

    fun close() {
        isOpen = false
    }

    fun scroll(direction: Int) {
        if (!isOpen) return
        val size = entries.size
        if (size == 0) return
        selectedIndex = ((selectedIndex + direction) % size + size) % size
        playClick(pitch = 1.0f)
    }

    fun confirm() {
        val player = class_310.method_1551().field_1724 ?: run {
            close(); return
        }
        val entry = entries.getOrNull(selectedIndex)
        // Copied to a local so it can be null-checked once and then used as non-null.
        val t = target
        if (entry != null && t != null) {
            // Only one packet is built, so the cast sent now and the armed one carry the same
            // target and parameters.
            val packet = entry.packet(t)
            packet.sendToServer()
            ArmedCommandClient.arm(packet, entry.name)
            CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§6Command§7] §aCast §f${entry.name} §7on §f$targetName"), true)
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

        val rowHeight = 12
        val boxWidth = 200
        // Only a window of rows around the selection is shown when the list is long.
        val rows = entries.size.coerceAtMost(MAX_ROWS)
        // Up to 10 rows centred on the selection and clamped to the ends of the list. With 4
        // entries, first is always 0.
        val first = (selectedIndex - rows / 2).coerceIn(0, entries.size - rows)
        // 20 pixels for the title above the rows and 14 for the hint below.
        val boxHeight = rowHeight * rows + 34
        val centerX = client.method_22683().method_4486() / 2
        val top = client.method_22683().method_4502() / 2 - boxHeight / 2

        context.method_25294(centerX - boxWidth / 2, top, centerX + boxWidth / 2, top + boxHeight, 0xC0101010.toInt())
        context.method_49601(centerX - boxWidth / 2, top, boxWidth, boxHeight, 0xFF6A6A6A.toInt())

        context.method_27534(tr, class_2561.method_43470("§6Quick Command §7→ §f$targetName"), centerX, top + 5, 0xFFFFFF)

        for (r in 0 until rows) {
            val i = first + r
            val entry = entries[i]
            val y = top + 20 + r * rowHeight
            val selected = i == selectedIndex
            val mark = if (entry.recent) "§b⏳ §r" else "§e★ §r"
            val label = mark + if (selected) "§l${entry.name}" else entry.name
            val color = if (selected) 0xFFFFFF else 0x808080
            context.method_27534(tr, class_2561.method_43470(label), centerX, y, color)
        }

        context.method_27534(
            tr,
            class_2561.method_43470("§7scroll • §fleft-click§7 to cast"),
            centerX,
            top + boxHeight - 10,
            0xAAAAAA
        )
    }
}
