package draberio.avm_staff.internal.event_handler

import dev.architectury.event.events.client.ClientGuiEvent

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

import opekope2.avm_staff.util.StaffUtil

import draberio.avm_staff.commandblock.AbilityHudAnchor
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent

/**
 * The ability bar: one box per ability (1-6) while the command block staff is held, the selected
 * one highlighted. Each box shows the ability's title and, optionally, its number placed at
 * abilityNumberX/Y pixels inside the box. The settings screens draw the same boxes as a preview.
 */
@Environment(EnvType.CLIENT)
object HudRenderer {

    /**
     * A row of six boxes is 6 * 60 + 5 * 3 = 375 pixels wide, and a column is 6 * 40 + 5 * 3 = 255
     * pixels high.
     */
    private const val BOX_W = 60
    private const val BOX_H = 40
    private const val GAP = 3
    private const val MARGIN = 6
    /** Room left at the bottom for the hotbar and the health/food rows when the bar sits at the bottom. */
    private const val HOTBAR_CLEARANCE = 40

    /**
     * Index is ability - 1, so the order here must match the ability numbers 1 to 6.
     */
    private val TITLES = arrayOf("Beam", "Electrify", "Placement", "Projectile", "Shield", "Commands")

    init {
        // Runs once, on first use of the object, so the handler is registered a single time.
        ClientGuiEvent.RENDER_HUD.register { context, _ -> render(context) }
    }

    private fun render(context: class_332) {
        if (!CommandBlockConfig.showAbilityHud) return
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return
        val stack = player.method_6047()
        // The bar is drawn only for the command-block staff, the same check the server applies
        // before changing the ability.
        if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return
        // A staff without the component shows ability 1 as selected.
        val selected = stack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        ).selectedAbility

        val w = client.method_22683().method_4486()
        val h = client.method_22683().method_4502()
        val anchor = CommandBlockConfig.abilityHudAnchor
        // LEFT and RIGHT stack the boxes in a column, TOP and BOTTOM lay them out in a row.
        val column = anchor == AbilityHudAnchor.LEFT || anchor == AbilityHudAnchor.RIGHT
        // Example: the row is 375 pixels wide and 40 high; the column is 60 wide and 255 high.
        val barW = if (column) BOX_W else 6 * BOX_W + 5 * GAP
        val barH = if (column) 6 * BOX_H + 5 * GAP else BOX_H
        val x0 = when (anchor) {
            AbilityHudAnchor.LEFT -> MARGIN
            // Example: with w = 854 the column starts at 854 - 6 - 60 = 788.
            AbilityHudAnchor.RIGHT -> w - MARGIN - barW
            else -> (w - barW) / 2
        }
        // The bottom offset is a percentage of the screen height, counted above the hotbar.
        val y0 = when (anchor) {
            AbilityHudAnchor.TOP -> MARGIN
            // Example: h = 480 and an offset of 10 give 480 - 40 - 40 - 48 = 352. The percentage
            // part is truncated toward zero.
            AbilityHudAnchor.BOTTOM -> h - HOTBAR_CLEARANCE - barH - (h * CommandBlockConfig.abilityBarBottomOffset / 100.0).toInt()
            else -> (h - barH) / 2
        }

        val tr = client.field_1772
        // Box i shows ability i + 1, so the highlight matches the stored 1-based selection.
        for (i in 0 until 6) {
            val bx = if (column) x0 else x0 + i * (BOX_W + GAP)
            val by = if (column) y0 + i * (BOX_H + GAP) else y0
            drawBox(
                context, tr, bx, by, i + 1, i + 1 == selected,
                CommandBlockConfig.abilityTitleScale, CommandBlockConfig.showAbilityNumber,
                CommandBlockConfig.abilityNumberX, CommandBlockConfig.abilityNumberY,
                CommandBlockConfig.abilityNumberColorSelected, CommandBlockConfig.abilityNumberColorUnselected,
            )
        }
    }

    /** Preview of the saved settings: a selected and an unselected box, 126 pixels wide in all. */
    fun renderNumberPreview(context: class_332, x: Int, y: Int) {
        renderNumberPreview(
            context, x, y,
            CommandBlockConfig.abilityTitleScale, CommandBlockConfig.showAbilityNumber,
            CommandBlockConfig.abilityNumberX, CommandBlockConfig.abilityNumberY,
            CommandBlockConfig.abilityNumberColorSelected, CommandBlockConfig.abilityNumberColorUnselected,
        )
    }

    /** Preview of the given (possibly unsaved) values. */
    fun renderNumberPreview(
        context: class_332, x: Int, y: Int, titleScale: Double, showNumber: Boolean,
        numberX: Double, numberY: Double, selectedColor: Int, unselectedColor: Int,
    ) {
        val tr = class_310.method_1551().field_1772
        drawBox(context, tr, x, y, 1, true, titleScale, showNumber, numberX, numberY, selectedColor, unselectedColor)
        // The second box starts 66 pixels right of the first, so the pair spans 60 + 6 + 60 = 126
        // pixels.
        drawBox(context, tr, x + BOX_W + 6, y, 2, false, titleScale, showNumber, numberX, numberY, selectedColor, unselectedColor)
    }

    private fun drawBox(
        context: class_332, tr: class_327, x: Int, y: Int, ability: Int, selected: Boolean,
        titleScale: Double, showNumber: Boolean, numberX: Double, numberY: Double,
        selectedColor: Int, unselectedColor: Int,
    ) {
        context.method_25294(x, y, x + BOX_W, y + BOX_H, if (selected) 0xC0303030.toInt() else 0x80101010.toInt())
        // The selected border always has full alpha, and only the RGB part of selectedColor is
        // used.
        context.method_49601(x, y, BOX_W, BOX_H, if (selected) 0xFF000000.toInt() or (selectedColor and 0xFFFFFF) else 0xFF555555.toInt())

        // ability must be in 1..6, or the lookup throws.
        val title = TITLES[ability - 1]
        val matrices = context.method_51448()
        // The push must stay paired with the pop below, or the translate and scale would carry
        // over into the number and later HUD drawing.
        matrices.method_22903()
        matrices.method_46416(x + BOX_W / 2f, y + 4f, 0f)
        // The scale follows the translate, so the title grows about the point at the box's mid-x,
        // 4 pixels below its top.
        matrices.method_22905(titleScale.toFloat(), titleScale.toFloat(), 1f)
        context.method_27534(tr, class_2561.method_43470(title), 0, 0, if (selected) 0xFFFFFF else 0x888888)
        matrices.method_22909()

        if (!showNumber) return
        val number = ability.toString()
        // The number stays inside its box whatever the sliders say.
        val nx = x + numberX.toInt().coerceIn(0, (BOX_W - tr.method_1727(number)).coerceAtLeast(0))
        // Example: numberY 50 with a field_2000 of 9 clamps to 31.
        val ny = y + numberY.toInt().coerceIn(0, BOX_H - tr.field_2000)
        // The selected number is opaque, the others translucent.
        val color = if (selected) 0xFF000000.toInt() or (selectedColor and 0xFFFFFF)
            else 0x88000000.toInt() or (unselectedColor and 0xFFFFFF)
        context.method_51433(tr, number, nx, ny, color, true)
    }
}
