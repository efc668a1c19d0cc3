package draberio.avm_staff.content

import com.mojang.serialization.Codec
import io.netty.buffer.ByteBuf
import net.minecraft.class_9135
import net.minecraft.class_9139

/**
 * Data component holding a list of custom command entries.
 *
 * Serialized as a single string: entries separated by [SEP], fields by [UNIT].
 * Each entry is "name<UNIT>command<UNIT>icon"; a missing icon decodes as "minecraft:command_block".
 */
data class CustomCommandsComponent(val commands: List<Entry> = emptyList()) {

    /**
     * Fields must not contain the separator characters, since encode does no escaping.
     */
    data class Entry(val name: String, val command: String, val icon: String)

    fun encode(): String =
        commands.joinToString(SEP) { "${it.name}$UNIT${it.command}$UNIT${it.icon}" }

    companion object {
        private val SEP = 30.toChar().toString()   // record separator
        private val UNIT = 31.toChar().toString()  // unit separator

        /**
         * Empty input yields an empty list; without this check split would return one empty part,
         * which the size check would then drop anyway.
         */
        fun decode(s: String): CustomCommandsComponent {
            if (s.isEmpty()) return CustomCommandsComponent()
            return CustomCommandsComponent(
                s.split(SEP).mapNotNull { part ->
                    val p = part.split(UNIT)
                    // Parts with fewer than two fields are skipped, so a stray separator never
                    // produces an entry. Fields beyond the third are ignored.
                    if (p.size >= 2) Entry(p[0], p[1], if (p.size > 2) p[2] else "minecraft:command_block") else null
                }
            )
        }

        /**
         * Stored on disk as the same single string used on the network.
         */
        val CODEC: Codec<CustomCommandsComponent> = Codec.STRING.xmap(::decode, CustomCommandsComponent::encode)

        val PACKET_CODEC: class_9139<ByteBuf, CustomCommandsComponent> =
            class_9135.field_48554.method_56432(::decode, CustomCommandsComponent::encode)
    }
}
