/*
 * Holds two whitelists, players and entities, as an immutable value whose updates return copies.
 * withPlayer and withEntity pass through toggle, which keeps each id at most once per list. Both
 * codecs store the whole component as one delimited string through encode and decode.
 */
package draberio.avm_staff.content

import com.mojang.serialization.Codec
import io.netty.buffer.ByteBuf
import java.util.UUID
import net.minecraft.class_9135
import net.minecraft.class_9139

data class ShieldWhitelistComponent(
    val players: List<Entry> = emptyList(),
    val entities: List<Entry> = emptyList()
) {
    /**
     * type is left empty for player entries, since withPlayer always passes an empty string.
     */
    data class Entry(val id: UUID, val name: String, val type: String = "")

    fun withPlayer(id: UUID, name: String, on: Boolean): ShieldWhitelistComponent =
        copy(players = toggle(players, id, name, "", on))

    fun withEntity(id: UUID, name: String, type: String, on: Boolean): ShieldWhitelistComponent =
        copy(entities = toggle(entities, id, name, type, on))

    fun hasPlayer(id: UUID): Boolean = players.any { it.id == id }
    fun hasEntity(id: UUID): Boolean = entities.any { it.id == id }

    /**
     * Any entry with the same id is removed first, so enabling an existing id replaces it and
     * moves it to the end, and disabling a missing id leaves the list unchanged.
     */
    private fun toggle(list: List<Entry>, id: UUID, name: String, type: String, on: Boolean): List<Entry> =
        if (on) list.filterNot { it.id == id } + Entry(id, name, type)
        else list.filterNot { it.id == id }

    /**
     * For example, one player and no entities give id, UNIT, name, UNIT, an empty type, then REC
     * and nothing after it.
     */
    fun encode(): String = enc(players) + REC + enc(entities)

    companion object {
        // Control characters used as delimiters: REC between the two lists,
        // SEP between entries, UNIT between an entry's fields.
        private val REC = '\u001D'.toString()
        private val SEP = '\u001E'.toString()
        private val UNIT = '\u001F'.toString()

        val CODEC: Codec<ShieldWhitelistComponent> =
            Codec.STRING.xmap({ decode(it) }, { it.encode() })

        val PACKET_CODEC: class_9139<ByteBuf, ShieldWhitelistComponent> =
            class_9135.field_48554.method_56432({ decode(it) }, { it.encode() })

        private fun enc(list: List<Entry>): String =
            list.joinToString(SEP) { "${it.id}$UNIT${it.name}$UNIT${it.type}" }

        private fun decList(s: String): List<Entry> {
            if (s.isEmpty()) return emptyList()
            return s.split(SEP).mapNotNull { part ->
                val p = part.split(UNIT)
                // An entry with fewer than two fields or an unparsable UUID is dropped instead of
                // failing the whole decode.
                if (p.size < 2) null else runCatching {
                    Entry(UUID.fromString(p[0]), p[1], if (p.size > 2) p[2] else "")
                }.getOrNull()
            }
        }

        fun decode(s: String): ShieldWhitelistComponent {
            val parts = s.split(REC)
            // A string without REC decodes to players only, with an empty entity list.
            return ShieldWhitelistComponent(decList(parts.getOrElse(0) { "" }), decList(parts.getOrElse(1) { "" }))
        }
    }
}
