/*
 * Builds a tabbed settings screen whose sliders, toggles and colour-cycling buttons write every
 * change straight into CommandBlockConfig as the user edits it. method_25426 picks the widgets
 * from the current tab and lays them out in one 250-wide column. A tab click stores the new tab
 * and calls method_41843, so the widgets are laid out again for that tab. renderScaled draws the
 * title and the overlays for each tab. Closing through method_25419 saves the config and sends the
 * shield colour and wobble to the server.
 */
package draberio.avm_staff.internal.screen

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_357
import net.minecraft.class_437
import net.minecraft.class_4185
import net.minecraft.class_5250
import net.minecraft.class_5676
import draberio.avm_staff.commandblock.AbilityHudAnchor
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.event_handler.HudRenderer as AbilityHudRenderer
import draberio.avm_staff.internal.networking.c2s.play.SyncShieldVisualsC2SPacket

/**
 * Client-side settings for the command block staff, grouped into tabs.
 * The config is saved when the screen is closed.
 */
@Environment(EnvType.CLIENT)
class CommandBlockSettingsScreen(private val parent: class_437?) :
    ScaledScreen(class_2561.method_43470("Command Block Staff Settings")) {

    /**
     * The minimum virtual size has to fit the tallest tab: Custom has 14 rows starting at 72,
     * ending near 404, plus the Done button.
     */
    override val minW = 440
    /**
     * 440 wide leaves room for the 332-wide tab row and the 250-wide widget column.
     */
    override val minH = 450
    override val opaqueBackground = true

    /**
     * The selected tab is an instance field, so it survives the re-layout after a tab click, but a
     * newly built screen always opens on GENERAL.
     */
    private enum class Tab { GENERAL, CUSTOM, PROJECTILES, HUD }
    private var tab = Tab.GENERAL

    /**
     * The palette's order is the cycle order for the colour buttons. Its values are plain 24-bit
     * RGB with no alpha, so a chosen colour is stored with a zero top byte.
     */
    companion object {
        /** rgb palette shared by the custom-colour pickers. */
        private val PALETTE = listOf(
            "White" to 0xFFFFFF, "Gold" to 0xFFAA00, "Red" to 0xFF5555,
            "Green" to 0x55FF55, "Aqua" to 0x55FFFF, "Cyan" to 0x73CCFF,
            "Blue" to 0x5555FF, "Pink" to 0xFF55FF, "Yellow" to 0xFFFF55,
            "Gray" to 0x888888, "Black" to 0x000000,
        )
    }

    /**
     * Adds the tab row first, then the rows for the current tab, then the Done button. There are
     * no local copies of the settings: each widget's callback assigns to CommandBlockConfig at the
     * moment it changes.
     */
    override fun method_25426() {
        super.method_25426()
        // x centres the column. gap is the 20 px widget height plus 4 px of spacing, so rows sit
        // at 72, 96, 120 and so on.
        val w = 250
        val x = (vw - w) / 2
        val gap = 24

        // Tab row
        val tabW = 80
        val tabGap = 4
        val tabs = listOf(
            Tab.GENERAL to "General", Tab.CUSTOM to "Custom",
            Tab.PROJECTILES to "Projectiles", Tab.HUD to "HUD"
        )
        // For 4 tabs this is 4 × 80 + 3 × 4 = 332. With vw = 440 the row starts at (440 − 332) / 2
        // = 54.
        val totalTabW = tabW * tabs.size + tabGap * (tabs.size - 1)
        val tabStartX = (vw - totalTabW) / 2
        val tabY = 40
        // The active tab's label gets a green "●" prefix. That prefix is the only sign of which
        // tab is selected.
        tabs.forEachIndexed { i, (t, label) ->
            method_37063(
                class_4185.method_46430(
                    class_2561.method_43470(if (tab == t) "§a● $label" else label)
                ) {
                    // The tab must be set before method_41843 runs, because the layout in
                    // method_25426 reads tab to decide which rows to build.
                    tab = t
                    method_41843()
                }.method_46434(tabStartX + i * (tabW + tabGap), tabY, tabW, 20).method_46431()
            )
        }

        var y = 72
        when (tab) {
            Tab.GENERAL -> {
                method_37063(
                    class_5676.method_32613(CommandBlockConfig.showAbilityHud)
                        .method_32617(x, y, w, 20, class_2561.method_43470("Ability HUD")) { _, v ->
                            CommandBlockConfig.showAbilityHud = v
                        }
                )
                y += gap
                method_37063(
                    class_5676.method_32613(CommandBlockConfig.chatFeedback)
                        .method_32617(x, y, w, 20, class_2561.method_43470("Chat feedback")) { _, v ->
                            CommandBlockConfig.chatFeedback = v
                        }
                )
                y += gap
                method_37063(
                    class_5676.method_32613(CommandBlockConfig.showBillboardText)
                        .method_32617(x, y, w, 20, class_2561.method_43470("Command text label")) { _, v ->
                            CommandBlockConfig.showBillboardText = v
                        }
                )
            }
            // This is the tallest tab, with 14 rows. The last row sits at 72 + 13 × 24 = 384.
            Tab.CUSTOM -> {
                method_37063(DoubleSlider(x, y, w, 20, "Billboard scale", CommandBlockConfig.MIN_BILLBOARD_SCALE, CommandBlockConfig.MAX_BILLBOARD_SCALE, CommandBlockConfig.billboardScale) {
                    CommandBlockConfig.billboardScale = it
                })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "Billboard time (s)", CommandBlockConfig.MIN_BILLBOARD_SECONDS, CommandBlockConfig.MAX_BILLBOARD_SECONDS, CommandBlockConfig.billboardSeconds) {
                    CommandBlockConfig.billboardSeconds = it
                })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "Default beam distance", CommandBlockConfig.MIN_BEAM_DISTANCE, CommandBlockConfig.MAX_BEAM_DISTANCE, CommandBlockConfig.defaultBeamDistance) {
                    CommandBlockConfig.defaultBeamDistance = it
                })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "Shield wobble", CommandBlockConfig.MIN_SHIELD_WOBBLE, CommandBlockConfig.MAX_SHIELD_WOBBLE, CommandBlockConfig.shieldWobble) {
                    CommandBlockConfig.shieldWobble = it
                })
                y += gap
                // Besides being saved, shieldColor is sent to the server when the screen closes.
                method_37063(colorButton(x, y, w, "Shield color", CommandBlockConfig.shieldColor) {
                    CommandBlockConfig.shieldColor = it
                })
                y += gap
                // The beam colour gets its own button because it has an extra "Auto" choice that
                // is not in PALETTE.
                method_37063(beamColorButton(x, y, w))
                y += gap
                method_37063(colorButton(x, y, w, "Structure outline color", CommandBlockConfig.structurePreviewOutlineColor) {
                    CommandBlockConfig.structurePreviewOutlineColor = it
                })
                y += gap
                method_37063(colorButton(x, y, w, "Structure fill color", CommandBlockConfig.structurePreviewFillColor) {
                    CommandBlockConfig.structurePreviewFillColor = it
                })
                y += gap
                method_37063(
                    class_5676.method_32613(CommandBlockConfig.allFacesBack)
                        .method_32617(x, y, w, 20, class_2561.method_43470("CB all faces 'back'")) { _, v ->
                            CommandBlockConfig.allFacesBack = v
                        }
                )
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "Max custom commands", CommandBlockConfig.MIN_CUSTOM_COMMANDS, CommandBlockConfig.MAX_CUSTOM_COMMANDS, CommandBlockConfig.maxCustomCommands) {
                    CommandBlockConfig.maxCustomCommands = it
                })
                y += gap
                method_37063(
                    class_5676.method_32613(CommandBlockConfig.showRecentBlocks)
                        .method_32617(x, y, w, 20, class_2561.method_43470("Block picker: Recent tab")) { _, v ->
                            CommandBlockConfig.showRecentBlocks = v
                        }
                )
                y += gap
                method_37063(
                    class_5676.method_32613(CommandBlockConfig.showRecentTab)
                        .method_32617(x, y, w, 20, class_2561.method_43470("Command picker: Recent tab")) { _, v ->
                            CommandBlockConfig.showRecentTab = v
                        }
                )
                y += gap
                method_37063(
                    class_5676.method_32613(CommandBlockConfig.showCommandHints)
                        .method_32617(x, y, w, 20, class_2561.method_43470("Editor: command hints")) { _, v ->
                            CommandBlockConfig.showCommandHints = v
                        }
                )
                y += gap
                method_37063(
                    class_5676.method_32613(CommandBlockConfig.fullStairs)
                        .method_32617(x, y, w, 20, class_2561.method_43470("Full stairs (solid ramp)")) { _, v ->
                            CommandBlockConfig.fullStairs = v
                        }
                )
            }
            // All four speed sliders share the same MIN/MAX_PROJECTILE_SPEED bounds. Only the
            // cooldown slider has its own range.
            Tab.PROJECTILES -> {
                method_37063(DoubleSlider(x, y, w, 20, "Arrow speed", CommandBlockConfig.MIN_PROJECTILE_SPEED, CommandBlockConfig.MAX_PROJECTILE_SPEED, CommandBlockConfig.projectileArrowSpeed) {
                    CommandBlockConfig.projectileArrowSpeed = it
                })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "TNT speed", CommandBlockConfig.MIN_PROJECTILE_SPEED, CommandBlockConfig.MAX_PROJECTILE_SPEED, CommandBlockConfig.projectileTntSpeed) {
                    CommandBlockConfig.projectileTntSpeed = it
                })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "Food speed", CommandBlockConfig.MIN_PROJECTILE_SPEED, CommandBlockConfig.MAX_PROJECTILE_SPEED, CommandBlockConfig.projectileFoodSpeed) {
                    CommandBlockConfig.projectileFoodSpeed = it
                })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "Fireball speed", CommandBlockConfig.MIN_PROJECTILE_SPEED, CommandBlockConfig.MAX_PROJECTILE_SPEED, CommandBlockConfig.projectileFireballSpeed) {
                    CommandBlockConfig.projectileFireballSpeed = it
                })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "Fire rate (cooldown ticks)", CommandBlockConfig.MIN_FIRE_COOLDOWN, CommandBlockConfig.MAX_FIRE_COOLDOWN, CommandBlockConfig.projectileFireCooldown) {
                    CommandBlockConfig.projectileFireCooldown = it
                })
            }
            Tab.HUD -> {
                // The number preview is drawn at y = 66 in renderScaled. Starting the column at
                // 112 keeps it clear of the preview.
                y = 112 // below the number preview on the HUD tab
                method_37063(
                    class_5676.method_32613(CommandBlockConfig.showAbilityNumber)
                        .method_32617(x, y, w, 20, class_2561.method_43470("Show ability number")) { _, v ->
                            CommandBlockConfig.showAbilityNumber = v
                        }
                )
                y += gap
                // The X and Y sliders always start at 0.0. Only their upper bounds come from the
                // config constants.
                method_37063(DoubleSlider(x, y, w, 20, "Ability number X", 0.0, CommandBlockConfig.ABILITY_NUMBER_MAX_X, CommandBlockConfig.abilityNumberX) {
                    CommandBlockConfig.abilityNumberX = it
                })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "Ability number Y", 0.0, CommandBlockConfig.ABILITY_NUMBER_MAX_Y, CommandBlockConfig.abilityNumberY) {
                    CommandBlockConfig.abilityNumberY = it
                })
                y += gap
                method_37063(colorButton(x, y, w, "Selected number color", CommandBlockConfig.abilityNumberColorSelected) {
                    CommandBlockConfig.abilityNumberColorSelected = it
                })
                y += gap
                method_37063(colorButton(x, y, w, "Unselected number color", CommandBlockConfig.abilityNumberColorUnselected) {
                    CommandBlockConfig.abilityNumberColorUnselected = it
                })
                // The extra 4 px sets the anchor, bar-height and title-size rows apart from the
                // number rows. With it, those rows land at 236, 260 and 284.
                y += gap + 4
                // Cycles through every AbilityHudAnchor entry, starts on the configured anchor,
                // and labels each value with its label() text.
                method_37063(
                    class_5676.method_32606<AbilityHudAnchor> { class_2561.method_43470(it.label()) }
                        .method_32620(AbilityHudAnchor.entries)
                        .method_32619(CommandBlockConfig.abilityHudAnchor)
                        .method_32617(x, y, w, 20, class_2561.method_43470("Ability bar position")) { _, v ->
                            CommandBlockConfig.abilityHudAnchor = v
                        }
                )
                y += gap
                // The range 0 to 90 is fixed here rather than taken from a config constant.
                method_37063(DoubleSlider(x, y, w, 20, "Bottom bar height", 0.0, 90.0, CommandBlockConfig.abilityBarBottomOffset) {
                    CommandBlockConfig.abilityBarBottomOffset = it
                })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "Ability title size", CommandBlockConfig.MIN_TITLE_SCALE, CommandBlockConfig.MAX_TITLE_SCALE, CommandBlockConfig.abilityTitleScale) {
                    CommandBlockConfig.abilityTitleScale = it
                })
            }
        }

        // The Done button is 200 wide, centred, and 32 px above the bottom. Clicking it goes
        // through method_25419, the same path as any other close.
        method_37063(
            class_4185.method_46430(class_2561.method_43470("Done")) { this.method_25419() }
                .method_46434((vw - 200) / 2, vh - 32, 200, 20)
                .method_46431()
        )
    }

    /**
     * Saves before sending, so the values on disk match what the server receives. The packet is
     * sent only when field_22787's field_1724 is non-null. In every case control then goes back to
     * parent, which may be null.
     */
    override fun method_25419() {
        CommandBlockConfig.save()
        if (this.field_22787?.field_1724 != null) {
            SyncShieldVisualsC2SPacket(
                CommandBlockConfig.shieldColor,
                CommandBlockConfig.shieldWobble
            ).sendToServer()
        }
        this.field_22787?.method_1507(parent)
    }

    /**
     * Widgets are drawn first, so the title and hint texts are painted on top of them.
     */
    override fun renderScaled(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        renderWidgets(context, mouseX, mouseY, delta)
        context.method_27534(field_22793, this.field_22785, vw / 2, 20, 0xFFFFFF)
        // The Custom tab alone shows the pointer to the server-side command. It sits 14 px above
        // the Done button.
        if (tab == Tab.CUSTOM) {
            context.method_27534(
                field_22793,
                class_2561.method_43470("§7Server settings: §f/commandstaff settings"),
                vw / 2, vh - 46, 0xAAAAAA
            )
        }
        if (tab == Tab.HUD) {
            // The 126 px preview is centred on the screen. The "◀ preview" caption starts 6 px to
            // its right and 8 px below the preview's top.
            val pw = 126
            val previewX = vw / 2 - pw / 2
            AbilityHudRenderer
                .renderNumberPreview(context, previewX, 66)
            context.method_27535(
                field_22793,
                class_2561.method_43470("§7◀ preview"),
                previewX + pw + 6, 74, 0xAAAAAA
            )
        }
    }

    // --- Widgets ---

    private fun colorButton(
        x: Int, y: Int, w: Int, label: String, value: Int, onChange: (Int) -> Unit
    ): class_4185 {
        // The stored value is masked to 24 bits before it is matched against PALETTE. A value that
        // is not in the palette gives −1, which is raised to 0, so the button shows White. Because
        // a click advances first, the first click from that state picks Gold, and no other colour
        // is ever kept.
        var idx = PALETTE.indexOfFirst { it.second == (value and 0xFFFFFF) }.coerceAtLeast(0)
        // The click callback has to relabel its own button, but the callback is created before the
        // button exists. lateinit lets the lambda capture the variable and have it assigned
        // afterwards.
        lateinit var btn: class_4185
        btn = class_4185.method_46430(colorText(idx, label)) {
            // The index wraps around: from Black at index 10, (10 + 1) % 11 = 0, so the next click
            // picks White.
            idx = (idx + 1) % PALETTE.size
            onChange(PALETTE[idx].second)
            btn.method_25355(colorText(idx, label))
        }.method_46434(x, y, w, 20).method_46431()
        return btn
    }

    private fun beamColorButton(x: Int, y: Int, w: Int): class_4185 {
        // Auto is placed at index 0 and marked by −1, so the list has 12 options.
        val options: List<Pair<String, Int>> =
            listOf("§7Auto" to -1) + PALETTE
        // Unlike colorButton, this match compares beamColor exactly, with no mask. Any value not
        // in the list, including one that carries alpha bits, shows as Auto.
        var idx = options.indexOfFirst { it.second == CommandBlockConfig.beamColor }.coerceAtLeast(0)
        lateinit var btn: class_4185
        // A local function, so it reads the current idx each time it is called. Negative entries,
        // which here means only Auto, are shown unstyled instead of being coloured.
        fun text(): class_2561 {
            val (name, rgb) = options[idx]
            val col: class_5250 = if (rgb < 0) class_2561.method_43470(name)
            else class_2561.method_43470(name).method_27694 { s -> s.method_36139(rgb) }
            return class_2561.method_43470("Beam color: ").method_10852(col)
        }
        btn = class_4185.method_46430(text()) {
            // From Black at index 11, (11 + 1) % 12 = 0, so the next click writes −1 and the beam
            // returns to Auto.
            idx = (idx + 1) % options.size
            CommandBlockConfig.beamColor = options[idx].second
            btn.method_25355(text())
        }.method_46434(x, y, w, 20).method_46431()
        return btn
    }

    /**
     * Only the colour name is styled in its own colour; the "label: " prefix keeps the default
     * style.
     */
    private fun colorText(idx: Int, label: String): class_2561 {
        val (name, rgb) = PALETTE[idx]
        return class_2561.method_43470("$label: ")
            .method_10852(class_2561.method_43470(name).method_27694 { s -> s.method_36139(rgb) })
    }

    /** Slider that maps its 0..1 position onto the range [min, max]. */
    private class DoubleSlider(
        x: Int, y: Int, width: Int, height: Int,
        private val label: String,
        private val min: Double, private val max: Double,
        initial: Double,
        private val onChange: (Double) -> Unit
    ) : class_357(
        x, y, width, height,
        class_2561.method_43473(),
        ((initial - min) / (max - min)).coerceIn(0.0, 1.0)
    ) {
        /**
         * Sets the message once at construction, so the slider shows its starting value before it
         * is first moved.
         */
        init {
            method_25346()
        }

        /**
         * This reverses the constructor's mapping. For example, with min 0.5, max 2.0 and initial
         * 1.25, the position is (1.25 − 0.5) / 1.5 = 0.5, and current() gives 0.5 + 0.5 × 1.5 =
         * 1.25 again. An initial value outside the range is clamped to an end, and that end is
         * reported as the value.
         */
        private fun current(): Double = min + this.field_22753 * (max - min)
        override fun method_25346() {
            // Always shows one decimal place, whatever setting the slider controls.
            method_25355(class_2561.method_43470(String.format("%s: %.1f", label, current())))
        }
        /**
         * Passes the mapped value, not the raw 0..1 position, to the callback.
         */
        override fun method_25344() { onChange(current()) }
    }
}
