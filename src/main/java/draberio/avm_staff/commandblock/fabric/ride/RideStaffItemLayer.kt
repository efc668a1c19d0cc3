package draberio.avm_staff.commandblock.fabric.ride

import net.minecraft.class_1921
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_7833
import net.minecraft.class_811

import org.joml.Vector3f

import software.bernie.geckolib.cache.`object`.GeoBone
import software.bernie.geckolib.renderer.GeoRenderer
import software.bernie.geckolib.renderer.layer.GeoRenderLayer

/**
 * Draws the rider's main-hand item on the right_item bone and records where its tip ends up
 * (the ride particles start there). OFFSET, SCALE, ROT and PIVOT place the item; PARTICLE is the
 * tip in the item's own space.
 */
class RideStaffItemLayer(renderer: GeoRenderer<RideStaffAnimatable>) : GeoRenderLayer<RideStaffAnimatable>(renderer) {

    override fun renderForBone(
        poseStack: class_4587,
        animatable: RideStaffAnimatable,
        bone: GeoBone,
        renderType: class_1921?,
        bufferSource: class_4597,
        buffer: class_4588?,
        partialTick: Float,
        packedLight: Int,
        packedOverlay: Int
    ) {
        if (bone.name != BONE) return
        val mc = class_310.method_1551()
        val player = RideRenderContext.player ?: mc.field_1724 ?: return

        poseStack.method_22903()
        poseStack.method_22904(OFFSET[0].toDouble(), OFFSET[1].toDouble(), OFFSET[2].toDouble())
        poseStack.method_22905(SCALE, SCALE, SCALE)
        // Rotations turn about PIVOT, in the order Z, Y, X.
        poseStack.method_22904(PIVOT[0].toDouble(), PIVOT[1].toDouble(), PIVOT[2].toDouble())
        if (ROT[2] != 0f) poseStack.method_22907(class_7833.field_40718.rotationDegrees(ROT[2]))
        if (ROT[1] != 0f) poseStack.method_22907(class_7833.field_40716.rotationDegrees(ROT[1]))
        if (ROT[0] != 0f) poseStack.method_22907(class_7833.field_40714.rotationDegrees(ROT[0]))
        poseStack.method_22904(-PIVOT[0].toDouble(), -PIVOT[1].toDouble(), -PIVOT[2].toDouble())

        // The pose is camera-relative; adding the frame's camera position gives the world tip.
        RideGeoRenderer.lastCameraPos?.let { cam ->
            val v = Vector3f(PARTICLE[0], PARTICLE[1], PARTICLE[2])
            poseStack.method_23760().method_23761().transformPosition(v)
            val tip = class_243(v.x + cam.field_1352, v.y + cam.field_1351, v.z + cam.field_1350)
            RideGeoRenderer.staffTipWorld = tip
            RideGeoRenderer.setStaffTip(player.method_5667(), tip)
        }

        mc.method_1480().method_23177(
            player, player.method_6047(), class_811.field_4315, false,
            poseStack, bufferSource, player.method_37908(), packedLight, packedOverlay, 0
        )
        poseStack.method_22909()
    }

    companion object {
        private const val BONE = "right_item"

        val OFFSET = floatArrayOf(-1.0f, 0.0f, -1.4f)
        val ROT = floatArrayOf(-1170.0f, 0.0f, -530.0f)
        const val SCALE = 0.7f
        val PARTICLE = floatArrayOf(0.0f, 1.3f, 0.0f)
        val PIVOT = floatArrayOf(0.5f, 0.5f, 0.5f)
    }
}
