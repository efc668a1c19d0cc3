package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import draberio.avm_staff.internal.networking.c2s.play.ControlModeToggleC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ControlSelectC2SPacket
import draberio.avm_staff.internal.staff.handler.ControlSelection

/**
 * Control mode of the projectile ability ("Controlling projectiles"): while active, scrolling
 * picks which kind of pooled projectile the shots use, and the HUD shows which kinds the pool
 * holds (from [ClientControlPoolTypes]).
 */
@Environment(EnvType.CLIENT)
object ControlProjectileHud {

    var active: Boolean = false
        private set

    /** Kept across activations; sent again on every activation so the server always agrees. */
    private var selection: ControlSelection = ControlSelection.entries[0]

    fun activate() {
        active = true
        ControlModeToggleC2SPacket(true).sendToServer()
        // Sent after the toggle, so the server's selection matches the one kept here.
        ControlSelectC2SPacket(selection.ordinal).sendToServer()
    }

    fun deactivate() {
        active = false
        ControlModeToggleC2SPacket(false).sendToServer()
    }

    fun scroll(direction: Int) {
        // Scrolling does nothing while inactive, so the selection only changes in control mode.
        if (!active) return
        val size = ControlSelection.entries.size
        // Wraps both ways. With 5 entries, ordinal 0 and direction -1 give (-1 % 5 + 5) % 5 = 4.
        selection = ControlSelection.entries[((selection.ordinal + direction) % size + size) % size]
        ControlSelectC2SPacket(selection.ordinal).sendToServer()
        class_310.method_1551().method_1483()
            ?.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
    }

    /**
     * A null projectile type is the random choice.
     */
    private fun label(sel: ControlSelection): String = sel.projectileType?.displayName ?: "Random"

    /** RANDOM has no bit of its own; it is available whenever the pool holds anything. */
    private fun inPool(sel: ControlSelection): Boolean =
        if (sel.projectileType == null) ClientControlPoolTypes.mask != 0 else ClientControlPoolTypes.has(sel.ordinal)

    fun render(context: class_332) {
        if (!active) return
        val client = class_310.method_1551()
        val tr = client.field_1772
        val centerX = client.method_22683().method_4486() / 2
        val top = client.method_22683().method_4502() / 2 + 16

        // Selected kind in brackets; kinds in the pool are white, missing ones dark grey.
        val row = ControlSelection.entries.joinToString("  ") { sel ->
            val color = if (inPool(sel)) "§f" else "§8"
            // §r ends the bold before the closing bracket, and §e draws the bracket yellow again.
            if (sel == selection) "§e[$color§l${label(sel)}§r§e]" else "$color${label(sel)}"
        }
        // At least 160 pixels for the text, plus 8 of padding on each side.
        val boxWidth = tr.method_1727(row).coerceAtLeast(160) + 16
        context.method_25294(centerX - boxWidth / 2, top, centerX + boxWidth / 2, top + 36, 0xC0101010.toInt())
        context.method_49601(centerX - boxWidth / 2, top, boxWidth, 36, 0xFF6A6A6A.toInt())
        context.method_27534(tr, class_2561.method_43470("§bControlling projectiles §7— scroll to choose"), centerX, top + 5, 0xFFFFFF)
        context.method_27534(tr, class_2561.method_43470(row), centerX, top + 21, 0xFFFFFF)
    }
}
