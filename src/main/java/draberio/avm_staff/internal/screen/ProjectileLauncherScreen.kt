/*
 * Builds the projectile launcher menu on a ScaledScreen, laying widgets out in its virtual width
 * and height (vw, vh). It has a centred column of built-in projectile types, a left sidebar of
 * stored custom projectiles with add and edit buttons, an advanced-control toggle and a Done
 * button. Each selection is written to CommandBlockHandler under the player's UUID and sent to the
 * server as a packet, and then clearAndInit rebuilds the widgets. renderScaled repeats the column
 * layout constants from init to draw highlights, descriptions and icons behind the widget
 * positions. It also draws two info panels whose text switches with the advanced-control flag.
 */
package draberio.avm_staff.internal.screen

import dev.architectury.networking.NetworkManager
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_4185
import draberio.avm_staff.internal.command.CustomProjectileStore
import draberio.avm_staff.internal.networking.c2s.play.SelectCustomProjectileC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectProjectileTypeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleAdvancedControlC2SPacket
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler
import draberio.avm_staff.internal.staff.handler.ProjectileType

/**
 * GUI Screen for selecting projectile type and control mode
 */
class ProjectileLauncherScreen(
    private val currentType: ProjectileType,
    private val advancedControlEnabled: Boolean
) : ScaledScreen(class_2561.method_43470("Projectile Launcher")) {

    /**
     * These fields outlive clearAndInit rebuilds, so the highlight and the toggle label survive a
     * selection; they start from the constructor values.
     */
    private var selectedType: ProjectileType = currentType
    private var advancedControl: Boolean = advancedControlEnabled
    /**
     * The toggle button is kept so its label can be changed in place without rebuilding the
     * screen.
     */
    private var advancedControlButton: class_4185? = null

    // Base (design) dimensions — used as minimum scale reference
    override val minW = 440
    /**
     * These are the design size that ScaledScreen scales against; the layout below is written in
     * its virtual coordinates.
     */
    override val minH = 360

    // Sidebar width
    private val sidebarW = 118

    // Projectile column is centered horizontally
    private fun colStartX(w: Int) = (vw - w) / 2

    override fun method_25426() {
        super.method_25426()

        // These four layout values are repeated in renderScaled, and both copies must stay equal
        // or the highlights drift off the buttons.
        val buttonWidth = 200
        val buttonHeight = 30
        val startY = 80
        val spacing = 10

        // Advanced control toggle — top-right
        advancedControlButton = method_37063(
            class_4185.method_46430(getAdvancedControlButtonText()) {
                // The flag is flipped locally first, and that new value is what gets sent and
                // shown on the relabelled button.
                advancedControl = !advancedControl
                NetworkManager.sendToServer(ToggleAdvancedControlC2SPacket(advancedControl))
                playClickSound()
                advancedControlButton?.method_25355(getAdvancedControlButtonText())
            }.method_46434(vw / 2 + 100, 15, 120, 20).method_46431()
        )

        // Projectile type buttons — centered column
        for ((index, type) in ProjectileType.entries.withIndex()) {
            // With vw=440 the column starts at x=(440-200)/2=120, and rows land at y=80, 120, 160
            // and 200, which leaves a 10 px gap under each button for its description.
            val cx = colStartX(buttonWidth)
            method_37063(
                class_4185.method_46430(type.displayText) {
                    // The type is identified by its ordinal both locally and on the wire, so
                    // reordering ProjectileType changes the meaning of stored and sent values.
                    selectedType = type
                    class_310.method_1551().field_1724?.let { player ->
                        CommandBlockHandler.setProjectileType(player.method_5667(), type.ordinal)
                    }
                    SelectProjectileTypeC2SPacket(type.ordinal).sendToServer()
                    playClickSound()
                    // Rebuilding the widgets makes the new selection take effect in the re-created
                    // buttons.
                    method_41843()
                }.method_46434(cx, startY + index * (buttonHeight + spacing), buttonWidth, buttonHeight).method_46431()
            )
        }

        // Custom projectile list — left sidebar
        val selectedCustom = class_310.method_1551().field_1724?.let {
            // This read happens once per init, so the ▶ marker only moves when the screen is
            // rebuilt after a sidebar click.
            CommandBlockHandler.getCustomProjectile(it.method_5667())
        }
        // The sidebar starts under the "Custom" label drawn at y=55, and every entry advances by
        // 22 px: an 18 px button plus a 4 px gap.
        var sy = 68
        method_37063(
            class_4185.method_46430(class_2561.method_43470("§a➕ Add")) {
                playClickSound()
                class_310.method_1551().method_1507(
                    CustomProjectileEditScreen(this, null)
                )
            }.method_46434(8, sy, sidebarW, 18).method_46431()
        )
        sy += 22
        for (cp in CustomProjectileStore.projectiles.toList()) {
            // A null selectedCustom, such as when there is no player, matches no entry, so nothing
            // is marked.
            val sel = cp.entityId == selectedCustom
            // The name button is 98 px wide at x=8 and ends at 106; the edit button starts at
            // 8+118-18=108, so together they fill the 118 px sidebar with a 2 px gap.
            method_37063(
                class_4185.method_46430(class_2561.method_43470((if (sel) "§a▶ " else "§d") + cp.name)) {
                    class_310.method_1551().field_1724?.let { p ->
                        CommandBlockHandler.setCustomProjectile(p.method_5667(), cp.entityId)
                    }
                    SelectCustomProjectileC2SPacket(cp.entityId).sendToServer()
                    playClickSound()
                    // The rebuild re-reads the selection, so the ▶ marker moves to the clicked
                    // entry.
                    method_41843()
                }.method_46434(8, sy, sidebarW - 20, 18).method_46431()
            )
            method_37063(
                class_4185.method_46430(class_2561.method_43470("✎")) {
                    playClickSound()
                    // This screen is passed as the edit screen's parent, with the entry itself for
                    // editing or null for a new one.
                    class_310.method_1551().method_1507(CustomProjectileEditScreen(this, cp))
                }.method_46434(8 + sidebarW - 18, sy, 18, 18).method_46431()
            )
            sy += 22
        }

        // Done button — bottom center
        method_37063(
            class_4185.method_46430(class_2561.method_43470("Done")) { method_25419() }
                .method_46434((vw - 100) / 2, vh - 40, 100, 20).method_46431()
        )
    }

    /**
     * The label shows a green check when advanced control is on and grey text when it is off.
     */
    private fun getAdvancedControlButtonText(): class_2561 {
        return if (advancedControl) {
            class_2561.method_43470("§a✓ Advanced Control")
        } else {
            class_2561.method_43470("§7Advanced Control")
        }
    }

    /**
     * The order of the draws sets the layering: the backdrop goes first, then the widgets, then
     * the title, highlights and text on top of them.
     */
    override fun renderScaled(drawContext: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Background covering the full (larger) virtual area
        drawContext.method_25294(0, 0, vw, vh, -1072689136)

        // Widgets (buttons) rendered at virtual coords
        renderWidgets(drawContext, mouseX, mouseY, delta)

        // Title — virtual coords
        drawContext.method_27534(
            field_22793, class_2561.method_43470("§6§l⚡ Projectile Launcher ⚡"), vw / 2, 20, 0xFFFFFF
        )

        // Subtitle
        val subtitleText = if (advancedControl) {
            "§7Select your ammunition §8| §aAdvanced Mode"
        } else {
            "§7Select your ammunition"
        }
        drawContext.method_27534(
            field_22793, class_2561.method_43470(subtitleText), vw / 2, 35, 0xAAAAAA
        )

        // Projectile column — replicate colStartX in virtual space
        val buttonWidth = 200
        // These repeat the values from method_25426 so that cx and cy land exactly on the buttons
        // built there.
        val buttonHeight = 30
        val startY = 80
        val spacing = 10

        // Sidebar label
        drawContext.method_51439(field_22793,
            class_2561.method_43470("§dCustom"), 8, 55, 0xFFFFFF, true)

        // Divider between sidebar and projectile column
        if (CustomProjectileStore.projectiles.isNotEmpty())
            // The divider is a 1 px vertical line at x=134..135, just right of the sidebar
            // buttons, which end at 126; it is only drawn when custom projectiles exist.
            drawContext.method_25294(sidebarW + 16, 52, sidebarW + 17, vh - 50, 0x40FFFFFF)

        // Custom projectile: if one is selected, vanilla buttons are all deselected
        val hasCustom = class_310.method_1551().field_1724?.let {
            // This is re-read on every frame, so a custom selection made elsewhere is shown
            // without rebuilding the screen.
            CommandBlockHandler.getCustomProjectile(it.method_5667())
        } != null

        for ((index, type) in ProjectileType.entries.withIndex()) {
            val cx = colStartX(buttonWidth)
            val cy = startY + index * (buttonHeight + spacing)
            // A selected custom projectile overrides selectedType, so no built-in type is
            // highlighted while one is set.
            val isSelected = !hasCustom && type == selectedType

            if (isSelected) {
                val accent = 0xFF55FF88.toInt()
                // The highlight is a translucent fill with a 3 px solid accent bar on each side,
                // and a check mark placed 14 px in from the right edge at y offset (30-8)/2=11 to
                // centre it vertically.
                drawContext.method_25294(cx,               cy, cx + buttonWidth,     cy + buttonHeight, 0x3355FF88)
                drawContext.method_25294(cx,               cy, cx + 3,               cy + buttonHeight, accent)
                drawContext.method_25294(cx+buttonWidth-3, cy, cx + buttonWidth,     cy + buttonHeight, accent)
                drawContext.method_51439(field_22793, class_2561.method_43470("§a✓"),
                    cx + buttonWidth - 14, cy + (buttonHeight - 8) / 2, accent, true)
            }

            // This when has no else branch, so Kotlin forces a branch for every ProjectileType
            // entry; a new entry must be added here and to the icon table below.
            val description = if (advancedControl) {
                when (type) {
                    ProjectileType.ARROW -> class_2561.method_43470("§7Hold to control arrows")
                    ProjectileType.FIREBALL -> class_2561.method_43470("§7Hold to control fireball path")
                    ProjectileType.TNT -> class_2561.method_43470("§7Hold to control TNT trajectory")
                    ProjectileType.FOOD -> class_2561.method_43470("§7Hold to control food throw")
                }
            } else {
                type.descriptionText
            }
            // The description is centred at vw/2, which is also the column's centre, and starts 2
            // px below the button inside the 10 px row gap.
            drawContext.method_27534(
                field_22793, description, vw / 2,
                cy + buttonHeight + 2,
                if (advancedControl) 0xFF88 else 0x888888
            )

            // The icons form an exhaustive when over the types, in the same way as the
            // descriptions.
            val icon = when (type) {
                ProjectileType.ARROW -> "🏹"
                ProjectileType.FIREBALL -> "🔥"
                ProjectileType.TNT -> "☄"
                ProjectileType.FOOD -> "🍖"
            }
            // The icon is drawn 25 px to the left of the button's left edge, outside the widget,
            // so it is never hidden by it.
            drawContext.method_51433(field_22793, icon, cx - 25, cy + 10, 0xFFFFFF, true)
        }

        // Controls info panel
        renderControlsInfo(drawContext)

        // Advanced control explanation
        if (advancedControl) {
            // The advanced info panel is drawn only while the flag is on; the controls panel is
            // always drawn.
            renderAdvancedControlInfo(drawContext)
        }
    }

    private fun renderControlsInfo(drawContext: class_332) {
        val boxX = 10
        // The panel is anchored to the bottom: with vh=360 it spans y=250..320, which ends just
        // where the Done button starts at vh-40=320.
        val boxY = vh - 110
        val boxWidth = 200
        val boxHeight = 70

        drawContext.method_25294(boxX, boxY, boxX + boxWidth, boxY + boxHeight, -872415232)
        // The four 1 px fills trace the panel's top, bottom, left and right borders over the
        // filled background.
        drawContext.method_25294(boxX, boxY, boxX + boxWidth, boxY + 1, -22016)
        drawContext.method_25294(boxX, boxY + boxHeight - 1, boxX + boxWidth, boxY + boxHeight, -22016)
        drawContext.method_25294(boxX, boxY, boxX + 1, boxY + boxHeight, -22016)
        drawContext.method_25294(boxX + boxWidth - 1, boxY, boxX + boxWidth, boxY + boxHeight, -22016)

        drawContext.method_51439(field_22793, class_2561.method_43470("§6§lControls"), boxX + 5, boxY + 5, 0xFFFFFF, false)

        // The three lines begin 20 px under the panel's top edge, below the heading, and are
        // spaced 12 px apart.
        val startY = boxY + 20
        val lineHeight = 12

        if (advancedControl) {
            drawContext.method_51439(field_22793, class_2561.method_43470("§7Hold: §fControl entity"), boxX + 5, startY, 0xFFFFFF, false)
            drawContext.method_51439(field_22793, class_2561.method_43470("§7Move: §fCursor position"), boxX + 5, startY + lineHeight, 0xFFFFFF, false)
            drawContext.method_51439(field_22793, class_2561.method_43470("§7Release: §fLaunch!"), boxX + 5, startY + lineHeight * 2, 0xFFFFFF, false)
        } else {
            drawContext.method_51439(field_22793, class_2561.method_43470("§7Click: §fSingle shot"), boxX + 5, startY, 0xFFFFFF, false)
            drawContext.method_51439(field_22793, class_2561.method_43470("§7Hold: §fRapid fire"), boxX + 5, startY + lineHeight, 0xFFFFFF, false)
            drawContext.method_51439(field_22793, class_2561.method_43470("§7Aim: §fCrosshair target"), boxX + 5, startY + lineHeight * 2, 0xFFFFFF, false)
        }
    }

    private fun renderAdvancedControlInfo(drawContext: class_332) {
        // The panel mirrors the controls panel on the right side, 10 px from the edge: with vh=360
        // it spans y=270..320.
        val boxX = vw - 210
        val boxY = vh - 90
        val boxWidth = 200
        val boxHeight = 50

        drawContext.method_25294(boxX, boxY, boxX + boxWidth, boxY + boxHeight, -872406528)
        drawContext.method_25294(boxX, boxY, boxX + boxWidth, boxY + 1, -16711936)
        drawContext.method_25294(boxX, boxY + boxHeight - 1, boxX + boxWidth, boxY + boxHeight, -16711936)
        drawContext.method_25294(boxX, boxY, boxX + 1, boxY + boxHeight, -16711936)
        drawContext.method_25294(boxX + boxWidth - 1, boxY, boxX + boxWidth, boxY + boxHeight, -16711936)

        drawContext.method_51439(field_22793, class_2561.method_43470("§a§lAdvanced Mode"), boxX + 5, boxY + 5, 0xFFFFFF, false)
        drawContext.method_51439(field_22793, class_2561.method_43470("§7Control projectiles with"), boxX + 5, boxY + 20, 0xFFFFFF, false)
        drawContext.method_51439(field_22793, class_2561.method_43470("§7your cursor before launch!"), boxX + 5, boxY + 32, 0xFFFFFF, false)
    }

    /**
     * This plays the sound event through the client's sound manager at pitch 1.0; the same helper
     * backs every button on this screen.
     */
    private fun playClickSound() {
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f)
        )
    }
}
