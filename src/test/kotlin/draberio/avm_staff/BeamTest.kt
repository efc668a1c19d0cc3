package draberio.avm_staff

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.math.hypot

/** Where the entity named [name] stood the last time `entities` listed it in [out]: x, y, z. */
internal fun at(out: String, name: String): List<Double> =
    Regex("'$name' at (\\S+) (\\S+) (\\S+)").findAll(out).last().groupValues.drop(1).map { it.toDouble() }

/** Holding the key across one tick, so bindings read as held (isPressed) see it. */
internal fun hold(key: String) = "key $key down\ntick 1\nkey $key up"

/**
 * Beam ability tests: grabbing, carrying, binding and electrifying, all driven through Play
 * console words.
 */
class BeamTest {
    @Test
    fun `beam hold grabs a mob, carries it, sets its distance, throws it on release and launches it`() {
        val p = Play()
        // Bob stands three blocks down +z, where the player looks before any look word; ten held
        // ticks let the grab land.
        val grab = p("give staff\nsummon zombie 0.5 0 3.5 Bob\ntick 2\nmouse right down\ntick 10\nentities")
        assertTrue("[actionbar] §7[§bBeam§7] Grabbed: §fBob" in grab, grab)

        // Turning to face -x carries the mob round with the staff tip.
        val turned = at(p("look 90 0\ntick 10\nentities"), "Bob")
        // Yaw 90 faces -x, so a carried mob ends up beyond x -3.
        assertTrue(turned[0] < -3.0, "$turned")
        // ` + scroll pushes it farther out along the look.
        val pushed = p("key GRAVE_ACCENT down\nscroll 3\nkey GRAVE_ACCENT up\ntick 10\nentities")
        // Scrolling 3 with GRAVE_ACCENT held must take Bob at least one more block toward -x.
        assertTrue("Distance: " in pushed && at(pushed, "Bob")[0] < turned[0] - 1.0, pushed)

        // Swinging back to +z and letting go throws it sideways instead of dropping it.
        val released = at(p("look 0 0\ntick 2\nentities"), "Bob")
        val throwOut = p("mouse right up\ntick 4\nentities")
        val thrown = at(throwOut, "Bob")
        // Only horizontal distance counts, since a plain drop would move Bob mostly in y.
        assertTrue(hypot(thrown[0] - released[0], thrown[2] - released[2]) > 1.0, "$released -> $thrown")
        // It lands hurt, with the impact sound.
        assertTrue("minecraft:entity.player.attack.strong" in throwOut + p("tick 20"), throwOut)

        // A second mob, held, is launched along the look by a left click.
        val held = at(p("summon zombie 0.5 0 -3.5 Al\nlook 180 0\ntick 30\nmouse right down\ntick 10\nentities"), "Al")
        // Yaw 180 faces -z, so within three ticks the launch must carry Al more than four blocks
        // further toward -z.
        val launch = p("mouse left click\ntick 3\nentities\nmouse right up\ntick 1")
        assertTrue("[c2s] avm_staff:launch_held_entity" in launch && at(launch, "Al")[2] < held[2] - 4.0, launch)

        // Turning right leaves a held mob on the left, which the billboard's tp command writes as a positive ^ left.
        val side = Play()("give staff\nsummon zombie 0.5 0 3.5 Bob\ntick 2\nmouse right down\ntick 10\nlook 90 0\ntick 1\nmouse right up\ntick 1")
        // A digit 1-9 right after §6^ means a positive left offset of at least one block.
        assertTrue(Regex("\\[entity-] \\d+ text_display .*forceHold] §6\\^[1-9]") in side, side)
    }

    @Test
    fun `left alt switches the beam to bound, a click binds the mob and it follows the tip`() {
        val p = Play()
        val out = p("give staff\nsummon zombie 0.5 0 3.5 Bob\ntick 2\n${hold("LEFT_ALT")}\nmouse right click\ntick 5")
        assertTrue("Mode: §fBound" in out && "[c2s] avm_staff:toggle_bound_beam" in out && "Grabbed: §fBob" in out, out)
        // With the button up, the bound mob still comes along when the player moves and turns.
        val bob = at(p("tp 8 0 8\nlook 90 0\ntick 10\nentities"), "Bob")
        assertTrue(hypot(bob[0] - 8, bob[2] - 8) < 3.0, "$bob")
    }

    @Test
    fun `electrify a mob and a block, the block hurts nearby and resists breaking until X`() {
        val p = Play()
        val mob = p("give staff\nkey Z down\nscroll -1\nkey Z up\ntick 2\nsummon zombie 0.5 0 2.5 Bob\ntick 2\nmouse right click\ntick 2")
        assertTrue("§aElectrified §fBob" in mob, mob)
        // It stays electrified while both worlds tick: sparks keep coming off it.
        assertTrue("minecraft:electric_spark 3 " in p("tick 20"))
        val off = p("${hold("X")}\ntick 2")
        assertTrue("§aUn-electrified §fBob" in off, off)

        // A copper block electrified by right-click hurts the player standing next to it.
        val block = p("look 180 30\nsetblock 0 0 -2 copper_block\ntick 1\nmouse right click\ntick 21\nstatus")
        assertTrue("[sound] minecraft:block.beacon.power_select" in block && "health 20/20" !in block, block)
        // It cannot be broken (the player is thrown back) until X un-electrifies it.
        val hit = p("mouse left click\ntick 2\nblocks 0 0 -2 0 0 -2")
        assertTrue("0 0 -2 Block{minecraft:copper_block}" in hit && "lightning_bolt.impact" in hit, hit)
        val broken = p("tp 0.5 0 0.5\ntick 1\n${hold("X")}\ntick 2\nmouse left click\ntick 2")
        assertTrue("Block un-electrified" in broken && "[block] 0 0 -2 minecraft:air" in broken, broken)
    }
}
