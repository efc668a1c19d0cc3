/*
 * Shows every stored custom projectile as a row with a select button and an edit button, followed
 * by an add button and a Back button. Selecting a row records the choice locally under the
 * player's UUID, sends it to the server, confirms it in the action bar and returns to the parent
 * screen. Rows are rebuilt from CustomProjectileStore on each init, and the render pass draws the
 * title and an empty-list hint around them.
 */
package draberio.avm_staff.internal.screen

import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_4185
import draberio.avm_staff.internal.command.CustomProjectileStore
import draberio.avm_staff.internal.networking.c2s.play.SelectCustomProjectileC2SPacket
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * parent is the screen that back() restores, both after a selection and from the Back button.
 */
class CustomProjectileListScreen(private val parent: class_437) :
    class_437(class_2561.method_43470("Custom Projectiles")) {

    override fun method_25426() {
        super.method_25426()
        val cx = field_22789 / 2
        // Rows start below the title drawn at y=25 and the empty-list hint drawn at y=45.
        var y = 55  // leave room for title at top

        val rowW = 200
        // Each row is a 200-wide name button plus a 22-wide edit button with a 4 px gap between
        // them, centred on cx: the name spans cx-113 to cx+87 and the edit button spans cx+91 to
        // cx+113.
        val editW = 22

        // The loop walks a copy of the store's list, so the rows match the list as it stood when
        // init ran.
        for (cp in CustomProjectileStore.projectiles.toList()) {
            method_37063(
                class_4185.method_46430(
                    class_2561.method_43470("§d${cp.name} §8(${cp.entityId})")
                ) {
                    // The local state is updated only when a client player exists, but the packet
                    // below is sent either way.
                    class_310.method_1551().field_1724?.let { p ->
                        CommandBlockHandler.setCustomProjectile(p.method_5667(), cp.entityId)
                    }
                    SelectCustomProjectileC2SPacket(cp.entityId).sendToServer()
                    // The true flag sends the confirmation to the action bar instead of the chat
                    // log.
                    class_310.method_1551().field_1724?.method_7353(
                        class_2561.method_43470("§7[§cProjectile§7] §aSelected §f${cp.name}"), true)
                    click(); back()
                }
                    .method_46434(cx - rowW / 2 - editW / 2 - 2, y, rowW, 20).method_46431()
            )
            method_37063(
                class_4185.method_46430(class_2561.method_43470("✎")) {
                    click()
                    class_310.method_1551().method_1507(CustomProjectileEditScreen(this, cp))
                }.method_46434(cx + rowW / 2 - editW / 2 + 2, y, editW, 20).method_46431()
            )
            // Rows are 20 px tall with a 4 px gap between them, so each new row starts 24 px
            // lower.
            y += 24
        }

        // The add button sits 6 px below the last row; with an empty store that puts it at y=61,
        // just under the hint.
        method_37063(
            class_4185.method_46430(class_2561.method_43470("§a➕ Add Custom Projectile")) {
                click()
                class_310.method_1551().method_1507(CustomProjectileEditScreen(this, null))
            }.method_46434(cx - 100, y + 6, 200, 20).method_46431()
        )

        // Back is anchored 30 px above the bottom edge, so it stays put however long the list
        // grows.
        method_37063(
            class_4185.method_46430(class_2561.method_43470("Back")) { back() }
                .method_46434(cx - 100, field_22790 - 30, 200, 20).method_46431()
        )
    }

    private fun back() { class_310.method_1551().method_1507(parent) }
    private fun click() {
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f)
        )
    }

    override fun method_25394(drawContext: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The translucent backdrop is filled before super renders the widgets, so the buttons are
        // drawn on top of it.
        drawContext.method_25294(0, 0, field_22789, field_22790, -1072689136)
        super.method_25394(drawContext, mouseX, mouseY, delta)
        // Title above first button (buttons start at y=55)
        drawContext.method_27534(field_22793,
            class_2561.method_43470("§dCustom Projectiles"), field_22789 / 2, 25, 0xFFFFFF)
        // The hint is checked against the live store on every frame rather than against the rows
        // built in init.
        if (CustomProjectileStore.projectiles.isEmpty()) {
            drawContext.method_27534(field_22793,
                class_2561.method_43470("§8None yet — click Add below"), field_22789 / 2, 45, 0x888888)
        }
    }
}
