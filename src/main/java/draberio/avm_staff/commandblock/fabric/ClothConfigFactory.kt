/*
 * Builds a client-only settings screen with General, Gameplay and HUD categories, where each entry
 * starts from the current CommandBlockConfig value and writes its edit back through a save
 * callback. Three private extension helpers each build a toggle, slider or color entry, add it to
 * the receiving category and return it. Returning the entry lets create store the HUD entries in
 * ClothPreviewState. Sliders work in integer tenths and convert back to doubles for display and
 * saving. Colors are masked to the low 24 bits on every path.
 */
package draberio.avm_staff.commandblock.fabric

import me.shedaniel.clothconfig2.api.ConfigBuilder
import me.shedaniel.clothconfig2.api.ConfigCategory
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder
import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry
import me.shedaniel.clothconfig2.gui.entries.ColorEntry
import me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_437
import draberio.avm_staff.commandblock.AbilityHudAnchor
import draberio.avm_staff.commandblock.CommandBlockConfig

/**
 * Builds the Cloth Config screen for the mod.
 */
@Environment(EnvType.CLIENT)
object ClothConfigFactory {

    /** All 0.1-step sliders are stored as an integer count of tenths. */
    private const val SCALE = 10.0

    /**
     * Returns the finished screen. parent is passed to setParentScreen and may be null.
     */
    fun create(parent: class_437?): class_437 {
        // The saving runnable persists the whole config through CommandBlockConfig.save(), so the
        // per-entry save callbacks below only need to set fields.
        val builder = ConfigBuilder.create()
            .setParentScreen(parent)
            .setTitle(class_2561.method_43470("Command Block Staff"))
            .transparentBackground()
            // Persist the config when the screen is saved.
            .setSavingRunnable { CommandBlockConfig.save() }

        // This single entry builder is shared by every helper call in this method.
        val eb = builder.entryBuilder()
        val general = builder.getOrCreateCategory(class_2561.method_43470("General"))

        // Each toggle gets the current value, a reset default, a tooltip and a setter lambda that
        // receives the chosen Boolean.
        general.toggle(eb, "Ability HUD", CommandBlockConfig.showAbilityHud, true,
            "Show the ability-selector boxes on screen.") { CommandBlockConfig.showAbilityHud = it }
        general.toggle(eb, "Chat feedback", CommandBlockConfig.chatFeedback, true,
            "Show staff action messages in chat / the action bar.") { CommandBlockConfig.chatFeedback = it }
        general.toggle(eb, "Info text labels", CommandBlockConfig.showBillboardText, true,
            "Show the floating command billboards above targets.") { CommandBlockConfig.showBillboardText = it }

        val gameplay = builder.getOrCreateCategory(class_2561.method_43470("Gameplay"))

        // This entry is a plain text description with no save consumer; the § codes are Minecraft
        // formatting codes that color parts of the text.
        gameplay.addEntry(
            eb.startTextDescription(class_2561.method_43470(
                "§7Server settings (shield durability/damage, max controlled projectiles, "
                    + "projectile collect speed, quick-choose) are set in-game with the "
                    + "§f/commandstaff settings §7command."
            )).build()
        )

        // The slider bounds come from CommandBlockConfig constants. A stored value outside them is
        // clamped for display only, and the default of 0.5 becomes 5 tenths.
        gameplay.slider(eb, "Billboard scale", CommandBlockConfig.billboardScale, 0.5, CommandBlockConfig.MIN_BILLBOARD_SCALE, CommandBlockConfig.MAX_BILLBOARD_SCALE,
            "Size of the floating command labels.") { CommandBlockConfig.billboardScale = it }
        gameplay.slider(eb, "Billboard time (s)", CommandBlockConfig.billboardSeconds, 1.5, CommandBlockConfig.MIN_BILLBOARD_SECONDS, CommandBlockConfig.MAX_BILLBOARD_SECONDS,
            "How long command labels stay before fading.") { CommandBlockConfig.billboardSeconds = it }
        gameplay.slider(eb, "Default beam distance", CommandBlockConfig.defaultBeamDistance, 5.0, CommandBlockConfig.MIN_BEAM_DISTANCE, CommandBlockConfig.MAX_BEAM_DISTANCE,
            "Starting hold distance for the Beam ability.") { CommandBlockConfig.defaultBeamDistance = it }
        gameplay.slider(eb, "Shield wobble", CommandBlockConfig.shieldWobble, 1.0, CommandBlockConfig.MIN_SHIELD_WOBBLE, CommandBlockConfig.MAX_SHIELD_WOBBLE,
            "How much the shield surface ripples (0 = perfectly still).") { CommandBlockConfig.shieldWobble = it }
        // The default 0x73CCFF is a 24-bit RGB value and is masked the same way as the current
        // value.
        gameplay.color(eb, "Shield color", CommandBlockConfig.shieldColor, 0x73CCFF,
            "Color of the shield dome surface.") { CommandBlockConfig.shieldColor = it }
        // A negative stored beamColor is shown as white here. Saving from this screen writes the
        // masked, non-negative value, which replaces any negative setting.
        gameplay.color(eb, "Beam color", CommandBlockConfig.beamColor.let { if (it < 0) 0xFFFFFF else it }, 0xFFFFFF,
            "Your staff beam color (synced to other players). Set in the vanilla config screen for an 'Auto' per-player option.") { CommandBlockConfig.beamColor = it }
        gameplay.color(eb, "Structure outline color", CommandBlockConfig.structurePreviewOutlineColor, 0x66FF99,
            "Color of the structure-preview box outline / block grid.") { CommandBlockConfig.structurePreviewOutlineColor = it }
        gameplay.color(eb, "Structure fill color", CommandBlockConfig.structurePreviewFillColor, 0x33FF66,
            "Color of the structure-preview translucent fill.") { CommandBlockConfig.structurePreviewFillColor = it }
        gameplay.toggle(eb, "Command block: all faces 'back'", CommandBlockConfig.allFacesBack, false,
            "Render the command block in the staff with the command_block_back texture on all faces.") { CommandBlockConfig.allFacesBack = it }
        gameplay.toggle(eb, "Full stairs (solid ramp)", CommandBlockConfig.fullStairs, false,
            "Shaper Stairs: fill each step down to the ground (a solid ramp/wedge) instead of floating single-block steps.") { CommandBlockConfig.fullStairs = it }

        val hud = builder.getOrCreateCategory(class_2561.method_43470("HUD"))

        hud.addEntry(
            eb.startTextDescription(class_2561.method_43470(
                "§7A live preview is shown at the top middle, under the title."
            )).build()
        )

        // The enum selector is built inline instead of through a helper. The name provider casts
        // to AbilityHudAnchor because the lambda's parameter is not typed as that enum.
        hud.addEntry(
            eb.startEnumSelector(class_2561.method_43470("Ability bar position"), AbilityHudAnchor::class.java, CommandBlockConfig.abilityHudAnchor)
                .setDefaultValue(AbilityHudAnchor.LEFT)
                .setEnumNameProvider { class_2561.method_43470((it as AbilityHudAnchor).label()) }
                .setTooltip(class_2561.method_43470("Where the ability bar sits: Left (default), Right, Top, or Bottom."))
                .setSaveConsumer { CommandBlockConfig.abilityHudAnchor = it }
                .build()
        )

        // The returned IntegerSliderEntry is kept in ClothPreviewState, so the preview state holds
        // the entry object itself rather than a copy of the config value.
        ClothPreviewState.titleScale = hud.slider(eb, "Ability title size", CommandBlockConfig.abilityTitleScale, 1.0, CommandBlockConfig.MIN_TITLE_SCALE, CommandBlockConfig.MAX_TITLE_SCALE,
            "Font size of the ability title text on each HUD box.") { CommandBlockConfig.abilityTitleScale = it }

        ClothPreviewState.show = hud.toggle(eb, "Show ability number", CommandBlockConfig.showAbilityNumber, true,
            "Show the small ability number on each HUD box.") { CommandBlockConfig.showAbilityNumber = it }

        // The X and Y sliders use 0.0 as a fixed minimum. A default such as 46.6 becomes 466
        // tenths.
        ClothPreviewState.numberX = hud.slider(eb, "Ability number X", CommandBlockConfig.abilityNumberX, 46.6, 0.0, CommandBlockConfig.ABILITY_NUMBER_MAX_X,
            "Horizontal position of the number within the box (px from left).") { CommandBlockConfig.abilityNumberX = it }
        ClothPreviewState.numberY = hud.slider(eb, "Ability number Y", CommandBlockConfig.abilityNumberY, 24.3, 0.0, CommandBlockConfig.ABILITY_NUMBER_MAX_Y,
            "Vertical position of the number within the box (px from top).") { CommandBlockConfig.abilityNumberY = it }
        // Both number-color entries are kept in ClothPreviewState alongside the slider and toggle
        // entries above.
        ClothPreviewState.selColor = hud.color(eb, "Selected number color", CommandBlockConfig.abilityNumberColorSelected, 0xFFAA00,
            "Color of the number on the currently-selected ability box.") { CommandBlockConfig.abilityNumberColorSelected = it }
        ClothPreviewState.unselColor = hud.color(eb, "Unselected number color", CommandBlockConfig.abilityNumberColorUnselected, 0x888888,
            "Color of the number on the other (unselected) ability boxes.") { CommandBlockConfig.abilityNumberColorUnselected = it }

        // All categories and entries must be added before build, because the screen is created
        // from the builder's state at this point.
        return builder.build()
    }

