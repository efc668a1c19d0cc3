package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

@Environment(EnvType.CLIENT)
object ClientRideState {

    private val modes = ConcurrentHashMap<UUID, Int>()

    /**
     * The mode is a RideMode ordinal; a player who stops riding is dropped.
     */
    fun set(player: UUID, riding: Boolean, mode: Int) {
        if (riding) modes[player] = mode else modes.remove(player)
    }

    /**
     * A live view of the map's keys, not a copy, so it changes as players start or stop riding.
     */
    fun riders(): Set<UUID> = modes.keys
    fun mode(uuid: UUID): Int? = modes[uuid]
    fun isRiding(uuid: UUID): Boolean = modes.containsKey(uuid)
    fun clear() { modes.clear() }
}
