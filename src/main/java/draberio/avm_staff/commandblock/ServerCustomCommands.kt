/*
 * Keeps each player's named commands, and set replaces the whole list. all() merges every player's
 * entries, keeps one entry per command (ignoring case and surrounding whitespace) and sorts them
 * by name.
 */
package draberio.avm_staff.commandblock

import java.util.UUID

object ServerCustomCommands {

    data class Entry(val owner: String, val name: String, val command: String)

    private val byPlayer: MutableMap<UUID, List<Entry>> = mutableMapOf()

    fun set(player: UUID, owner: String, entries: List<Pair<String, String>>) {
        byPlayer[player] = entries.map { (name, cmd) -> Entry(owner, name, cmd) }
    }

    fun remove(player: UUID) { byPlayer.remove(player) }

    fun all(): List<Entry> = byPlayer.values
        .flatten()
        .distinctBy { it.command.trim().lowercase() }
        .sortedBy { it.name.lowercase() }
}
