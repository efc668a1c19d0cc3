package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2680
import opekope2.avm_staff.api.staff.StaffHandler

class CommandBlockHandler : StaffHandler() {

    /**
     * Offsets along forward, left and up rather than world axes.
     */
    data class RelativePosition(
        val forward: Double,
        val left: Double,
        val up: Double,
    )

    companion object {

        enum class SingleBlockMode {
            NORMAL,
            REPLACE,
            AIR;

            /**
             * Display text for each mode; the when covers every constant, so adding a constant
             * without a label here fails to compile.
             */
            fun label(): String = when (this) {
                NORMAL -> "Place"
                REPLACE -> "Replace"
                AIR -> "Air / Remove"
            }
        }

        enum class SurfaceSubmode {
            MOVE,
            RESIZE
        }

        /**
         * Fields are mutable so a selection can be updated in place; blocks and states are
         * separate lists, presumably index-aligned.
         */
        class SurfaceSelection(
            var blocks: List<class_2338>,
            var states: List<class_2680>,
            var axis: class_2350,
            var offset: Int,
            var depth: Int = 0,
            var billboardId: UUID? = null,
        )

    }
}
