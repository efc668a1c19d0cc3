/*
 * Carries two string-to-int maps from client to server, where the receiver set up by register
 * replaces both effect-cap maps in CommandBlockConfig and saves them. CODEC writes durations, then
 * levels, and decoding reads them back in that same order, so the two lambdas must stay symmetric.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.commandblock.CommandBlockConfig

/**
 * Sent by a client asking the server to save its effect-cap maps.
 * Requires op level 2 on the server.
 *
 * Both maps are effect ID -> value (duration 0–100000, or level 1–256).
 */
class UpdateEffectCapsC2SPacket(
    val durations: Map<String, Int>,
    val levels: Map<String, Int>,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<UpdateEffectCapsC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID: class_8710.class_9154<UpdateEffectCapsC2SPacket> =
            class_8710.class_9154(
                class_2960.method_60655("avm_staff", "update_effect_caps")
            )

        const val REQUIRED_PERMISSION_LEVEL = 2

        /**
         * Writes the entry count first so readMap knows how many key/value pairs follow; an empty
         * map is sent as just a count of 0.
         */
        private fun writeMap(buf: class_9129, map: Map<String, Int>) {
            buf.method_10804(map.size)
            map.forEach { (k, v) -> buf.method_10814(k); buf.method_10804(v) }
        }

        private fun readMap(buf: class_9129): Map<String, Int> {
            val size = buf.method_10816()
            val map = HashMap<String, Int>()
            // Reads exactly size pairs; if a key appears twice in the stream, the later value
            // overwrites the earlier one in the HashMap.
            repeat(size) { map[buf.method_19772()] = buf.method_10816() }
            return map
        }

        /**
         * Kotlin evaluates constructor arguments left to right, so the first readMap fills
         * durations and the second fills levels, matching the write order.
         */
        val CODEC: class_9139<class_9129, UpdateEffectCapsC2SPacket> =
            class_9139.method_56438(
                { v, buf -> writeMap(buf, v.durations); writeMap(buf, v.levels) },
                { buf -> UpdateEffectCapsC2SPacket(readMap(buf), readMap(buf)) }
            )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                CODEC
            ) { packet, context ->
                context.queue {
                    // A sender that is not a class_3222 is dropped silently, with no reply.
                    val player = context.player as? class_3222 ?: return@queue
                    if (!player.method_5687(REQUIRED_PERMISSION_LEVEL)) {
                        player.method_7353(
                            class_2561.method_43470("§7[§6Staff§7] §cNo permission for effect caps."),
                            false
                        )
                        return@queue
                    }
                    // Clearing before putAll removes any key missing from the packet rather than
                    // keeping its old cap; values are clamped, so a duration of 150000 is stored
                    // as 100000.
                    CommandBlockConfig.effectCapDurations.clear()
                    CommandBlockConfig.effectCapDurations.putAll(
                        packet.durations.mapValues { (_, v) -> v.coerceIn(0, 100_000) }
                    )
                    // A level of 0 is stored as 1, and a level of 300 is stored as 256.
                    CommandBlockConfig.effectCapLevels.clear()
                    CommandBlockConfig.effectCapLevels.putAll(
                        packet.levels.mapValues { (_, v) -> v.coerceIn(1, 256) }
                    )
                    // Called once, after both maps are replaced, so one save covers both.
                    CommandBlockConfig.save()
                    player.method_7353(
                        class_2561.method_43470("§7[§6Staff§7] §aEffect caps saved."),
                        false
                    )
                }
            }
        }
    }
}
