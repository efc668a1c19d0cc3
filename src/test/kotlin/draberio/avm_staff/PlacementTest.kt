/*
 * Shared helpers start a game with the staff on placement, press keys for one tick each, and count
 * a region's blocks; BuildTest uses them too. The cases here check the ways to choose the placed
 * block and the cycle of placement modes. Block choices go through the V screen, favourites and
 * packs, then the quick block HUD, and each choice is confirmed by the [block] line the next
 * placement prints. spot finds where an item or label is drawn so it can be clicked.
 */
package draberio.avm_staff

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** A game with the staff on ability 3 (placement); with [pick], stone is chosen by Ctrl+right-click on the ground. */
internal fun placing(pick: Boolean = true): Play = Play().also {
    // Scrolling two steps with Z held reaches ability 3.
    it("give staff\nkey Z down\nscroll -2\nkey Z up\ntick 2")
    // Looking straight down and Ctrl+right-clicking picks the stone underfoot.
    if (pick) it("look 0 90\nkey LEFT_CONTROL down\nmouse right click\nkey LEFT_CONTROL up\ntick 1")
}

/** A key held for one tick, as a player presses it. */
internal fun keyTick(key: String, times: Int = 1) = "key $key down\ntick 1\nkey $key up\ntick 1\n".repeat(times)

/** How many blocks of a region (`blocks` words) are [block]. */
internal fun Play.countBlocks(region: String, block: String = "stone") =
    this("blocks $region").lines().count { it.endsWith("{minecraft:$block}") }

class PlacementTest {
    /** Where the open screen draws [what] ("X Y"), to click it. */
    private fun Play.spot(what: String) =
        this("screen").lines().first { it.startsWith("drawn ") && it.endsWith(what) }.split(" ").let { "${it[1]} ${it[2]}" }

    @Test
    fun `block choice - V screen pick, favourite, pack and quick block HUD choose the placed block`() {
        val p = placing(pick = false)
        p("key V tap\ntick 1")
        // Picking oak planks closes the screen. Looking 60° down, a right click then places them
        // at 0 0 1.
        val pick = p("click ${p.spot("[item minecraft:oak_planks]")}\ntick 1\nlook 0 60\nmouse right click\ntick 1")
        assertTrue("[c2s] avm_staff:select_block" in pick && "[screen] closed" in pick, pick)
        assertTrue("[block] 0 0 1 minecraft:oak_planks" in pick, pick)

        p("key V tap\ntick 1")
        // A right click on a tile toggles it as a favourite.
        assertTrue("[c2s] avm_staff:toggle_favorite_block" in p("click ${p.spot("[item minecraft:glass]")} right"))
        p("click \"Packs\"\nclick \"New\"")
        p("click ${p.spot("Choose Blocks")}")
        // The new pack gets dirt and is made the active one.
        p("click ${p.spot("[item minecraft:dirt]")}\nclick \"Back\"\nclick \"Set Active\"")
        // Six backspaces clear the pack's name field before Stones is typed; ENTER commits it.
        val renamed = p("click \"Rename\"\nscreen\n" + "press BACKSPACE\n".repeat(6) + "type 0 Stones\npress ENTER\nscreen\nclose")
        // The new name is both drawn and saved in the blocks file.
        assertTrue(Regex("drawn \\d+ \\d+ Stones\n") in renamed && "\"name\": \"Stones\"" in p.dir.resolve("run/config/avm_staff_commandblock_blocks.json").toFile().readText(), renamed)

        p("look 0 -90\ntick 1\nmouse left click")
        val hud = p("hud")
        // The HUD lists the favourite ★ Glass, then the recent ⏳ Oak Planks, then the pack's ▪
        // Dirt, in that order.
        assertTrue(Regex("★ Glass[\\s\\S]*⏳ Oak Planks[\\s\\S]*▪ Dirt").containsMatchIn(hud), hud)
        // One scroll step moves the choice to Dirt, and the left click takes it before the right
        // click places it.
        val chosen = p("scroll -1\nmouse left click\ntick 1\nlook 0 60\nmouse right click\ntick 1")
        assertTrue("Selected §fDirt" in chosen && "[block] 0 0 0 minecraft:dirt" in chosen, chosen)
    }

    @Test
    fun `placement cycle, single-block paint with the Tab modifier, and air mode`() {
        val p = placing()
        // Each LEFT_ALT press prints the new mode. After six presses the mode is Single Block,
        // which the checks below rely on.
        val modes = Regex("Mode: §f(.+)").findAll(p(keyTick("LEFT_ALT", 6))).map { it.groupValues[1] }.toList()
        assertEquals(listOf("Fill", "Block Tracker (Floor Maker)", "Block Tracker (Defense Wall)",
            "Block Tracker (Shaper)", "Move Surface", "Single Block"), modes)

        val once = p("look 0 60\nmouse right down\ntick 3\nmouse right up\ntick 1")
        // Holding use for three ticks still places just one block.
        assertEquals(listOf("[block] 0 0 1 minecraft:stone"), once.lines().filter { it.startsWith("[block]") })
        val held = p("key TAB down\ntick 1\nmouse right down\ntick 3\nmouse right up\nkey TAB up\ntick 1")
        // With Tab held, the same three ticks place three blocks, one per tick.
        assertEquals(3, held.lines().count { it.startsWith("[block]") && it.endsWith("stone") }, held)

        val air = p("sneak on\nmouse right click\ntick 1\nmouse right click\ntick 1\nsneak off\nmouse right click\ntick 1")
        // Sneak-clicking switches to Air / Remove, after which a right click puts air where a
        // block was.
        assertTrue("Mode: §fAir / Remove" in air && Regex("\\[block] .+ minecraft:air").containsMatchIn(air), air)
    }
}
