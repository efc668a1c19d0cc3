/*
 * Keeps the client's copy of each player's active shield dome (radius, colour, wobble) in a
 * concurrent map keyed by UUID; set adds or replaces a dome, an inactive set or clear drops it,
 * and each reader looks the player up.
 */
package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

@Environment(EnvType.CLIENT)
object ClientShieldState {

    private class Dome(val radius: Double, val color: Int, val wobble: Double)

    private val domes = ConcurrentHashMap<UUID, Dome>()

    /**
     * An inactive state removes the player's dome, so every reader answers null for them.
     */
    fun set(player: UUID, active: Boolean, radius: Double, color: Int, wobble: Double) {
        if (active) domes[player] = Dome(radius, color, wobble) else domes.remove(player)
    }

    fun radius(uuid: UUID): Double? = domes[uuid]?.radius
    fun wobble(uuid: UUID): Double? = domes[uuid]?.wobble
    fun color(uuid: UUID): Int? = domes[uuid]?.color
    fun clear() { domes.clear() }
}
