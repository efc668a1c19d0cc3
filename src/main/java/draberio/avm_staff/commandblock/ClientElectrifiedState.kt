/*
 * Holds the client's current entity ids and block positions, each replaced whole by set and read
 * back as stored.
 */
package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2338

@Environment(EnvType.CLIENT)
object ClientElectrifiedState {
    @Volatile private var entityIds: IntArray = IntArray(0)
    @Volatile private var blocks: List<class_2338> = emptyList()

    fun set(ids: IntArray, positions: List<class_2338>) { entityIds = ids; blocks = positions }
    fun entities(): IntArray = entityIds
    fun blocks(): List<class_2338> = blocks
    fun clear() { entityIds = IntArray(0); blocks = emptyList() }
}
