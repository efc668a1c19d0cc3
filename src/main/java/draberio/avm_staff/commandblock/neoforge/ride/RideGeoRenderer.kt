package draberio.avm_staff.commandblock.neoforge.ride

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.client.Minecraft
import net.minecraft.client.player.AbstractClientPlayer
import net.minecraft.client.renderer.LevelRenderer
import net.minecraft.util.Mth
import net.minecraft.world.phys.Vec3
import draberio.avm_staff.commandblock.ClientRideState
import draberio.avm_staff.commandblock.RideStaffTips
import draberio.avm_staff.internal.event_handler.RideHandler
import draberio.avm_staff.internal.event_handler.RideMode
import software.bernie.geckolib.renderer.GeoObjectRenderer

/**
 * Singleton renderer shared by every rider; per-rider state travels through RideRenderContext and
 * RideGeoState, so renders must stay sequential on one thread.
 */
object RideGeoRenderer {

    /** Yaw offset (degrees) of the model. */
    private const val YAW_OFFSET = 180f

    /** Body rotation (degrees) around the vertical axis. */
    const val BODY_TURN = -275f - YAW_OFFSET

    /** Bone hidden before rendering. */
    private const val RIGHT_ITEM = "right_item"

    /**
     * Built lazily so the GeckoLib renderer is only created on first render, once the client is
     * up.
     */
    private val renderer: GeoObjectRenderer<RideStaffAnimatable> by lazy {
        GeoObjectRenderer(RideStaffGeoModel).apply {
            // Layer for the held item.
            addRenderLayer(
                RideStaffItemLayer(this)
            )
        }
    }

    /** Last world position of the staff tip. */
    @Volatile
    var staffTipWorld: Vec3? = null

    /** Staff tip per rider UUID; mirrored into [RideStaffTips]. */
    val staffTips = ConcurrentHashMap<UUID, Vec3>()

    /** Camera position saved by the last [render] call. */
    @Volatile
    var lastCameraPos: Vec3? = null
        private set

    /** Tilt (degrees) per unit of vertical velocity. */
    private const val TILT_PER_VELOCITY = 60f

    /** Max tilt (degrees) either way (-max..+max). */
    private const val TILT_MAX = 45f

    /** Base tilt (degrees) applied in the tilting mode before the velocity term. */
    private const val BASE_FORWARD_TILT = -14f

    /** Stores the tip in [staffTips] and [RideStaffTips]. */
    fun setStaffTip(uuid: UUID, tip: Vec3) {
        staffTips[uuid] = tip
        RideStaffTips.set(uuid, tip)
    }

    /**
     * Renders the ride model (with the rider's skin) for every rider, animated by GeckoLib
     * ([RideGeoState]). [matrices] is in world space; each model is translated by minus the camera.
     */
    fun render(
        matrices: PoseStack,
        cameraPos: Vec3,
        tickDelta: Float
    ) {
        val client = Minecraft.getInstance()
        val localPlayer = client.player ?: return
        val world = localPlayer.level() ?: return

        // Save the camera position of this frame.
        lastCameraPos = cameraPos

        // Hide the `right_item` bone.
        RideStaffGeoModel.getBone(RIGHT_ITEM).ifPresent { it.setHidden(true) }

        // Our own rider: shown only outside first-person view.
        if (RideHandler.mounted && !client.options.cameraType.isFirstPerson) {
            // The local rider is skipped in first person so the model does not fill the camera
            // view.
            renderOne(matrices, cameraPos, tickDelta, localPlayer)
        }

        // Other riders known to ClientRideState.
        for (uuid in ClientRideState.riders()) {
            // The local player is handled above; skipping it here keeps it from being drawn twice.
            if (uuid == localPlayer.uuid) continue
            val otherRider =
                world.players().firstOrNull { it.uuid == uuid } as? AbstractClientPlayer ?: continue
            renderOne(matrices, cameraPos, tickDelta, otherRider)
        }
    }

    /**
     * Renders one rider's model at its interpolated position and body yaw, with its own skin.
     */
    private fun renderOne(
        matrices: PoseStack,
        cameraPos: Vec3,
        tickDelta: Float,
        player: AbstractClientPlayer
    ) {
        val client = Minecraft.getInstance()
        val world = player.level() ?: return

        // Interpolated world position and body yaw of the rider.
        val x = Mth.lerp(tickDelta.toDouble(), player.xo, player.x)
        val y = Mth.lerp(tickDelta.toDouble(), player.yo, player.y)
        val z = Mth.lerp(tickDelta.toDouble(), player.zo, player.z)
        val yawDeg = Mth.lerp(tickDelta, player.yBodyRotO, player.yBodyRot)

        // Tilt only in mode ordinal 2; the local rider reads [RideHandler], others [ClientRideState].
        val leanForward: Boolean =
            if (player === Minecraft.getInstance().player) RideHandler.mode == RideMode.FORWARD
            else ClientRideState.mode(player.uuid) == RideMode.FORWARD.ordinal
        // Tilt example: BASE_FORWARD_TILT -14 with y velocity -0.5 gives -14 + 30 = 16 degrees; a
        // fall faster than about -0.98 clamps at TILT_MAX 45.
        val tiltForward: Float =
            if (leanForward) (BASE_FORWARD_TILT - player.deltaMovement.y.toFloat() * TILT_PER_VELOCITY)
                .coerceIn(-TILT_MAX, TILT_MAX) else 0f


        // Set the player context so the model uses this rider's skin.
        RideRenderContext.player = player

        // Every push must be matched by the popPose below, or later renderers inherit this rider's
        // transform.
        matrices.pushPose()

        // Positions are made camera-relative because the pose stack is in world space.
        matrices.translate(x - cameraPos.x, y - cameraPos.y, z - cameraPos.z)
        // Same angle as BODY_TURN without the YAW_OFFSET term; changing one does not change the
        // other.
        matrices.mulPose(Axis.YP.rotationDegrees(-275f - yawDeg))

        // Tilt the body around Z when tilting.
        if (tiltForward != 0f) matrices.mulPose(Axis.ZP.rotationDegrees(tiltForward))

        // Shift the model by its body center offset.
        matrices.translate(BODY_CENTER[0], BODY_CENTER[1], BODY_CENTER[2])


        // Light is sampled at the rider's block, so the model takes the rider's lighting.
        val light = LevelRenderer.getLightColor(world, player.blockPosition())
        val bufferSource = client.renderBuffers().bufferSource()

        // The two nulls mean no override buffer and no override render type; the model's own
        // getRenderType applies.
        renderer.render(
            matrices,
            RideStaffAnimatable,
            bufferSource,
            null,
            null,
            light,
            tickDelta
        )
        // Flushing here draws this rider while RideRenderContext still names them, so each batch
        // uses that rider's skin.
        bufferSource.endBatch()

        matrices.popPose()

        // Clear the context so nothing else reuses the player skin.
        RideRenderContext.player = null
    }

    /** Model scale and X-flip. */
    private const val SCALE = 1.0f
    private const val FLIP = false

    /** Translation applied to the model after rotation and tilt. */
    private val BODY_CENTER = doubleArrayOf(-0.5, -0.51, -0.5)
}
