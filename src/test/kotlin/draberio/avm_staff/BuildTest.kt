/*
 * Drives the staff's placement ability through its building modes as a player would: console words
 * go to a game, and the checks read what it prints and which blocks end up where. Each case starts
 * from placing(), with stone already picked. It then presses LEFT_ALT a set number of times to
 * reach its mode before any click, since the mode decides what the clicks do. Inputs only act once
 * a tick word follows them, so every press, click or scroll is followed by ticks before blocks are
 * counted.
 */
package draberio.avm_staff

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The building modes of ability 3, each with stone picked (see [placing]). */
class BuildTest {
    /**
     * format fills %d with the scroll steps. Holding GRAVE_ACCENT during the scroll makes it move
     * the held wall or selected surface, as below where scroll 2 takes the wall from z 2 to z 4.
     */
    private val scrollAdjust = "key GRAVE_ACCENT down\nscroll %d\nkey GRAVE_ACCENT up\ntick 1"

    @Test
    fun `fill - left-click sets one corner, right-click the other, the box fills`() {
        val p = placing()
        // One LEFT_ALT press reaches Fill. The left click, made looking 45° down from 2.5 0 2.5,
        // sets the first corner.
        p(keyTick("LEFT_ALT") + "setblock 2 0 4 stone\nsetblock 4 2 6 stone\ntp 2.5 0 2.5\nlook 0 45\nmouse left click\ntick 1")
        // The preview billboard stays one entity while both worlds tick.
        assertEquals(1, p("tick 10\nentities").lines().count { "text_display" in it })
        val fill = p("tp 4.5 2 4.5\nmouse right click\ntick 1")
        assertTrue("Filled §f25§a blocks of Stone" in fill, fill)
        // The 3×3×3 box from 2 0 4 to 4 2 6 holds 27 stone: the 25 reported as filled plus the two
        // corners set beforehand.
        assertEquals(27, p.countBlocks("2 0 4 4 2 6"))
    }

    @Test
    fun `floor maker - holding use while walking lays a bridge under the feet, release stops it`() {
        val p = placing()
        // Two presses reach Floor Maker. Use is held while walking forward at y 5.
        p(keyTick("LEFT_ALT", 2) + "tp 0.5 5 0.5\nlook 0 0\nmouse right down\ntick 1\nforward on\ntick 10\nforward off\nmouse right up\ntick 1")
        // Three stone at y 4, just under the feet, along z 0 to 2.
        assertEquals(3, p.countBlocks("0 4 0 0 4 2"))
        // Once use is released, walking on places nothing.
        assertTrue("[block]" !in p("forward on\ntick 10\nforward off"))
    }

    @Test
    fun `defense wall - held wall in front, pushed further by scroll, knocks a mob back, stays on release`() {
        val p = placing()
        p(keyTick("LEFT_ALT", 3) + "look 0 0\nsummon zombie 0.5 0 4.5 Bob\nmouse right down\ntick 2")
        // Three presses reach Defense Wall: a 3×3 wall, x −1 to 1 and y 0 to 2, stands at z 2
        // between the player and Bob.
        assertEquals(9, p.countBlocks("-1 0 2 1 2 2"))
        p(scrollAdjust.format(2) + "\ntick 10")
        assertEquals(0, p.countBlocks("-1 0 2 1 2 2"))
        assertEquals(9, p.countBlocks("-1 0 4 1 2 4"))
        // The third number after 'Bob' at is Bob's z.
        val bobZ = Regex("'Bob' at \\S+ \\S+ (\\S+)").find(p("entities"))!!.groupValues[1].toDouble()
        assertTrue(bobZ > 6.0, "Bob at z $bobZ")
        p("mouse right up\ntick 2")
        assertEquals(9, p.countBlocks("-1 0 4 1 2 4"))
    }

    @Test
    fun `shaper - wall grows, Tab+right-click cycles to stairs that follow the look, then platform`() {
        val p = placing()
        // Four presses reach Shaper. Holding use for 24 ticks grows the wall to 5×5 at z 2, which
        // is 25 blocks.
        p(keyTick("LEFT_ALT", 4) + "look 0 0\nmouse right down\ntick 24\nmouse right up\ntick 1")
        assertEquals(25, p.countBlocks("-2 0 2 2 4 2"))

        assertTrue("Shape: §fStairs" in p("key TAB down\ntick 1\nmouse right click\ntick 1\nkey TAB up\ntick 1"))
        p("tp 0.5 0 -4.5\nlook 0 -45\nmouse right down\ntick 2")
        assertEquals(3, p.countBlocks("-1 3 -1 1 3 -1"))
        // The stairs are three wide and climb four steps toward the player, one block per step, so
        // 3 × 4 = 12 blocks; the top row at y 3 is checked above.
        assertEquals(12, p.countBlocks("-1 0 -4 1 3 -1"))
        p("look 0 30\ntick 2\nmouse right up\ntick 1")
        // After turning to look 30° down and releasing, none of the stairs remain in that region,
        // because they follow the look.
        assertEquals(0, p.countBlocks("-1 0 -4 1 3 -1"))

        assertTrue("Shape: §fPlatform" in p("key TAB down\ntick 1\nmouse right click\ntick 1\nkey TAB up\ntick 1"))
        p("tp 0.5 5 0.5\nlook 0 0\nmouse right down\ntick 2\nmouse right up\ntick 1")
        // Platform: a 5×3 floor at y 4, under the feet at y 5, which makes 15 blocks.
        assertEquals(15, p.countBlocks("-2 4 1 2 4 3"))
    }

    @Test
    fun `surface move - right-click selects a face, scroll moves it, Tab switches to resize, scroll extrudes`() {
        val p = placing()
        // Five presses reach Move Surface. Three glass blocks stacked at z 3 form the face to
        // select.
        p(keyTick("LEFT_ALT", 5) + "setblock 0 0 3 glass\nsetblock 0 1 3 glass\nsetblock 0 2 3 glass\nlook 0 20")
        assertTrue("Selected §f3§a blocks" in p("mouse right click\ntick 1"))
        p(scrollAdjust.format(2))
        assertEquals(0, p.countBlocks("0 0 3 0 2 3", "glass"))
        assertEquals(3, p.countBlocks("0 0 5 0 2 5", "glass"))
        assertTrue("Resize" in p(keyTick("TAB")))
        p(scrollAdjust.format(1))
        // In Resize, scroll 1 extrudes the face by one block, so 3 + 3 = 6 glass fill z 5 to 6.
        assertEquals(6, p.countBlocks("0 0 5 0 2 6", "glass"))
        assertTrue("[c2s] avm_staff:toggle_surface_select" in p("mouse right click\ntick 1"))
    }

    @Test
    fun `stair step - Tab and jump while walking forward place one block at the feet per jump`() {
        val p = placing()
        // There is no LEFT_ALT press here, so the mode placing() leaves is used. Tab is held and
        // the player walks forward across two jumps.
        val steps = p("look 0 0\nkey TAB down\nforward on\ntick 1\nkey SPACE down\ntick 3\nkey SPACE up\ntick 3\n" +
            "key SPACE down\ntick 1\nkey SPACE up\nforward off\nkey TAB up\ntick 1")
        // One stone per jump, at z 0 and z 2, where the feet were at each jump.
        assertEquals(listOf("[block] 0 0 0 minecraft:stone", "[block] 0 0 2 minecraft:stone"),
            steps.lines().filter { it.startsWith("[block]") }, steps)
    }
}
