/*
 * Shows a client-side overlay for choosing a projectile, with one selectedIndex covering the
 * built-in ProjectileType entries (indexes 0 up to entries.size) followed by a snapshot of custom
 * projectiles. open() takes that snapshot and sets the index from the player's stored choice.
 * scroll() moves the index with wraparound, and render() draws the rows while the overlay is open.
 * confirm() stores the choice locally, sends it to the server and closes. Only open() refreshes
 * the customs list, so render and confirm use the list taken when the overlay opened.
 */
package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import draberio.avm_staff.internal.command.CustomProjectile
import draberio.avm_staff.internal.command.CustomProjectileStore
import draberio.avm_staff.internal.networking.c2s.play.SelectCustomProjectileC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectProjectileTypeC2SPacket
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler
import draberio.avm_staff.internal.staff.handler.ProjectileType

@Environment(EnvType.CLIENT)
object QuickProjectileHud {

    /**
     * Gates scroll and render, and only open and close change it.
     */
    var isOpen: Boolean = false
        private set

    private var selectedIndex: Int = 0
    /**
     * Copied from CustomProjectileStore in open(), so changes to the store appear only after the
     * overlay is reopened.
     */
    private var customs: List<CustomProjectile> = emptyList()

    private val totalCount: Int
        get() = ProjectileType.entries.size + customs.size

    fun open() {
        // With no player the overlay stays closed and its state is left untouched.
        val player = class_310.method_1551().field_1724 ?: return
        customs = CustomProjectileStore.projectiles.toList()
        // Custom projectiles are listed after the built-in types; an unknown custom id falls back to the first row
        selectedIndex = CommandBlockHandler.getCustomProjectile(player.method_5667())
            ?.let { id -> customs.indexOfFirst { it.entityId == id }.let { if (it >= 0) ProjectileType.entries.size + it else 0 } }
            ?: CommandBlockHandler.getProjectileType(player.method_5667()).ordinal
        isOpen = true
        playClick(pitch = 1.2f)
    }

    fun close() {
        isOpen = false
    }

    fun scroll(direction: Int) {
        if (!isOpen) return
        val size = totalCount
        if (size == 0) return
        // The double modulo keeps the result non-negative, because Kotlin's % keeps the sign of
        // the dividend. For example, with size 5, index 0 and direction -1, (-1 % 5 + 5) % 5 = 4,
        // so scrolling back from the first row wraps to the last.
        selectedIndex = ((selectedIndex + direction) % size + size) % size
        playClick(pitch = 1.0f)
    }

    fun confirm() {
        // With no player the overlay just closes, and nothing is selected or sent.
        val player = class_310.method_1551().field_1724 ?: run {
            close(); return
        }

        val builtInCount = ProjectileType.entries.size
        // An index below builtInCount is a built-in type's position, and any higher index is
        // offset into customs.
        if (selectedIndex < builtInCount) {
            val type = ProjectileType.entries[selectedIndex]
            // The choice is recorded in the local handler as well as sent to the server.
            CommandBlockHandler.setProjectileType(player.method_5667(), type.ordinal)
            SelectProjectileTypeC2SPacket(type.ordinal).sendToServer()
            player.method_7353(class_2561.method_43470("§7[§cProjectile§7] §aSelected §f${type.displayName}"), true)
        } else {
            // If the index falls outside customs, nothing is selected, but the click still plays
            // and the overlay still closes.
            val cp = customs.getOrNull(selectedIndex - builtInCount)
            if (cp != null) {
                CommandBlockHandler.setCustomProjectile(player.method_5667(), cp.entityId)
                SelectCustomProjectileC2SPacket(cp.entityId).sendToServer()
                player.method_7353(class_2561.method_43470("§7[§cProjectile§7] §aSelected §f${cp.name}"), true)
            }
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

        val types = ProjectileType.entries
        val rowHeight = 12
        val boxWidth = 180
        val rows = types.size + customs.size
        // The extra 24 px leaves room for the title and the footer; for example, 3 types plus 2
        // customs give 12 * 5 + 24 = 84 px.
        val boxHeight = rowHeight * rows + 24
        val centerX = client.method_22683().method_4486() / 2
        // Centres the box vertically on the window.
        val top = client.method_22683().method_4502() / 2 - boxHeight / 2

        // A translucent fill is drawn first and the outline on top of it.
        context.method_25294(centerX - boxWidth / 2, top, centerX + boxWidth / 2, top + boxHeight, 0xC0101010.toInt())
        context.method_49601(centerX - boxWidth / 2, top, boxWidth, boxHeight, 0xFF6A6A6A.toInt())

        context.method_27534(tr, class_2561.method_43470("§cQuick Projectile"), centerX, top + 5, 0xFFFFFF)

        types.forEachIndexed { i, type ->
            val y = top + 20 + i * rowHeight
            val selected = i == selectedIndex
            val label = if (selected) "§l${type.displayName}" else type.displayName
            val color = if (selected) 0xFFFFFF else 0x808080
            context.method_27534(tr, class_2561.method_43470(label), centerX, y, color)
        }
        customs.forEachIndexed { i, cp ->
            val idx = types.size + i
            val y = top + 20 + idx * rowHeight
            val selected = idx == selectedIndex
            val label = if (selected) "§l${cp.name}" else cp.name
            // A selected custom row uses a different highlight colour from a selected built-in
            // row.
            val color = if (selected) 0xFFD050 else 0x808080
            context.method_27534(tr, class_2561.method_43470(label), centerX, y, color)
        }

        // The footer sits 10 px above the bottom edge, inside the 24 px reserved in boxHeight.
        context.method_27534(
            tr,
            class_2561.method_43470("§7scroll • §fleft-click§7 to select"),
            centerX,
            top + boxHeight - 10,
            0xAAAAAA
        )
    }
}
