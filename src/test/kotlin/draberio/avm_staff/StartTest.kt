package draberio.avm_staff

import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest {
    private fun assertAll(out: String, vararg expected: String) {
        // The message carries the whole output, so a failure shows what did appear.
        for (e in expected) assertTrue(e in out, "no \"$e\" in:\n$out")
    }

    /** The start ran both sides' entry points, and every part the add-on registers shows in play. */
    private fun loadsTheAddOn(loader: String) {
        val p = Play(loader)
        // These lines come from the start alone, before any command: a packet each way and the
        // config file written new.
        assertAll(p.started, "[s2c] avm_staff:disabled_keys", "[c2s] avm_staff:sync_shield_visuals", "[file] config/avm_staff_commandblock.json (new)")
        // Staff handler, sound, the staff's item renderer and a world renderer: a beam grab.
        assertAll(p("give staff\nsummon zombie 0.5 0 2.5 Bob\nmouse right down\ntick 2\nrender\nmouse right up"),
            "Grabbed: §fBob", "[sound] avm_staff:beam_start", "render CommandBlockStaffItemRenderer:", "render BeamLineRenderer:")
        // Key bindings and the particle: advanced control's beam dots become client particles.
        assertAll(p("key Z down\nscroll -3\nkey Z up\ntick 1\nkey LEFT_ALT down\ntick 1\nkey LEFT_ALT up\nmouse right down\ntick 2\nrender\nmouse right up"),
            "Advanced control mode", "[particles] avm_staff:beam_dot", "render particles:")
        // The ability component, and the mixin on ServerWorld's tick: the dome drops when the staff is put away.
        assertAll(p("key Z down\nscroll -1\nkey Z up\ntick 1\nstatus\nmouse right click\ntick 2\nslot 2\ntick 1"),
            "component avm_staff:selected_ability = AbilityDataComponent(selectedAbility=5)", "generic.shield_size", "Deactivated (staff put away)")
    }

    @Test
    fun `Fabric start loads the add-on through its entry points`() = loadsTheAddOn("fabric")

    @Test
    fun `NeoForge start loads the add-on through its Mod object and events`() = loadsTheAddOn("neoforge")

    @Test
    fun `Z and scroll switch the ability and the HUD shows it`() {
        val out = Play()("give staff\ntick 1\nhud\nkey Z down\nscroll -2\nkey Z up\ntick 1\nhud\nstatus\nscroll -1")
        // Splitting at the first ability change keeps the HUD lines from before and after it
        // apart.
        val (before, after) = out.split("[c2s] avm_staff:change_staff_ability", limit = 2)
        // The paint hint must not show before the change, so it comes from the newly selected
        // ability.
        assertTrue("Hold Tab paint" !in before, before)
        assertAll(after, "[actionbar] §7[§6Staff§7] §aPlacement", "Hold Tab paint", "selectedAbility=3")
        // Without Z the wheel turns the hotbar.
        assertTrue(out.trimEnd().endsWith("slot 2: empty"), out)
    }

    @Test
    fun `the config screen of either loader saves the config file`() {
        // Fabric's config screen names its button "Save", NeoForge's "Done".
        for ((loader, save) in listOf("fabric" to "Save", "neoforge" to "Done")) {
            val p = Play(loader)
            assertAll(p("config\nclick \"Chat feedback\"\nclick \"$save\""), "[file] config/avm_staff_commandblock.json")
            // The click flips Chat feedback, and the saved file must show false.
            assertTrue("\"chatFeedback\": false" in Files.readString(p.dir.resolve("run/config/avm_staff_commandblock.json")), loader)
            // After a restart the screen reads the setting back from the file.
            assertAll(p.restart()("config\nscreen"), "Chat feedback: OFF")
        }
    }

    @Test
    fun `staff state is cleared on leave and death, and stale billboards go when the world loads`() {
        val p = Play()
        p("give staff\nsummon zombie 0.5 0 2.5 Bob\nkey Z down\nscroll -1\nkey Z up\ntick 1\nmouse right click\n" +
            "key Z down\nscroll -3\nkey Z up\ntick 1\nmouse right click\ntick 1")
        // Leaving drops the shield dome's billboard; the electrified mob's stays and is saved with the world.
        val left = p("quit")
        assertTrue(Regex("\\[entity-] \\d+ text_display .*shield_size").containsMatchIn(left) && "Electrified" !in left, left)
        val again = p.restart()
        // The billboard saved with the world is removed as soon as the world loads again.
        assertTrue(Regex("\\[entity-] \\d+ text_display .*Electrified").containsMatchIn(again.started), again.started)
        // Dying with a mob in the beam lets it go.
        val died = again("give staff\nslot 2\ntp 5.5 0 0.5\nsummon zombie 5.5 0 2.5 Ann\nmouse right down\ntick 1\ntp 5.5 40 0.5\ntick 40")
        // The forceHold billboard must go on the line right after the death.
        assertTrue(Regex("died \\(fall\\)\\n\\[entity-] \\d+ text_display .*forceHold").containsMatchIn(died), died)
        // Going to the nether with a staff light and a selected surface clears both in the overworld, on either loader.
        for (loader in listOf("fabric", "neoforge")) {
            val w = Play(loader)
            val at = Regex("drawn (\\d+) (\\d+) Staff Light").find(w("give staff\nkey Z down\nscroll -5\nkey Z up\ntick 2\nkey V tap\ntick 1\nclick \"Modify\"\nscreen"))!!.groupValues
            assertTrue("minecraft:light" in w("click ${at[1].toInt() + 3} ${at[2].toInt() + 4}\nclick \"Save Command\"\nmouse right down\ntick 1\nmouse right up\ntick 1"))
            // The stone column at z 3 gives the staff a surface to select.
            w("key Z down\nscroll 3\nkey Z up\ntick 2\n" + keyTick("LEFT_ALT", 5) + "setblock 0 0 3 stone\nsetblock 0 1 3 stone\nsetblock 0 2 3 stone\nlook 0 20\nmouse right click\ntick 1")
            val moved = w("world minecraft:the_nether\ntick 2\nstatus\nblocks -1 0 0 1 2 2")
            assertAll(moved, "[s2c] avm_staff:surface_selection", "Player at 0.50 0 0.50 in minecraft:the_nether", "0 non-air blocks")
            // The clone billboard goes along with the selection.
            assertTrue(Regex("\\[entity-] \\d+ text_display .*clone") in moved, moved)
        }
    }

    @Test
    fun `the client's staff tip reaches the server and the staff draws its command block`() {
        val out = Play()("give staff\nsummon zombie 0.5 0 4.5 Bob\nkey Z down\nscroll -1\nkey Z up\ntick 1\nmouse right down\ntick 1\nrender")
        // The electric beam starts at the tip the client sent: eye (0.5 1.62 0.5), 1.82 forward (+z), 0.18 right (-x), 0.06 down.
        assertAll(out, "[c2s] avm_staff:update_staff_tip", "[particles] minecraft:electric_spark 1 0.32 1.56 2.32", "render CommandBlockStaffItemRenderer:")
    }
}
