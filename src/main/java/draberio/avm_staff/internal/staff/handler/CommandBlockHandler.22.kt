package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import net.minecraft.class_1299
import net.minecraft.class_1309
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_238
import net.minecraft.class_243
import net.minecraft.class_3218
import net.minecraft.class_3222
import opekope2.avm_staff.api.staff.StaffHandler
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem

class CommandBlockHandler : StaffHandler() {
    companion object {
        private val billboardSystem = GenericBillboardSystem()

        private fun findEntityInElectrifyBeam(
            world: class_3218,
            user: class_3222,
            start: class_243,
            end: class_243,
        ): class_1309? {
            // Unit vector from start toward end, so the dot product below gives distance along the
            // beam in blocks.
            val direction = end.method_1020(start).method_1029()
            val distance = start.method_1022(end)

            // The box spanning both points is grown by 2 on every side, matching the 2-block
            // radius below, so entities beside the beam are still fetched.
            val box = class_238(start, end).method_1014(2.0)
            val entities = world.method_8390(class_1309::class.java, box) { entity ->
                entity != user && !entity.method_7325() && entity.method_5805()
            }

            var closestEntity: class_1309? = null
            // Starts at the maximum so the first entity in range always replaces it.
            var closestDistance = Double.MAX_VALUE

            for (entity in entities) {
                // Aims at the vertical middle of the entity rather than its feet, so tall mobs are
                // hit where the beam passes their body.
                val entityPos = entity.method_19538().method_1031(0.0, entity.method_17682() / 2.0, 0.0)
                val toEntity = entityPos.method_1020(start)
                val projection = toEntity.method_1026(direction)

                // Only entities whose centre projects onto the segment between start and end
                // count; anything behind the user or past the end is skipped.
                if (projection < 0 || projection > distance) continue

                val closestPoint = start.method_1019(direction.method_1021(projection))
                val distanceToBeam = entityPos.method_1022(closestPoint)

                // Within 2 blocks of the beam center
                if (distanceToBeam < 2.0 && projection < closestDistance) {
                    closestDistance = projection
                    closestEntity = entity
                }
            }

            // Null when no living, non-spectator entity other than the user lies within the beam.
            return closestEntity
        }

        /**
         * Shorthand that passes null as the second argument.
         */
        fun clearStaffStateForPlayer(player: class_3222) =
            clearStaffStateForPlayer(player, null)

        private class ShaperBuild(
            val blockType: class_2248,
            val origin: class_2338,
            val facing: class_2350,
            val blocks: MutableList<class_2338> = mutableListOf(),
            /** Current number of placed layers of [blocks]. */
            var growHeight: Int = 0,
            /** Server tick of the last grow step. */
            var lastGrowTick: Long = 0L,
            /** Base blocks of the build. */
            var baseColumns: List<class_2338>? = null,
            /** Anchor position of the staircase. */
            var stairAnchor: class_2338? = null,
            /** Facing of the staircase. */
            var stairFacing: class_2350? = null,
            /** Yaw of the staircase. */
            var stairYaw: Float? = null,
            /** Positions at which blocks are already placed. */
            val stairPlaced: MutableSet<class_2338> = mutableSetOf(),
        )

        data class ShieldDomeData(
            var radius: Double,
            var active: Boolean,
            /** Remaining durability of the shield. */
            var durabilityLeft: Double = 0.0,
            var maxDurability: Double = 0.0,
        )

        class ControlTarget(
            /** Targeted entity id; null = point target. */
            val entityId: Int?,
            /** Control point as a vector. */
            val point: class_243,
        )

        enum class SingleBlockMode {
            NORMAL,
            REPLACE,
            AIR;

            fun label(): String = when (this) {
                NORMAL -> "Place"
                REPLACE -> "Replace"
                AIR -> "Air / Remove"
            }
        }

        private data class StaffLight(
            var pos: class_2338,
            val level: Int,
        )

        data class ControlledEntityData(
            val entityUUID: UUID,
            val entityType: class_1299<*>,
            var billboardId: UUID,
        )

        private data class KnownTip(
            val pos: class_243,
            val time: Long,
        )
    }
}
