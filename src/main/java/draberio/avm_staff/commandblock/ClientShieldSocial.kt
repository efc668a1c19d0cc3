/*
 * Client-side view of shield links between players, per-player colors and the players with joining
 * turned off; set replaces links and colors wholesale.
 */
package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

@Environment(EnvType.CLIENT)
object ClientShieldSocial {

    private val links  = ConcurrentHashMap<UUID, Set<UUID>>()
    private val colors = ConcurrentHashMap<UUID, Int>()
    private val joiningOff: MutableSet<UUID> = Collections.newSetFromMap(ConcurrentHashMap())

    fun set(newLinks: Map<UUID, Set<UUID>>, newColors: Map<UUID, Int>) {
        links.clear();  links.putAll(newLinks)
        colors.clear(); colors.putAll(newColors)
    }

    fun setJoiningOff(off: Set<UUID>) { joiningOff.clear(); joiningOff += off }

    /**
     * Players absent from the set, including unknown ones, count as enabled.
     */
    fun joiningEnabled(uuid: UUID): Boolean = uuid !in joiningOff

    /**
     * A link in either direction counts, while friendsOf returns only the owner's own entries.
     */
    fun linked(a: UUID, b: UUID): Boolean =
        links[a]?.contains(b) == true || links[b]?.contains(a) == true

    fun friendsOf(owner: UUID): Set<UUID> = links[owner] ?: emptySet()

    fun colorOf(uuid: UUID): Int? = colors[uuid]

    fun clear() { links.clear(); colors.clear() }
}
