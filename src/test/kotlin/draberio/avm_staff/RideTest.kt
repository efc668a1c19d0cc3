package draberio.avm_staff

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RideTest {
    /** Where `status` last put the player: x, y, z. */
    private fun pos(out: String) = Regex("Player at (\\S+) (\\S+) (\\S+)").findAll(out).last().groupValues.drop(1).map { it.toDouble() }

    @Test
    fun `G mounts the staff in the air, space rises, space+forward flies, and the drop after getting off does no harm`() {
        val p = Play()
        // The jump comes first because G mounts only in the air.
        val mount = p("give staff\ntick 2\njump\ntick 2\nkey G tap\ntick 2")
        assertTrue("§aMounted" in mount && "[c2s] avm_staff:set_riding_staff" in mount, mount)
        val rising = p("key SPACE down\ntick 20\nstatus")
        // First person: the rider is not drawn, yet its particles stream out behind it.
        assertTrue("[particles] minecraft:firework" in rising, rising)
        val risen = pos(rising)
        // Twenty ticks with space held must lift the rider above y 8.
        assertTrue(risen[1] > 8.0, "$risen")
        // F5: the ride model in the rider's skin, all 12 cubes (4 vertices each); two more F5 go back to first person.
        val model = p("key F5 tap\nrender")
        assertEquals(48, Regex("/player/\\S+]=(\\d+)").findAll(model).sumOf { it.groupValues[1].toInt() }, model)
        assertTrue("/player/" !in p("key F5 tap\nkey F5 tap\nrender"))
        val flown = pos(p("forward on\ntick 10\nforward off\nkey SPACE up\nstatus"))
        // Forward flight carries the rider more than 8 blocks along +z while staying above y 8.
        assertTrue(flown[2] > risen[2] + 8.0 && flown[1] > 8.0, "$flown")
        // Getting off ~9 blocks up: the fall would hurt 6+, but the ride's grace covers it.
        val drop = p("key G tap\ntick 40\nstatus")
        assertTrue("§cDismounted" in drop && "avm_staff:fly_loop stopped" in drop, drop)
        assertTrue("on ground" in drop && "health 20/20" in drop, drop)
    }

    @Test
    fun `U and commandstaff undo take back the last cast command, three at most in five seconds`() {
        val p = Play()
        val use = "mouse right down\ntick 1\nmouse right up\ntick 1"
        p("give staff\nkey Z down\nscroll -5\nkey Z up\ntick 2\nkey V tap\ntick 1")
        p.clickText("Speed")
        assertTrue("Nothing to undo" in p("click \"Save Command\"\nchat /commandstaff undo"))
        val undone = p("$use\nkey U tap\ntick 1\nstatus")
        assertTrue("[c2s] chat_command /commandstaff undo" in undone && "Undid: §feffect speed" in undone, undone)
        // The leading newline matches only a status effect line, not the "Undid" message.
        assertTrue("\neffect speed" !in undone, undone)

        val burst = p("$use\n$use\n$use\nchat /commandstaff undo\nchat /commandstaff undo\nchat /commandstaff undo")
        // The undo above already counts toward the three allowed in five seconds, so only two of
        // these go through.
        assertEquals(2, Regex("Undid: ").findAll(burst).count(), burst)
        assertTrue("§cUndo on cooldown" in burst, burst)

        // Undoing Ignite puts out the fire it lit instead of lighting it again.
        val q = Play()
        q("give staff\nkey Z down\nscroll -5\nkey Z up\ntick 2\nkey V tap\ntick 1\nclick \"Modify\"")
        q.clickText("Ignite")
        // Forty-one ticks give a fire time to burn; full health shows it was put out.
        val unlit = q("click \"Save Command\"\n$use\nkey U tap\ntick 41\nstatus")
        assertTrue("Undid: §fmodify_ignite" in unlit && "health 20/20" in unlit, unlit)
    }
}
