/*
 * Plays the staff's command ability from a player's seat: picking tiles in the selector screen,
 * arming and casting them on a target, placing structures, and writing custom commands that
 * persist across a restart. Screens are read through the `screen` dump and clicked at drawn text
 * with clickDrawn, so a label that is not drawn fails early. playWith writes a config file before
 * the game boots, which lets caps and blacklists apply from the start. The rules case also calls
 * CommandBlockConfig and the sync packet's codec directly; it restores the blacklist afterwards
 * because that config object is shared by every case.
 */
package draberio.avm_staff

import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.networking.c2s.play.SyncCustomCommandsC2SPacket
import io.netty.buffer.Unpooled
import java.nio.file.Files
import net.minecraft.class_9129
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CommandTest {
    /** A command block staff in hand, switched to ability 6 (commands). */
    private val commands = "give staff\nkey Z down\nscroll -5\nkey Z up\ntick 2"
    /**
     * One right click spread over two ticks, so use is held for exactly one tick.
     */
    private val use = "mouse right down\ntick 1\nmouse right up\ntick 1"

    /** Clicks the tile or row the open screen draws with the text [label], as a player clicks what they read. */
    private fun Play.clickDrawn(label: String, button: String = ""): String {
        // MULTILINE anchors each match to one line of the dump, and escaping the label lets text
        // such as "➕ Add" or brackets match literally.
        val at = Regex("^drawn (\\d+) (\\d+) ${Regex.escape(label)}$", RegexOption.MULTILINE).find(this("screen"))
        // Fails with the missing label named instead of clicking at an unknown spot.
        checkNotNull(at) { "no \"$label\" drawn" }
        // The click lands inside the text, offset from where it is drawn: drawn 40 60 becomes
        // click 43 64. An empty button gives a plain click, and "right" a right click.
        return this("click ${at.groupValues[1].toInt() + 3} ${at.groupValues[2].toInt() + 4} $button\ntick 1")
    }

    /** A game whose config file holds [config] (JSON members) before it starts. */
    private fun playWith(config: String): Play {
        val dir = Files.createTempDirectory("cbgame")
        Files.createDirectories(dir.resolve("run/config"))
        // The braces turn the given members into one JSON object. The file must be in place before
        // Play boots, since the game reads it on start.
        Files.writeString(dir.resolve("run/config/avm_staff_commandblock.json"), "{$config}")
        return Play("fabric", dir)
    }

    /** Writes a custom command in the edit screen ([lines] typed one a line) and saves it; the selector shows the Custom tab. */
    private fun Play.newCustom(name: String, vararg lines: String): String {
        // V opens the selector on the held staff; the Custom tab holds the ➕ Add tile.
        this("key V tap\ntick 1\nclick \"Custom\"")
        clickDrawn("➕ Add")
        // Field 0 takes the name and field 2 the lines, with ENTER between them: ("a", "b")
        // becomes type 2 a, press ENTER, type 2 b.
        return this("type 0 $name\n" + lines.joinToString("\npress ENTER\n") { "type 2 $it" } + "\nclick \"Save\"\ntick 1")
    }

    @Test
    fun `command cast - every category has tiles, a tile's config arms it, sneak+use targets a player, use casts on them`() {
        val p = Play()
        // Bob joins first so there is a second player to target later.
        assertTrue("[screen] Command Selector" in p("join Bob\n$commands\nkey V tap\ntick 1"))
        for ((tab, tile) in listOf("Effects" to "Speed", "XP" to "XP Levels", "Attrs" to "Heal", "Misc" to "Kill",
                "Give" to "Give Item", "Modify" to "Staff Light", "Struct" to "Load Structure")) {
            val out = p("click \"$tab\"\nscreen")
            // The tile name must end a drawn line, so a longer label that only starts with it does
            // not count.
            assertTrue(Regex("drawn \\d+ \\d+ $tile\n") in out, "$tab: $out")
        }
        p("click \"Effects\"")
        assertTrue("[screen] Select: Speed" in p.clickDrawn("Speed"))
        // The particles toggle keeps the typed level, and the preview gives it as typed with particles hidden.
        val toggled = p("type 1 2\nclick \"Particles\"\nscreen")
        // Typed amplifier 2 survives the Particles toggle, and the preview puts true last for
        // hidden particles.
        assertTrue("[1] text \"\" = 2" in toggled && "Preview: /effect give @s speed 30 2 true" in toggled, toggled)
        val armed = p("click \"Save Command\"")
        assertTrue("Loaded §fSpeed§a — right-click to cast" in armed, armed)

        // Sneaking while using selects a player as the target instead of casting.
        val aim = p("look -90 0\nsneak on\n$use\nsneak off")
        assertTrue("[c2s] avm_staff:select_target_player" in aim && "Target: §fBob" in aim, aim)
        val cast = p("$use\nas Bob\nstatus")
        // status, seen as Bob, reports speed 3 for the typed amplifier 2.
        assertTrue("Executed §fSpeed §aon §fBob" in cast && Regex("effect speed 3 \\(\\d+ ticks\\)") in cast, cast)
        // The caster itself gets nothing.
        assertTrue("effect" !in p("as Player\nstatus"))

        // The Recent tab lists the commands configured, newest first, not each one's category head.
        for ((tab, tile) in listOf("Misc" to "Kill", "Attrs" to "Max Health", "Misc" to "Kill")) {
            p("key V tap\ntick 1\nclick \"$tab\"")
            p.clickDrawn(tile)
            p("click \"Save Command\"")
        }
        val recent = p("key V tap\ntick 1\nclick \"⏳\"\nscreen")
        // Only tile names drawn after the Recent Commands heading are taken; requiring a word
        // character first skips icon-only labels.
        val tiles = Regex("^drawn \\d+ \\d+ (\\w[\\w ]*)$", RegexOption.MULTILINE).findAll(recent.substringAfter("Recent Commands")).map { it.groupValues[1] }
        // Saves went Speed, Kill, Max Health, Kill. Newest first, with the repeated Kill moved to
        // the front rather than listed twice, gives Kill, Max Health, Speed.
        assertEquals(listOf("Kill", "Max Health", "Speed"), tiles.toList(), recent)
    }

    @Test
    fun `structure cast - the template list, a preview at the crosshair, use places it`() {
        val p = Play()
        // Stone under planks at 5 0 5, saved as the structure hut, which is 1×2×1.
        p("setblock 5 0 5 stone\nsetblock 5 1 5 oak_planks\nstructure hut 5 0 5 5 1 5\n$commands\nkey V tap\ntick 1\nclick \"Struct\"")
        val list = p.clickDrawn("Load Structure")
        assertTrue("[c2s] avm_staff:request_structure_list" in list && "[s2c] avm_staff:structure_list" in list, list)
        p.clickDrawn("hut")
        assertTrue("Loaded §fLoad Structure" in p("click \"Save Command\""))

        // The first use, looking 60° down, only starts a preview at the crosshair.
        val preview = p("look 0 60\n$use\ntick 1\nhud\nrender")
        assertTrue("[s2c] avm_staff:start_structure_preview" in preview && "Structure minecraft:hut 1×2×1" in preview, preview)
        assertTrue("render StructurePreviewRenderer:" in preview, preview)
        // While previewing, nothing is placed yet.
        assertTrue("0 non-air blocks" in p("blocks 0 0 1 0 1 1"))
        // The second use confirms, putting the stone under the planks at the previewed spot.
        val placed = p("$use\nblocks 0 0 1 0 1 1")
        assertTrue("[c2s] avm_staff:confirm_structure_placement" in placed && "Placed §fminecraft:hut" in placed, placed)
        assertTrue("0 0 1 Block{minecraft:stone}" in placed && "0 1 1 Block{minecraft:oak_planks}" in placed, placed)
    }

    @Test
    fun `custom command - written and saved, still listed after a restart, cast runs its line`() {
        val p = Play()
        p(commands)
        val saved = p.newCustom("Day", "/time set day")
        assertTrue("[file] config/avm_staff_commandblock_customcommands.json" in saved, saved)
        // quit ends the session so that restart boots the same folder afresh.
        p("quit")

        val again = p.restart()
        again("key V tap\ntick 1\nclick \"Custom\"")
        // Clicking the saved tile arms it directly.
        assertTrue("Loaded §fDay" in again.clickDrawn("Day"))
        val cast = again(use)
        // The line runs without its leading slash.
        assertTrue("[c2s] avm_staff:execute_command" in cast && "[command] time set day" in cast, cast)

        // Renamed and given an icon (Shift + right click edits), it keeps both when the selector reloads the staff's list.
        again("key V tap\ntick 1\nclick \"Custom\"\nkey LEFT_SHIFT down")
        // A right click with Shift held opens the tile for editing instead of arming it.
        again.clickDrawn("Day", "right")
        // Three backspaces clear Day before Dawn is typed. Field 1 is emptied with backspaces
        // before the item id goes in.
        again("key LEFT_SHIFT up\n" + "press BACKSPACE\n".repeat(3) + "type 0 Dawn\ntype 1 x\n" + "press BACKSPACE\n".repeat(24) +
            "type 1 minecraft:diamond\nclick \"Save\"\nclose")
        // Closing and reopening the selector makes it reload the list, which must still carry the
        // new name and icon.
        val listed = again("key V tap\ntick 1\nclose\nkey V tap\ntick 1\nclick \"Custom\"\nscreen")
        assertTrue("[item minecraft:diamond]" in listed && Regex("drawn \\d+ \\d+ Dawn\n") in listed, listed)
    }

    @Test
    fun `custom command rules - a blacklisted line blocks the whole block, more than 3 lines cool down, sync caps count and length`() {
        // The blacklist lives on a shared object, so it is restored in finally whatever the checks
        // do.
        val blacklist = CommandBlockConfig.customCommandBlacklist
        try {
            // Entries are comma-separated; they are trimmed and empty ones dropped, as the
            // returned "GIVE  @p" shows.
            CommandBlockConfig.customCommandBlacklist = " op, GIVE  @p ,,"
            // Matching is by substring, so op blocks deop Bob.
            assertEquals("op", CommandBlockConfig.blockedCustomCommandKeyword("deop Bob"))
            // Case and whitespace are compared loosely: GIVE  @p matches give, a tab, then @p.
            assertEquals("GIVE  @p", CommandBlockConfig.blockedCustomCommandKeyword("give\t @p diamond"))
            assertNull(CommandBlockConfig.blockedCustomCommandKeyword("say hi"))
            CommandBlockConfig.customCommandBlacklist = " , ,"
            // A list of only commas and blanks blocks nothing.
            assertNull(CommandBlockConfig.blockedCustomCommandKeyword("op Bob"))
        } finally {
            CommandBlockConfig.customCommandBlacklist = blacklist
        }

        val buf = class_9129(Unpooled.buffer())
        // 70 entries, each command 4 + 600 = 604 characters long.
        SyncCustomCommandsC2SPacket.CODEC.encode(buf, SyncCustomCommandsC2SPacket(List(70) { "n$it" to "say " + "x".repeat(600) }))
        val synced = SyncCustomCommandsC2SPacket.CODEC.decode(buf).entries
        assertEquals(64, synced.size)
        // Decoding keeps the first 64 entries and cuts each command to 512 characters.
        assertEquals(512, synced[0].second.length)
        // Decoding reads the buffer to its end.
        assertEquals(0, buf.readableBytes())

        val p = playWith("\"customCommandBlacklist\": \"deop\"")
        p(commands)
        // One line is allowed and one blacklisted; the whole custom command must be refused.
        p.newCustom("Bad", "say hi", "/deop Bob")
        p.clickDrawn("Bad")
        val blocked = p(use)
        assertTrue("Blocked by the server §7(§fdeop§7)" in blocked && "[command]" !in blocked, blocked)

        // Blacklisted in the settings screen, a command of several `/` lines is refused whole.
        p.newCustom("Day", "/time set day", "# clear skies too", "/weather clear")
        p("close")
        p.newCustom("Far", "/kill @e[type=zombie,limit=1]")
        p("close\nchat /commandstaff settings\nclick \"Commands\"")
        // The settings list shows each entry as one row, with its lines joined by spaces.
        p.clickDrawn("• Day  /time set day # clear skies too /weather")
        p.clickDrawn("• Far  /kill @e[type=zombie,limit=1]")
        p("click \"Save & apply\"\nkey V tap\ntick 1\nclick \"Custom\"")
        p.clickDrawn("Day")
        val day = p(use)
        // The whole multi-line text is one blacklist entry, so the command is refused as a block.
        assertTrue("Blocked by the server §7(§f/time set day" in day && "[command]" !in day, day)
        // The commas inside its selector keep a blacklisted command one entry.
        p("key V tap\ntick 1\nclick \"Custom\"")
        p.clickDrawn("Far")
        val far = p(use)
        assertTrue("Blocked by the server §7(§f/kill @e[type=zombie,limit=1]§7)" in far, far)

        // Five say lines plus one comment, more than three lines.
        p.newCustom("Long", "say 1", "say 2", "say 3", "# note", "say 4", "say 5")
        p.clickDrawn("Long")
        val first = p(use)
        // Five commands run, because the # line is skipped.
        assertEquals(5, Regex("\\[command] say").findAll(first).count(), first)
        val cooled = p(use)
        // Casting again at once hits the cooldown that more than three lines bring.
        assertTrue("On cooldown" in cooled && "[command]" !in cooled, cooled)
        // After 40 ticks it casts again.
        assertTrue("[command] say 5" in p("tick 40\n$use"))
    }

    @Test
    fun `effect caps - per-effect duration and level caps win over the global ones, which cap the rest`() {
        // Global caps are 10 seconds and level 3; speed's own caps are 5 and 2, and haste has none
        // of its own.
        val p = playWith("\"maxEffectDuration\": 10, \"maxEffectLevel\": 3, \"effectCapDurations\": {\"speed\": 5}, \"effectCapLevels\": {\"speed\": 2}")
        p(commands)
        for (effect in listOf("Speed", "Haste")) {
            p("key V tap\ntick 1\nclick \"Effects\"")
            p.clickDrawn(effect)
            // Both fields get values beyond the caps, so every cast is cut down.
            p("type 0 0\ntype 1 5\nclick \"Save Command\"\n$use")
        }
        val status = p("status")
        val speed = Regex("effect speed (\\d+) \\((\\d+) ticks\\)").find(status)!!.groupValues
        val haste = Regex("effect haste (\\d+) \\((\\d+) ticks\\)").find(status)!!.groupValues
        assertEquals("2", speed[1], status)
        // At 20 ticks per second, 5 seconds is 100 ticks, less the few that pass before status.
        assertTrue(speed[2].toInt() in 80..100, status)
        assertEquals("3", haste[1], status)
        // Haste falls back to the global caps: level 3, and 10 seconds, which is 200 ticks.
        assertTrue(haste[2].toInt() in 180..200, status)
    }
}
