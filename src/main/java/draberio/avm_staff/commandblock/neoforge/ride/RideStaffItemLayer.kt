package draberio.avm_staff.commandblock.neoforge.ride

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import com.mojang.math.Axis
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.world.item.ItemDisplayContext
import net.minecraft.world.phys.Vec3
import org.joml.Vector3f
import software.bernie.geckolib.cache.`object`.GeoBone
import software.bernie.geckolib.renderer.GeoRenderer
import software.bernie.geckolib.renderer.layer.GeoRenderLayer

/**
 * Renders the player's main-hand item into the [BONE] bone (wand in the right hand).
 * It also writes output to [RideGeoRenderer.setStaffTip] — the particle origin,
 * which equals the actually rendered wand tip.
 *
 * =========== HOW TO TUNE ===========
 *  - [OFFSET] + [SCALE] — position and size of the wand.
 *  - [ROT]      — wand rotation (z — tilt, y — yaw, x — pitch).
 *  - [PARTICLE] — reference point on the wand, in the item's local space.
 *                 If the glow drifts off the wand - correct it here.
 */
class RideStaffItemLayer(renderer: GeoRenderer<RideStaffAnimatable>) :
    GeoRenderLayer<RideStaffAnimatable>(renderer) {

    override fun renderForBone(
        poseStack: PoseStack,
        animatable: RideStaffAnimatable,
        bone: GeoBone,
        renderType: RenderType?,
        bufferSource: MultiBufferSource,
        buffer: VertexConsumer?,
        partialTick: Float,
        packedLight: Int,
        packedOverlay: Int
    ) {
        // Runs for every bone; only the right_item bone gets the item.
        if (bone.name != BONE) return

        val mc = Minecraft.getInstance()
        // A player set in RideRenderContext takes priority over the local client player; with
        // neither, nothing is drawn.
        val player = RideRenderContext.player ?: mc.player ?: return

        // Every transform below is undone by popPose, so the bone's pose is left unchanged for the
        // layers that follow.
        poseStack.pushPose()
        poseStack.translate(OFFSET[0].toDouble(), OFFSET[1].toDouble(), OFFSET[2].toDouble())
        poseStack.scale(SCALE, SCALE, SCALE)
        // Translating to PIVOT and back afterwards makes rotations turn about the item's centre,
        // not its origin.
        poseStack.translate(PIVOT[0].toDouble(), PIVOT[1].toDouble(), PIVOT[2].toDouble())
        // Rotations apply Z, then Y, then X about PIVOT; reordering changes the final orientation.
        // Each axis is skipped when its angle is 0.
        if (ROT[2] != 0f) poseStack.mulPose(Axis.ZP.rotationDegrees(ROT[2]))
        if (ROT[1] != 0f) poseStack.mulPose(Axis.YP.rotationDegrees(ROT[1]))
        if (ROT[0] != 0f) poseStack.mulPose(Axis.XP.rotationDegrees(ROT[0]))
        poseStack.translate(-PIVOT[0].toDouble(), -PIVOT[1].toDouble(), -PIVOT[2].toDouble())

        // The pose matrix here is camera-relative, so adding lastCameraPos yields world
        // coordinates; with no camera position yet, the tip is not updated this frame.
        RideGeoRenderer.lastCameraPos?.let { cam ->
            val v = Vector3f(PARTICLE[0], PARTICLE[1], PARTICLE[2])
            // PARTICLE goes through the same offset, scale and rotation as the item, so the tip
            // follows any tuning of OFFSET, SCALE, ROT or PIVOT.
            poseStack.last().pose().transformPosition(v)
            val tip = Vec3(v.x + cam.x, v.y + cam.y, v.z + cam.z)
            RideGeoRenderer.staffTipWorld = tip
            RideGeoRenderer.setStaffTip(player.uuid, tip)
        }

        mc.itemRenderer.renderStatic(
            player.mainHandItem, ItemDisplayContext.NONE,
            packedLight, packedOverlay, poseStack, bufferSource, player.level(), 0
        )
        poseStack.popPose()
    }

    companion object {
        // Bone to which we attach the item.
        private const val BONE = "right_item"

        // ===== ITEM POSITION ON THE BONE =====
        val OFFSET = floatArrayOf(-1.0f, 0.0f, -1.4f)

        // ===== WAND ROTATION (degrees) =====
        val ROT = floatArrayOf(-1170.0f, 0.0f, -530.0f)

        const val SCALE = 0.7f

        // ===== PARTICLE REF POINT ON THE WAND =====
        // Point in the item's local space that is transformed to world space as the
        // staff tip. If the glow drifts off the wand - change it here (and/or
        // OFFSET/SCALE/ROT above).
        val PARTICLE = floatArrayOf(0.0f, 1.3f, 0.0f)

        // Rotation pivot.
        val PIVOT = floatArrayOf(0.5f, 0.5f, 0.5f)
    }
}
