package draberio.avm_staff

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.math.hypot

class ProjectileTest {
    /** A game whose staff is on ability 4 (projectiles), past the first fire cooldown. */
    private fun launcher() = Play().also { it("give staff\ngive arrow 16\nkey Z down\nscroll -3\nkey Z up\ntick 10") }

    @Test
    fun `the V screen chooses fireball and a right click launches one`() {
        val p = launcher()
        val screen = p("key V tap\ntick 1\nclick \"Fireball\"\nclick \"Done\"")
        assertTrue("[screen] Projectile Launcher" in screen && "[c2s] avm_staff:select_projectile_type" in screen, screen)
        val out = p("mouse right click\ntick 3\nentities")
        assertTrue(Regex("\\[entity\\+] \\d+ small_fireball").containsMatchIn(out) && "arrow Arrow" !in out, out)
        // The fireball must already be past z 3 along the look.
        assertTrue(at(out, "Small Fireball")[2] > 3.0, out)

        // A custom projectile from ➕; editing the selected one changes what the next shot launches.
        p("tick 40\nkey V tap\ntick 1\nclick \"➕ Add\"\ntype 0 Piggy\ntype 1 pig\nclick \"Save\"\nclick \"Piggy\"\nclick \"Done\"")
        assertTrue(Regex("\\[entity\\+] \\d+ pig") in p("mouse right click\ntick 3"))
        // Field 1 is focused, and three backspaces remove "pig" before "cow" is typed.
        val edited = p("key V tap\ntick 1\nclick \"✎\"\nclick 1\n" + "press BACKSPACE\n".repeat(3) + "type 1 cow\nclick \"Save\"\nclick \"Done\"\ntick 40\nmouse right click\ntick 3")
        assertTrue(Regex("\\[entity\\+] \\d+ cow") in edited, edited)
    }

    @Test
    fun `advanced control holds the summoned arrow on the look and launches it on release`() {
        val p = launcher()
        val out = p("${hold("LEFT_ALT")}\nmouse right down\ntick 5")
        assertTrue("Advanced control mode" in out && "Move cursor to control!" in out, out)
        val held = at(p("look 90 0\ntick 5\nentities"), "Arrow")
        // Yaw 90 faces -x; the held arrow follows the look and stays near z 0 to 1.
        assertTrue(held[0] < -2.0 && held[2] in 0.0..1.0, "$held")
        val launched = p("mouse right up\ntick 5\nentities")
        // Release must carry it more than four further blocks toward -x.
        assertTrue("§aLaunched!" in launched && at(launched, "Arrow")[0] < held[0] - 4.0, launched)
    }

    @Test
    fun `control mode gathers its pool, locks a target and fires a volley`() {
        val p = launcher()
        // The first LEFT_ALT hold enters advanced control and the second enters control mode.
        val hud = p("${hold("LEFT_ALT")}\n${hold("LEFT_ALT")}\nhud")
        assertTrue("[c2s] avm_staff:control_mode_toggle" in hud && "Controlling projectiles" in hud, hud)
        // Tab + right summons arrows where the player aims; they then gather round the player.
        val summoned = p("key TAB down\nmouse right down\ntick 9\nmouse right up\nkey TAB up\ntick 1\nentities")
        // Nine ticks of Tab + right-click summon three arrows.
        assertEquals(3, Regex("\\[entity\\+] \\d+ arrow").findAll(summoned).count(), summoned)
        assertTrue("[s2c] avm_staff:control_pool_types" in summoned, summoned)
        val gathered = p("tick 20\nentities")
        fun spread(out: String) = Regex("'Arrow' at (\\S+) \\S+ (\\S+)").findAll(out)
            .sumOf { m -> hypot(m.groupValues[1].toDouble() - 0.5, m.groupValues[2].toDouble() - 0.5) }
        // Gathering must cut that total by more than 10 blocks.
        assertTrue(spread(gathered) < spread(summoned) - 10.0, gathered)

        // The first right-click locks on Bob; the next one fires the volley.
        val locked = p("summon zombie 0.5 0 8.5 Bob\ntick 1\nmouse right down\ntick 1\nmouse right up\ntick 2")
        assertTrue("Target locked: §fBob" in locked, locked)
        val fired = p("mouse right down\ntick 1\nmouse right up\ntick 2")
        assertTrue("All projectiles fired §7(§f3§7)" in fired, fired)
        // A left click is one single shot (the mouse hook takes it; the attack key never sees it).
        val shot = p("mouse left down\ntick 1\nmouse left up\ntick 2")
        assertEquals(1, Regex("\\[c2s] avm_staff:control_shoot").findAll(shot).count(), shot)
        // Leaving control mode stops the use it kept going, so no arrow goes off by itself.
        val off = p("${hold("LEFT_ALT")}\ntick 3")
        assertTrue("Normal mode" in off && "[entity+]" !in off, off)
    }
}
