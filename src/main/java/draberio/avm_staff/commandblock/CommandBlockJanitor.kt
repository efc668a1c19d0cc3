package draberio.avm_staff.commandblock

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.class_1297
import net.minecraft.class_3218

/**
 * Removes billboards left over from an earlier session. A billboard is registered here before it
 * is spawned, so only displays saved with the world reach the load check unregistered.
 */
object CommandBlockJanitor {
    /** UUIDs of the billboard displays this session spawned and still keeps. */
    val liveBillboards: MutableSet<UUID> = ConcurrentHashMap.newKeySet()

    /**
     * Once the UUID is dropped, a saved copy of this billboard is removed when it next loads.
     */
    fun untrackBillboard(billboard: class_1297) {
        liveBillboards.remove(billboard.method_5667())
    }

    fun onEntityLoad(entity: class_1297, world: class_3218) {
        // Only entities carrying "avm_cb_billboard" that this session has not listed are removed.
        if ("avm_cb_billboard" in entity.method_5752() && entity.method_5667() !in liveBillboards) {
            entity.method_31472()
        }
    }
}
