/*
 * Client-side store of which entity each player's beam targets and what color it uses, keyed by
 * player UUID and read by the beam renderer.
 */
package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import java.awt.Color
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

@Environment(EnvType.CLIENT)
object ClientBeamState {

    private val targets = ConcurrentHashMap<UUID, Int>()
    private val colors  = ConcurrentHashMap<UUID, Int>()

    fun set(uuid: UUID, targetEntityId: Int, color: Int) {
        colors[uuid] = color
        // A negative target id removes the target, ending the beam, while the color is still
        // stored.
        if (targetEntityId >= 0) targets[uuid] = targetEntityId else targets.remove(uuid)
    }

    fun target(uuid: UUID): Int? = targets[uuid]

    fun resolvedColor(uuid: UUID): Int {
        val c = colors[uuid] ?: -1
        return if (c in 0..0xFFFFFF) c else autoColor(uuid)
    }

    fun autoColor(uuid: UUID): Int {
        // The same UUID always gives the same hue: the hash is made non-negative and reduced mod
        // 360.
        val hue = (uuid.hashCode() and 0x7FFFFFFF) % 360 / 360f
        return Color.HSBtoRGB(hue, 0.85f, 1f) and 0xFFFFFF
    }

    fun clear() { targets.clear(); colors.clear() }
}
