/*
 * Client copy of the current placement mode and block tracker mode, plus a wall center and a
 * resize flag that any caller may write.
 */
package draberio.avm_staff.commandblock

import net.minecraft.class_2338
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.util.BlockTrackerMode

object ClientPlacementState {

    @Volatile var placementMode: PlacementMode = PlacementMode.SINGLE_BLOCK
        private set

    @Volatile var blockTrackerMode: BlockTrackerMode = BlockTrackerMode.FLOOR_MAKER
        private set

    /**
     * True only in block tracker mode with the shaper sub-mode.
     */
    val isShaper: Boolean get() = placementMode == PlacementMode.BLOCK_TRACKER && blockTrackerMode == BlockTrackerMode.SHAPER

    @Volatile var wallCenter: class_2338? = null
    @Volatile var surfaceResize: Boolean = false

    fun set(placement: PlacementMode, blockTracker: BlockTrackerMode) {
        placementMode = placement
        blockTrackerMode = blockTracker
    }
}
