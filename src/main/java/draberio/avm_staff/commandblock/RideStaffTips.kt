/*
 * Keeps the latest tip position for each UUID together with the time it was set, so get returns
 * the position only shortly after set. Entries are overwritten, never removed.
 */
package draberio.avm_staff.commandblock

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_243

@Environment(EnvType.CLIENT)
object RideStaffTips {
    private val tips: ConcurrentHashMap<UUID, class_243> = ConcurrentHashMap()
    private val time = ConcurrentHashMap<UUID, Long>()
    fun set(uuid: UUID, tip: class_243) {
        tips[uuid] = tip
        time[uuid] = System.currentTimeMillis()
    }

    // A tip older than 250 ms is treated as stale
    fun get(uuid: UUID): class_243? {
        // A UUID that was never set yields null.
        val t = time[uuid] ?: return null
        return if (System.currentTimeMillis() - t < 250) tips[uuid] else null
    }
}
