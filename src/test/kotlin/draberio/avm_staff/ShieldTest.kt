/*
 * Drives the staff's shield dome through Play scripts, which are newline-separated commands whose
 * text output the assertions search. Each Play keeps its state between calls, so every step in a
 * test relies on the ones before it. The first test covers activation, pushing a mob out, ignoring
 * TNT, and shattering under a fall that exceeds the configured damage cap. The second covers the
 * friend whitelist, set by sneak-clicking, the V screen and the shieldfriend command. The third
 * round-trips both staff components through their packet codecs and string decoders.
 */
package draberio.avm_staff

import draberio.avm_staff.content.CustomCommandsComponent
import draberio.avm_staff.content.ShieldWhitelistComponent
import io.netty.buffer.Unpooled
import java.nio.file.Files
import java.util.UUID
import net.minecraft.class_9129
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Clicks where the open screen drew [label] (rows and tiles are drawn, not widgets). */
internal fun Play.clickText(label: String): String {
    // Screen lines look like "drawn 40 60 Bob". The anchors work per line, and the label is
    // escaped so "+ Allow" matches literally. A label that was not drawn fails checkNotNull with
    // the label as its message.
    val at = checkNotNull(Regex("^drawn (\\d+) (\\d+) ${Regex.escape(label)}$", RegexOption.MULTILINE).find(this("screen"))) { label }
    // Clicking 3 right of and 4 below the reported corner lands inside the text, so "drawn 40 60
    // Bob" gives "click 43 64". The tick lets the screen react.
    return this("click ${at.groupValues[1].toInt() + 3} ${at.groupValues[2].toInt() + 4}\ntick 1")
}

class ShieldTest {
    /**
     * Gives the staff and picks an ability by holding Z while scrolling -4. The tests then toggle
     * that ability with a right click.
     */
    private val shield = "give staff\nkey Z down\nscroll -4\nkey Z up\ntick 2"

    @Test
    fun `the dome toggles, pushes mobs out, shrugs off TNT and takes hits until it shatters`() {
        val dir = Files.createTempDirectory("cbgame")
        Files.createDirectories(dir.resolve("run/config"))
        // Written before Play starts on this directory, so the dome can absorb at most 5 damage.
        Files.writeString(dir.resolve("run/config/avm_staff_commandblock.json"), """{"shieldDurabilityEnabled": true, "shieldMaxDamage": 5}""")
        val p = Play("fabric", dir)
        val on = p("$shield\nmouse right click\nsummon zombie 1.5 0 0.5 Zed\ntick 10\nentities")
        // Zed appears at x 1.5, inside the 2.0 radius around the player at 0.5. Ten ticks later
        // its first reported coordinate must be past 3.0.
        assertTrue("§aActivated §8(Radius: 2.0)" in on && at(on, "Zed")[0] > 3.0, on)
        assertTrue("§cDeactivated" in p("mouse right click"))
        // Explosion immunity: no hurt, no knockback, nothing taken from the dome.
        val boom = p("mouse right click\nsummon tnt 4 0 0.5\ntick 85\nstatus")
        // Tick 85 outlasts the 80-tick TNT fuse, so the blast has happened before status is read.
        assertTrue("entity.generic.explode" in boom && "Shattered" !in boom && "Player at 0.50 0 0.50" in boom && "health 20/20" in boom, boom)
        // A 10-block fall (7 damage) is more than the dome's 5: it takes the hit, shatters, and recharges.
        val fall = p("tp 0.5 10 0.5\ntick 20\nstatus\nmouse right click")
        // The right click after shattering must report recharging instead of reactivating.
        assertTrue("§cShattered!" in fall && "health 20/20" in fall && "§cRecharging" in fall, fall)
    }

    @Test
    fun `sneak+right-click lets a player stand in the dome, the V screen takes them off, shieldfriend toggles`() {
        val p = Play()
        val added = p("$shield\njoin Bob\nlook -90 0\nsneak on\nmouse right click\nsneak off\nstatus")
        assertTrue("[c2s] avm_staff:set_shield_friend" in added && Regex("shield_whitelist = .*players=\\[Entry\\(id=\\S+ name=Bob") in added, added)
        // Bob is placed at x 1.5 inside the active dome and must stay there, because he is
        // whitelisted.
        assertEquals(1.5, at(p("mouse right click\nas Bob\ntp 1.5 0 0.5\nas Player\ntick 5\nentities"), "Bob")[0])

        assertTrue(Regex("drawn \\d+ \\d+ ✔ Allowed") in p("key V tap\ntick 1\nscreen"))
        // Clicking Bob's row removes him. The screen then offers "+ Allow" again, and five ticks
        // push him past x 3.0.
        val off = p.clickText("Bob") + p("screen\nclose\ntick 5\nentities")
        assertTrue(Regex("drawn \\d+ \\d+ \\+ Allow") in off && at(off, "Bob")[0] > 3.0, off)

        // The command writes the staff's whitelist, so the friend stays in past the 20-tick refreshes.
        val friend = p("chat /commandstaff shieldfriend Bob\nas Bob\ntp 1.5 0 0.5\nas Player\ntick 45\nentities")
        // 45 ticks span two 20-tick refreshes, and Bob must still be at x 1.5.
        assertTrue("§aBob can now enter your shield." in friend && at(friend, "Bob")[0] == 1.5, friend)
        // Running the same command again toggles Bob off.
        val removed = p("chat /commandstaff shieldfriend Bob\ntick 5\nentities")
        assertTrue("§eBob removed from your shield whitelist." in removed && at(removed, "Bob")[0] > 3.0, removed)
    }

    @Test
    fun `staff component strings round trip, bad entries are dropped and a missing icon defaults`() {
        val (a, b) = List(2) { UUID.randomUUID() }
        val wl = ShieldWhitelistComponent().withPlayer(a, "Bob", true).withEntity(b, "Rex", "minecraft:wolf", true)
        val cc = CustomCommandsComponent(listOf(CustomCommandsComponent.Entry("Day", "/time set day", "minecraft:clock")))
        // Both codecs write into one buffer and are read back in the same order, so each decode
        // must consume exactly the bytes its encode wrote.
        val buf = class_9129(Unpooled.buffer())
        ShieldWhitelistComponent.PACKET_CODEC.encode(buf, wl)
        CustomCommandsComponent.PACKET_CODEC.encode(buf, cc)
        assertEquals(wl, ShieldWhitelistComponent.PACKET_CODEC.decode(buf))
        assertEquals(cc, CustomCommandsComponent.PACKET_CODEC.decode(buf))

        val (list, entry, field) = listOf("\u001D", "\u001E", "\u001F")
        // The players list keeps Bob and drops "nope", whose id is not a UUID. After the list
        // separator, the entities list holds Rex.
        val read = ShieldWhitelistComponent.decode("$a${field}Bob${entry}nope${field}X$entry$b$list$b${field}Rex")
        assertEquals(ShieldWhitelistComponent(listOf(ShieldWhitelistComponent.Entry(a, "Bob")), listOf(ShieldWhitelistComponent.Entry(b, "Rex"))), read)
        assertEquals(ShieldWhitelistComponent(), ShieldWhitelistComponent.decode(""))
        // "Day" has no icon field and gets minecraft:command_block. "stray" has no command field
        // and is dropped, and the empty entries add nothing.
        val commands = CustomCommandsComponent.decode("Day$field/time set day${entry}stray$entry$entry")
        assertEquals(listOf(CustomCommandsComponent.Entry("Day", "/time set day", "minecraft:command_block")), commands.commands)
    }
}