    // --- helpers that build an entry, add it to the category and return it ---

    private fun ConfigCategory.toggle(
        eb: ConfigEntryBuilder, label: String, value: Boolean, default: Boolean, tooltip: String,
        save: (Boolean) -> Unit
    ): BooleanListEntry {
        val entry = eb.startBooleanToggle(class_2561.method_43470(label), value)
            .setDefaultValue(default)
            .setTooltip(class_2561.method_43470(tooltip))
            .setSaveConsumer { save(it) }
            .build()
        addEntry(entry)
        return entry
    }

    /**
     * value, default, min and max are doubles in real units. The slider itself runs on integers
     * scaled by SCALE, and save receives the value converted back to real units.
     */
    private fun ConfigCategory.slider(
        eb: ConfigEntryBuilder, label: String, value: Double, default: Double,
        min: Double, max: Double, tooltip: String, save: (Double) -> Unit
    ): IntegerSliderEntry {
        // Math.round returns a Long here, which is narrowed with toInt. For example, a min of 0.5
        // gives 5 and a max of 3.0 gives 30.
        val sMin = Math.round(min * SCALE).toInt()
        val sMax = Math.round(max * SCALE).toInt()
        // Clamping keeps the starting position inside the slider range. For example, a stored 3.7
        // with a max of 3.0 becomes 37, which is then clamped to 30. A stored 1.23 rounds to 12,
        // so finer precision than tenths is lost if this entry saves.
        val sVal = Math.round(value * SCALE).toInt().coerceIn(sMin, sMax)
        // The default is not clamped, so it must already lie within min and max.
        val entry = eb.startIntSlider(class_2561.method_43470(label), sVal, sMin, sMax)
            .setDefaultValue(Math.round(default * SCALE).toInt())
            .setTextGetter { tenths -> class_2561.method_43470("%.1f".format(tenths / SCALE)) }
            .setTooltip(class_2561.method_43470(tooltip))
            .setSaveConsumer { tenths -> save(tenths / SCALE) }
            .build()
        // The entry is added to the receiving category before it is returned, so callers that
        // ignore the return value still get it on screen.
        addEntry(entry)
        return entry
    }

    private fun ConfigCategory.color(
        eb: ConfigEntryBuilder, label: String, value: Int, default: Int, tooltip: String,
        save: (Int) -> Unit
    ): ColorEntry {
        // Masking with 0xFFFFFF drops alpha and any higher bits. For example, 0xFF73CCFF is shown
        // as 0x73CCFF, and -1 is shown as 0xFFFFFF.
        val entry = eb.startColorField(class_2561.method_43470(label), value and 0xFFFFFF)
            .setDefaultValue(default and 0xFFFFFF)
            .setTooltip(class_2561.method_43470(tooltip))
            .setSaveConsumer { save(it and 0xFFFFFF) }
            .build()
        // As with the other helpers, the entry is added here and also returned for callers that
        // keep it.
        addEntry(entry)
        return entry
    }
}
