package draberio.avm_staff.commandblock

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Client-side cache of the shield whitelist and of known player names. */
@Environment(EnvType.CLIENT)
object ClientShieldWhitelist {
    /**
     * Concurrent set, so packet handlers and the render thread can read and write it without extra
     * locking.
     */
    private val allowed: MutableSet<UUID> = ConcurrentHashMap.newKeySet()
    private val names = ConcurrentHashMap<UUID, String>()

    /** Bumped whenever [setAll] or [set] changes the whitelist. */
    @Volatile
    var version = 0
        private set

    /**
     * Replaces the whole whitelist; clear then addAll is not atomic, so a reader may briefly see
     * it empty or partly filled.
     */
    fun setAll(ids: Collection<UUID>) {
        allowed.clear()
        allowed.addAll(ids)
        version++
    }

    fun set(id: UUID, on: Boolean) {
        if (on) allowed.add(id) else allowed.remove(id)
        // The version is bumped even when add or remove changed nothing, so readers may refresh
        // without a real change.
        version++
    }

    fun contains(id: UUID): Boolean = id in allowed

    /**
     * Returns a copy, so callers can iterate while the whitelist is being changed.
     */
    fun allIds(): Set<UUID> = allowed.toSet()

    fun rememberName(id: UUID, name: String) { names[id] = name }

    fun nameOf(id: UUID): String? = names[id]
}
