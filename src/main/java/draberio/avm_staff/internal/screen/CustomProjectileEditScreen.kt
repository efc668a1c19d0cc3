/*
 * Edits one custom projectile, creating it when existing is null: a name and the entity id the
 * staff will launch. Each field's listener keeps nameText or entityText current, and every entity
 * edit reruns refreshEntityResults, whose matches render as clickable rows under the field;
 * clicking one fills the field. Each frame also checks the typed id against the entity registry.
 * Save writes through CustomProjectileStore and resends the selection to the server when the
 * edited entry is the one selected. Delete removes the entry, and a blank entity id keeps Save
 * from closing the screen.
 */
package draberio.avm_staff.internal.screen

import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_4185
import net.minecraft.class_7923

import draberio.avm_staff.internal.command.CustomProjectile
import draberio.avm_staff.internal.command.CustomProjectileStore
import draberio.avm_staff.internal.networking.c2s.play.SelectCustomProjectileC2SPacket
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

/**
 * Create / edit a custom projectile: a name and the id of the entity the staff launches, with a
 * suggestion list of matching entity ids. Save, Cancel and Delete go back to the parent.
 */
class CustomProjectileEditScreen(
    private val parent: class_437,
    private val existing: CustomProjectile?
) : class_437(class_2561.method_43470("Custom Projectile")) {

    private lateinit var nameField: class_342
    private lateinit var entityField: class_342

    /**
     * The fields are rebuilt from these strings each time method_25426 runs, so the typed text
     * lives here rather than in the widgets.
     */
    private var nameText: String = existing?.name ?: ""
    private var entityText: String = existing?.entityId ?: ""
    /**
     * At most five ids, and empty while the entity text is blank; the drawn rows and the click
     * test both index this list in the same order.
     */
    private var entityResults: List<class_2960> = emptyList()

    /** Same centred column as the custom command editor: 20 px margins, at most 460 wide. */
    private fun contentLeft() = (field_22789 - contentW()) / 2
    /**
     * A 300 px wide screen gives cw = 260 and left = 20; from 500 px on, cw stays 460 and the
     * column is centred, so 1000 px gives left = 270.
     */
    private fun contentW() = (field_22789 - 40).coerceAtMost(460)

    override fun method_25426() {
        super.method_25426()
        val left = contentLeft()
        val cw = contentW()

        nameField = class_342(field_22793, left, 44, cw, 20, class_2561.method_43470("")).apply {
            method_1880(48)
            method_1852(nameText)
            method_47404(class_2561.method_43470("§7Name (e.g. Spit)"))
            // This listener is the only way nameText changes, and nameText is what saveAndClose
            // stores.
            method_1863 { nameText = it }
        }.also { method_25429(it); method_48265(it) }

        entityField = class_342(field_22793, left, 84, cw, 20, class_2561.method_43470("")).apply {
            method_1880(64)
            method_1852(entityText)
            method_47404(class_2561.method_43470("§7Entity id (e.g. minecraft:llama_spit)"))
            // Every edit recomputes the suggestions, so the rows always match the current text.
            method_1863 { entityText = it; refreshEntityResults() }
        }.also { method_25429(it) }
        // Run once here so that an existing entity id shows its matches as soon as the screen
        // opens.
        refreshEntityResults()

        // With cw = 460, Save spans left to left+196, Cancel spans left+200 to left+396 and delete
        // spans left+400 to left+460, so the buttons sit 4 px apart and 30 px above the bottom.
        method_37063(class_4185.method_46430(class_2561.method_43470("§a✓ Save")) { saveAndClose() }
            .method_46434(left, field_22790 - 30, cw / 2 - 34, 20).method_46431())
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel")) { back() }
            .method_46434(left + cw / 2 - 30, field_22790 - 30, cw / 2 - 34, 20).method_46431())
        if (existing != null) {
            method_37063(class_4185.method_46430(class_2561.method_43470("§c🗑")) {
                // This removes the entry as it was when the screen opened, and any edits in the
                // fields are dropped.
                CustomProjectileStore.remove(existing)
                click(); back()
            }.method_46434(left + cw - 60, field_22790 - 30, 60, 20).method_46431())
        }
    }

    private fun refreshEntityResults() {
        // Matching is a substring test on the path or on the full namespace:path, so "spit" finds
        // minecraft:llama_spit through its path; ties in path length keep registry order.
        val q = entityText.trim().lowercase()
        // The five matches with the shortest paths, as the icon list of the command editor; an
        // exact id closes the list.
        entityResults = if (q.isEmpty()) emptyList() else
            class_7923.field_41177.method_10235()
                .filter { it.method_12832().contains(q) || it.toString().contains(q) }
                .filter { it.toString() != q }
                .sortedBy { it.method_12832().length }
                .take(5)
    }

    /** True when the typed id names a registered entity type. */
    private fun knownEntity(): Boolean {
        // A string that yields no identifier counts as unknown.
        val id = class_2960.method_12829(entityText.trim()) ?: return false
        return class_7923.field_41177.method_17966(id).isPresent
    }

    private fun saveAndClose() {
        val entityId = entityText.trim()
        // Without an entity id there is nothing to launch; the screen stays open.
        if (entityId.isEmpty()) return
        if (existing == null) {
            CustomProjectileStore.add(nameText, entityId)
        } else {
            val player = class_310.method_1551().field_1724
            // The server keeps the selected entity id, so an edited selection is sent again.
            val selected = player != null && CommandBlockHandler.getCustomProjectile(player.method_5667()) == existing.entityId
            // The selected check above reads existing.entityId before the store changes the entry.
            CustomProjectileStore.update(existing, nameText, entityId)
            if (selected) {
                // selected is only true when player is non-null, so the !! here cannot fail.
                CommandBlockHandler.setCustomProjectile(player!!.method_5667(), existing.entityId)
                SelectCustomProjectileC2SPacket(existing.entityId).sendToServer()
            }
        }
        click(); back()
    }

    private fun back() { class_310.method_1551().method_1507(parent) }
    private fun click() {
        class_310.method_1551().method_1483()
            .method_4873(class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f))
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The dark fill, at alpha 0xC0, is drawn before super so the buttons land on top of it.
        g.method_25294(0, 0, field_22789, field_22790, 0xC0101010.toInt())
        super.method_25394(g, mouseX, mouseY, delta)
        val left = contentLeft()

        g.method_27534(field_22793,
            class_2561.method_43470(if (existing == null) "New Custom Projectile" else "Edit Custom Projectile"),
            field_22789 / 2, 20, 0xFFFFFF)

        g.method_51439(field_22793, class_2561.method_43470("§7Name:"), left, 34, 0xAAAAAA, false)
        // The text fields are drawn by hand here because, unlike the buttons, they were not added
        // through method_37063.
        nameField.method_25394(g, mouseX, mouseY, delta)

        g.method_51439(field_22793, class_2561.method_43470("§7Entity:"), left, 74, 0xAAAAAA, false)
        entityField.method_25394(g, mouseX, mouseY, delta)

        // entity id suggestions
        entityResults.forEachIndexed { i, id ->
            val rx = left
            // Each row is 15 px tall on a 16 px pitch, so five rows cover y 104 to 183.
            // method_25402 uses the same geometry, so a click hits the highlighted row.
            val ry = 104 + i * 16
            val hov = mouseX >= rx && mouseX < rx + contentW() && mouseY >= ry && mouseY < ry + 15
            g.method_25294(rx, ry, rx + contentW(), ry + 15, if (hov) 0xE055AAFF.toInt() else 0xE0202020.toInt())
            g.method_51439(field_22793, class_2561.method_43470("§f${id.method_12832()} §8(${id.method_12836()})"), rx + 4, ry + 3, 0xFFFFFF, false)
        }

        // Whether the server will find the entity; an unknown id is still saved, and the server
        // reports it when launching.
        if (entityText.isNotBlank()) {
            val (msg, col) = if (knownEntity()) "§a✓ known entity" to 0xFF66DD66.toInt()
                             else "§c✗ unknown entity id" to 0xFFFF6666.toInt()
            // The status line sits 54 px above the bottom and the note 42 px, both clear of the
            // buttons at 30 px.
            g.method_27534(field_22793, class_2561.method_43470(msg), field_22789 / 2, field_22790 - 54, col)
        }
        g.method_27534(field_22793,
            class_2561.method_43470("§8Launched from the staff tip like the built-in projectiles."),
            field_22789 / 2, field_22790 - 42, 0x888888)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // entity suggestion click
        val left = contentLeft()
        // Rows are checked before super, so a click on a suggestion is handled here. After the
        // field is filled, the refresh drops the picked id from the list, because it now equals
        // the typed text.
        entityResults.forEachIndexed { i, id ->
            val rx = left; val ry = 104 + i * 16
            if (mouseX >= rx && mouseX < rx + contentW() && mouseY >= ry && mouseY < ry + 15) {
                entityField.method_1852(id.toString()); entityText = id.toString()
                refreshEntityResults(); click(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Keys go to the focused text field first, so typing there is not taken by the screen's
        // own shortcuts.
        if (nameField.method_25370() && nameField.method_25404(keyCode, scanCode, modifiers)) return true
        if (entityField.method_25370() && entityField.method_25404(keyCode, scanCode, modifiers)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Typed characters follow the same focused-field-first order as key presses.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (nameField.method_25370() && nameField.method_25400(chr, modifiers)) return true
        if (entityField.method_25370() && entityField.method_25400(chr, modifiers)) return true
        return super.method_25400(chr, modifiers)
    }
}
