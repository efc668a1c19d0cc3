/*
 * Checks the server-side settings and the shared plumbing behind them. Only ops may open the
 * settings screen, and disabling an ability there reaches every player and survives a restart.
 * Loading the config clamps or drops bad values. A disabled key turns off only the keys below it,
 * cut at dots. Every registered network payload comes back through its codec unchanged.
 * CommandBlockConfig and standin.Session.configDir are global to all cases, so the cases that
 * change them restore them in finally.
 */
package draberio.avm_staff

import dev.architectury.networking.NetworkManager
import draberio.avm_staff.commandblock.AbilityHudAnchor
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.CommandBlockInitializer
import draberio.avm_staff.commandblock.StaffTree
import io.netty.buffer.Unpooled
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.nio.file.Files
import java.nio.file.Path
import java.util.Objects
import java.util.UUID
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SettingsTest {
    /** Clicks where the open screen drew [label] (the tree's cards and the panel's buttons are drawn, not widgets). */
    private fun Play.clickDrawn(label: String): String {
        // Fails naming the label when the screen did not draw it.
        val at = checkNotNull(Regex("^drawn (\\d+) (\\d+) ${Regex.escape(label)}$", RegexOption.MULTILINE).find(this("screen"))) { label }
        // The same offset as in CommandTest puts the click inside the text rather than on its
        // corner.
        return this("click ${at.groupValues[1].toInt() + 3} ${at.groupValues[2].toInt() + 4}")
    }

    @Test
    fun `server settings are for ops, and Save & apply disables an ability for everyone, also after a restart`() {
        val p = Play()
        val refused = p("join Alex\nas Alex\nchat /commandstaff settings")
        // Alex is not an op, so the command is refused and no settings screen is opened.
        assertTrue("open_server_settings" !in refused && "[chat] §cIncorrect argument" in refused, refused)
        p("as Player\nchat /commandstaff settings\nclick Abilities")
        p.clickDrawn("Electrify")
        p.clickDrawn("✕ Disable")
        // Only the output after the update packet is kept.
        val saved = p("click \"Save & apply\"").substringAfter("[c2s] avm_staff:update_disable_tree")
        // With two players joined, two disabled_keys packets follow the update.
        assertEquals(2, Regex("\\[s2c] avm_staff:disabled_keys").findAll(saved).count(), saved)
        // One scroll step with Z held reaches ability 2, whose click is refused below.
        val electrify = "give staff\nkey Z down\nscroll -1\nkey Z up\ntick 1\nmouse right click"
        assertTrue("That ability is disabled on this server." in p(electrify))
        assertTrue("That ability is disabled on this server." in p.restart()(electrify))
    }

    @Test
    fun `config load clamps what it reads, skips bad entries and keeps its values when the file is malformed`() {
        val c = CommandBlockConfig
        val keep = Files.createTempDirectory("cbkeep")
        standin.Session.configDir = keep
        // The current values are saved to a folder kept aside, so finally can load them back.
        c.save()
        try {
            standin.Session.configDir = Files.createTempDirectory("cbconfig")
            val file = standin.Session.configDir.resolve("avm_staff_commandblock.json")
            // In an empty folder, load writes the file it did not find.
            c.load()
            assertTrue(Files.exists(file), "the first load writes the file")
            Files.writeString(file, """{"defaultDomeRadius": 99, "maxEffectLevel": -5, "effectCapLevels": {"speed": 999, "haste": "x"},
                "beamColor": -7, "shieldColor": 33488896, "abilityHudAnchor": "NOWHERE"}""")
            c.load()
            // The dome radius 99 comes back as 4.0 and the level −5 as 1.0.
            assertEquals(listOf(4.0, 1.0), listOf(c.defaultDomeRadius, c.maxEffectLevel))
            // speed 999 is held to 256, and haste's non-number is dropped.
            assertEquals(mapOf("speed" to 256), c.effectCapLevels)
            // 33488896 is 0x1FF0000, and only its low 24 bits, 0xFF0000, are kept. The negative −7
            // becomes −1.
            assertEquals(listOf(-1, 0xFF0000), listOf(c.beamColor, c.shieldColor))
            // An unknown anchor name falls back to LEFT.
            assertEquals(AbilityHudAnchor.LEFT, c.abilityHudAnchor)
            Files.writeString(file, "[\"not an object\"")
            c.load()
            // A file that does not parse leaves the values from the last good load.
            assertEquals(4.0, c.defaultDomeRadius)
        } finally {
            standin.Session.configDir = keep
            c.load()
        }
    }

    @Test
    fun `a disabled key turns off the keys below it, at dot boundaries only`() {
        val keys = CommandBlockConfig.disabledStaffKeys
        // The set is shared, so it is copied and put back in finally.
        val before = keys.toSet()
        keys.clear()
        keys += listOf("placement.tracker", "cmd")
        try {
            // A key is disabled by an entry equal to it or to a dot-ended prefix of it:
            // placement.tracker covers placement.tracker.shaper.stairs.
            for (k in listOf("placement.tracker", "placement.tracker.shaper.stairs", "cmd.effects.speed")) assertTrue(StaffTree.isDisabled(k), k)
            // A parent such as placement stays enabled. So do names that only share letters, such
            // as placement.trackers beside placement.tracker or commands beside cmd.
            for (k in listOf("placement", "placement.trackers", "placement.fill.tracker", "commands")) assertFalse(StaffTree.isDisabled(k), k)
        } finally {
            keys.clear()
            keys += before
        }
    }

    /** A value of [t] that differs with [n], so fields read back in the wrong place show. */
    private fun sample(t: Type, n: Int): Any {
        // A wildcard is sampled by its first upper bound.
        if (t is WildcardType) return sample(t.upperBounds[0], n)
        if (t is ParameterizedType) {
            val a = t.actualTypeArguments
            return when (t.rawType) {
                // Elements get n and n + 1, so a list whose items were swapped or repeated would
                // not compare equal.
                List::class.java -> listOf(sample(a[0], n), sample(a[0], n + 1))
                Map::class.java -> mapOf(sample(a[0], n) to sample(a[1], n + 1))
                Pair::class.java -> Pair(sample(a[0], n), sample(a[1], n + 1))
                Triple::class.java -> Triple(sample(a[0], n), sample(a[1], n + 1), sample(a[2], n + 2))
                else -> error("no sample for $t")
            }
        }
        return when (t) {
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> n + 1
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> n + 0.25
            Float::class.javaPrimitiveType, Float::class.javaObjectType -> n + 0.5f
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> n + 100L
            // Even n gives true and odd n false.
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> n % 2 == 0
            String::class.java -> "s$n"
            UUID::class.java -> UUID(n.toLong(), 7L)
            IntArray::class.java -> intArrayOf(n, n + 2)
            class_2338::class.java -> class_2338(n, n + 1, -n)
            class_243::class.java -> class_243(n + 0.5, 1.0, -n.toDouble())
            else -> (t as Class<*>).enumConstants?.let { it[n % it.size] } ?: error("no sample for $t")
        }
    }

    /** A payload made by the widest constructor of [type] with samples. */
    private fun payload(type: Class<*>): Any {
        // Kotlin's synthetic constructor for default arguments takes a DefaultConstructorMarker
        // and is left out. Of the rest, the one with the most parameters is used.
        val ctor = type.declaredConstructors.filter { c -> c.parameterTypes.none { it.name.endsWith("DefaultConstructorMarker") } }.maxBy { it.parameterCount }
        // Parameter i gets sample(t, i), so two Int parameters get 1 and 2 and cannot be mixed up
        // unseen.
        return ctor.newInstance(*ctor.genericParameterTypes.mapIndexed { i, t -> sample(t, i) }.toTypedArray())
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun `every registered packet comes back the same through its registered codec`() {
        // A fresh config folder keeps this case's writes away from the others.
        standin.Session.configDir = Files.createTempDirectory("cbnet")
        // NetworkManager's static C2S and S2C maps are read by reflection to see every registered
        // channel.
        val maps = listOf("C2S", "S2C").map { side -> NetworkManager::class.java.getDeclaredField(side).apply { isAccessible = true }.get(null) as Map<*, *> }
        // Initialises only when nothing is registered, so running after a case that already booted
        // a game does not register twice.
        if (maps.all { it.isEmpty() }) CommandBlockInitializer.initialize()
        val codecs = maps.flatMap { it.entries }.associate { (id, channel) ->
            id.toString() to channel!!.javaClass.getDeclaredMethod("codec").apply { isAccessible = true }.invoke(channel) as class_9139<class_9129, Any>
        }
        val root = Path.of(CommandBlockInitializer::class.java.protectionDomain.codeSource.location.toURI())
        // Walks the compiled networking package, skipping nested classes whose names hold $.
        val types = Files.walk(root.resolve("draberio/avm_staff/internal/networking")).use { it.toList() }
            .filter { it.toString().endsWith(".class") && '$' !in it.fileName.toString() }
            .map { Class.forName(root.relativize(it).toString().removeSuffix(".class").replace(root.fileSystem.separator, ".")) }
            .filter { class_8710::class.java.isAssignableFrom(it) }
            .associateBy { (it.getDeclaredField("ID").apply { isAccessible = true }.get(null) as class_8710.class_9154<*>).comp_2242().toString() }
        assertEquals(71, codecs.size)
        // Every registered id has a payload class and every payload class is registered.
        assertEquals(codecs.keys, types.keys)
        for ((id, type) in types) {
            // A payload without fields is the one value its codec stands for.
            val fields = type.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.onEach { it.isAccessible = true }
            // A payload without fields is decoded from an empty buffer, since it carries no bytes.
            val sent = if (fields.isEmpty()) codecs.getValue(id).decode(class_9129(Unpooled.EMPTY_BUFFER)) else payload(type)
            assertTrue(type.isInstance(sent), id)
            val buf = Unpooled.buffer()
            codecs.getValue(id).encode(class_9129(buf), sent)
            val got = codecs.getValue(id).decode(class_9129(buf))
            // The decode must read exactly what the encode wrote.
            assertEquals(0, buf.readableBytes(), "$id leaves bytes unread")
            for (f in fields) {
                // deepEquals compares arrays such as IntArray by content.
                assertTrue(Objects.deepEquals(f.get(sent), f.get(got)), "$id ${f.name}: ${f.get(sent)} came back as ${f.get(got)}")
            }
        }
    }
}
