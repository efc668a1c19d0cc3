package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332

import opekope2.avm_staff.util.StaffUtil

import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.internal.event_handler.CommandBlockKeyBindingHandler
import draberio.avm_staff.internal.event_handler.CommandBlockUseHoldHandler
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler
import draberio.avm_staff.util.BlockTrackerMode
import draberio.avm_staff.util.ShaperShape

/**
 * HUD hint line shown while the Command Block staff is held. It describes the controls of the
 * currently selected ability, using the live key binding names so rebinds are followed.
 */
@Environment(EnvType.CLIENT)
object ShaperHudHint {

    fun render(context: class_332) {
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return

        val mainHandStack = player.method_6047()
        // Nothing is drawn unless the main-hand staff holds this particular item; other staffs get
        // no hint.
        if (StaffUtil.getItemInStaff(mainHandStack) != class_1802.field_8866) return

        // A stack without the component is read as ability 1, so a fresh staff shows the root beam
        // hint.
        val ability = mainHandStack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        ).selectedAbility

        val line = hintFor(ability) ?: return

        // Centered horizontally; moved down when the ability HUD is anchored at the top.
        val screenW = client.method_22683().method_4486()
        // The hint drops to y 56 when the ability HUD sits at the top, so the two don't overlap;
        // otherwise it stays at y 6.
        val hintY = if (CommandBlockConfig.abilityHudAnchor == AbilityHudAnchor.TOP) 56 else 6
        // The x passed is the screen center and the text is centered on it; 0xFFFFFF is only the
        // base color, since the § codes recolor each part.
        context.method_27534(client.field_1772, class_2561.method_43470(line), screenW / 2, hintY, 0xFFFFFF)
    }

    /**
     * Hint line for the selected ability, or null when no line should be shown.
     */
    private fun hintFor(ability: Int): String? = when (ability) {
        // Root beam: only shown while a target is held
        1 -> {
            // The hint needs a local player with a beam target held; with no player or no target
            // it returns null and no line is drawn.
            val holdingTarget = class_310.method_1551().field_1724?.let { ClientBeamState.target(it.method_5667()) } != null
            if (holdingTarget) {
                // The launch part is left out when beam mode is bound to its own control, so the
                // line only lists inputs that actually apply.
                val launchPart = if (CommandBlockUseHoldHandler.beamModeBound) "" else "§eLeft Click §7launch  §8·  "
                "$launchPart§7Hold §f${CommandBlockKeyBindingHandler.chokeKeyName()} §7to Choke"
            } else null
        }
        // Electrifier
        2 -> "§ePress §f${CommandBlockKeyBindingHandler.unelectrifyKeyName()} §7un-electrify  §8·  §eShift §7reveal electrified"
        // Shape builder: branches on the active placement mode
        3 -> {
            val buildKey = CommandBlockKeyBindingHandler.buildModifierKeyName()
            // Modes without a branch give a null shapeHint, and then only the pick-block part is
            // shown.
            val shapeHint = when (ClientPlacementState.placementMode) {
                PlacementMode.SURFACE_MOVE -> {
                    val action = if (ClientPlacementState.surfaceResize) "Resize" else "Move"
                    "§f${CommandBlockKeyBindingHandler.adjustKeyName()}§7+scroll to §f$action  §8·  §f$buildKey§7 switch Move/Resize  §8·  §eRight Click §7release"
                }
                PlacementMode.SINGLE_BLOCK -> {
                    val id = class_310.method_1551().field_1724?.method_5667()
                    // Without a local player the label falls back to "Place" rather than looking
                    // up a mode.
                    val modeName = if (id != null) CommandBlockHandler.getSingleBlockMode(id).label() else "Place"
                    "§eHold §f$buildKey §7paint  §8·  §eShift+Right §7mode (§f$modeName§7)"
                }
                PlacementMode.FILL -> "§eShift + Right Click §7to switch Solid / Air-Remove"
                // BLOCK_TRACKER: branches on which tracker tool is active.
                PlacementMode.BLOCK_TRACKER -> when (ClientPlacementState.blockTrackerMode) {
                    BlockTrackerMode.SHAPER -> {
                        // Stairs also take a step count from looking up/down or scrolling.
                        val id = class_310.method_1551().field_1724?.method_5667()
                        // The steps part is added only for the stairs shape and needs a player id;
                        // any other shape leaves it empty.
                        val stepsHint =
                            if (id != null && CommandBlockHandler.getShaperShape(id) == ShaperShape.STAIRS)
                                "§7look up/down or §f${CommandBlockKeyBindingHandler.adjustKeyName()}§7+scroll = steps  §8·  "
                            else ""
                        "$stepsHint§f$buildKey + Right §7change shape  §8·  §eShift §7destroy"
                    }
                    BlockTrackerMode.DEFENSE_WALL -> "§f${CommandBlockKeyBindingHandler.adjustKeyName()}§7+scroll distance  §8·  §eLeft §7let go  §8·  §eShift+Right §7re-grab"
                    else -> null
                }
                else -> null
            }
            // Ctrl+Right Click block picking is always available, so it's appended to
            // whichever mode line is shown.
            val pick = "§bCtrl+Right §7pick block"
            // Even when the mode gives no hint, the line is never empty for ability 3.
            if (shapeHint != null) "$shapeHint  §8·  $pick" else pick
        }
        // Control
        4 -> if (ControlProjectileHud.active) {
            val buildKey = CommandBlockKeyBindingHandler.buildModifierKeyName()
            // A missing player counts as not holding a target, so the right-click action reads
            // "lock target".
            val holding = class_310.method_1551().field_1724?.let {
                CommandBlockHandler.hasControlTarget(it.method_5667())
            } ?: false
            val rightAction = if (holding) "§aRight §7FIRE ALL" else "§eRight §7lock target"
            "§f$buildKey+Right §7summon  §8·  $rightAction  §8·  §eLeft §7single shot  §8·  §7scroll type"
        } else {
            "§eLeft Click §7quick-choose  §8·  §f${CommandBlockKeyBindingHandler.adjustKeyName()}§7+scroll adjust"
        }
        // Player whitelist
        5 -> "§eShift+Right Click §7a player or mob to whitelist it  §8·  §eV §7whitelist menu  §8·  §f${CommandBlockKeyBindingHandler.adjustKeyName()}§7+scroll size"
        // Command
        6 -> "§eShift+Right Click §7target (or self)  §8·  §eV §7command menu  §8·  §eLeft Click §7quick-choose"
        else -> null
    }
}
