/*
 * Draws a geckolib riding figure for each known rider and holds the staff tip positions that the
 * particle loop reads. render stores the camera position and hides the model's item bone. It draws
 * the local player only when mounted and not in first person, then every other rider found among
 * the world's players. renderOne points RideRenderContext.player at the rider so the model uses
 * that player's skin and head pose, positions and rotates the matrix, then flushes the draw and
 * clears the context.
 */
package draberio.avm_staff.commandblock.fabric.ride

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_3532
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_742
import net.minecraft.class_761
import net.minecraft.class_7833

import draberio.avm_staff.commandblock.ClientRideState
import draberio.avm_staff.commandblock.RideStaffTips
import draberio.avm_staff.internal.event_handler.RideHandler
import draberio.avm_staff.internal.event_handler.RideMode

import software.bernie.geckolib.cache.`object`.GeoBone
import software.bernie.geckolib.renderer.GeoObjectRenderer

object RideGeoRenderer {

    private const val SCALE = 1.00f
    private const val FLIP = false
    private const val YAW_OFFSET = 180.0f
    private val BODY_CENTER = doubleArrayOf(-0.5, -0.51, -0.5)
    private const val RIGHT_ITEM = "right_item"

    @Volatile
    var lastCameraPos: class_243? = null
        private set

    @Volatile
    var staffTipWorld: class_243? = null

    val staffTips = ConcurrentHashMap<UUID, class_243>()

    /**
     * Each tip is written both to the local map used for particles and to RideStaffTips.
     */
    fun setStaffTip(uuid: UUID, tip: class_243) {
        staffTips[uuid] = tip
        RideStaffTips.set(uuid, tip)
    }

    /**
     * The renderer is built on first render rather than when the object is first touched, for
     * example when RideGeoHooks reads staffTips; the item layer draws the held item in place of
     * the hidden bone.
     */
    private val renderer: GeoObjectRenderer<RideStaffAnimatable> by lazy {
        GeoObjectRenderer(RideStaffGeoModel).also {
            it.addRenderLayer(RideStaffItemLayer(it))
        }
    }

    private const val TILT_PER_VELOCITY = 60f
    private const val TILT_MAX = 45f
    private const val BASE_FORWARD_TILT = -14f

    fun render(matrices: class_4587, cameraPos: class_243, tickDelta: Float) {
        val mc = class_310.method_1551()
        val localPlayer = mc.field_1724 ?: return
        val world = localPlayer.method_37908() ?: return
        lastCameraPos = cameraPos

        // The held item is drawn by a separate layer, so the model's own item bone stays hidden
        RideStaffGeoModel.getBone(RIGHT_ITEM).ifPresent { bone: GeoBone -> bone.isHidden = true }

        if (RideHandler.mounted && !mc.field_1690.method_31044().method_31034()) {
            renderOne(matrices, cameraPos, tickDelta, localPlayer)
        }
        for (uuid in ClientRideState.riders()) {
            if (uuid == localPlayer.method_5667()) continue
            // Riders missing from the world's player list, or not of type class_742, are skipped.
            val other = world.method_18456().firstOrNull { it.method_5667() == uuid } as? class_742 ?: continue
            renderOne(matrices, cameraPos, tickDelta, other)
        }
    }

    private fun renderOne(matrices: class_4587, cameraPos: class_243, tickDelta: Float, player: class_742) {
        val mc = class_310.method_1551()
        val world = player.method_37908() ?: return

        // Position and body yaw are interpolated between the previous tick and the current one by
        // tickDelta, so the figure moves smoothly between ticks.
        val px = class_3532.method_16436(tickDelta.toDouble(), player.field_6014, player.method_23317())
        val py = class_3532.method_16436(tickDelta.toDouble(), player.field_6036, player.method_23318())
        val pz = class_3532.method_16436(tickDelta.toDouble(), player.field_5969, player.method_23321())
        val bodyYaw = class_3532.method_16439(tickDelta, player.field_6220, player.field_6283)
        // The local player's mode comes from RideHandler, while other riders' modes come from
        // ClientRideState, which stores the ordinal.
        val forward = if (player === class_310.method_1551().field_1724) RideHandler.mode == RideMode.FORWARD
        else ClientRideState.mode(player.method_5667()) == RideMode.FORWARD.ordinal
        // In forward mode the body leans with vertical speed
        val tilt = if (forward) {
            // For example, dy 0.1 gives -14 - 6 = -20 degrees, and dy -1 gives -14 + 60 = 46,
            // clamped to 45.
            val dy = player.method_18798().field_1351.toFloat()
            (BASE_FORWARD_TILT - dy * TILT_PER_VELOCITY).coerceIn(-TILT_MAX, TILT_MAX)
        } else 0f

        // The context is set before the draw so the model's texture and pose hooks read this
        // rider, then cleared once the draw is done.
        RideRenderContext.player = player
        matrices.method_22903()
        matrices.method_22904(px - cameraPos.field_1352, py - cameraPos.field_1351, pz - cameraPos.field_1350)
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-275f - bodyYaw))
        if (tilt != 0f) {
            matrices.method_22907(class_7833.field_40718.rotationDegrees(tilt))
        }
        // The offset is applied after the rotations, so it is taken in the rotated frame and the
        // player's position stays the pivot.
        matrices.method_22904(BODY_CENTER[0], BODY_CENTER[1], BODY_CENTER[2])

        val light = class_761.method_23794(world, player.method_24515())
        val immediate: class_4597.class_4598 = mc.method_22940().method_23000()
        renderer.render(matrices, RideStaffAnimatable, immediate, null, null, light, tickDelta)
        // The buffer is flushed per rider, so this rider's batch is drawn before the next rider's
        // setup begins.
        immediate.method_22993()

        matrices.method_22909()
        RideRenderContext.player = null
    }

    const val BODY_TURN = -455f
}
