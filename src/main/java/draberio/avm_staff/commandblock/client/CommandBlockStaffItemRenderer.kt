package draberio.avm_staff.commandblock.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1091
import net.minecraft.class_1799
import net.minecraft.class_2248
import net.minecraft.class_2680
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_765
import net.minecraft.class_773
import net.minecraft.class_7833
import net.minecraft.class_809
import net.minecraft.class_811
import opekope2.avm_staff.api.IStaffModClientPlatform
import opekope2.avm_staff.api.item.renderer.StaffItemRenderer
import org.joml.Quaternionf
import org.joml.Vector3f
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.StaffRenderContext
import draberio.avm_staff.commandblock.StaffTipTracker

/**
 * Renders the staff's inner block model at the staff's tip and records where the tip is
 * in first- and third-person views. The model is drawn through the item renderer using
 * [blockItem] with a light level no lower than the block's own luminance.
 */
@Environment(EnvType.CLIENT)
class CommandBlockStaffItemRenderer(blockState: class_2680) : StaffItemRenderer() {
    private val modelId: class_1091 = class_773.method_3340(blockState)
    private val blockItem: class_1799 = blockState.method_26204().method_8389().method_7854()

    private val luminance: Int = blockState.method_26213()

    /**
     * Uses the block's default state.
     */
    constructor(block: class_2248) : this(block.method_9564())

    @Suppress("UNUSED_PARAMETER")
    override fun renderItemInStaff(
        staffStack: class_1799,
        itemTransform: class_809,
        mode: class_811,
        matrices: class_4587,
        vertexConsumers: class_4597,
        light: Int,
        overlay: Int,
    ) {
        val mc = class_310.method_1551()
        // First-person: capture the tip camera-relative and in world space.
        if (mode == class_811.field_4322 || mode == class_811.field_4321) {
            // The point 0.35 units up the model's local Y axis, taken through the current pose
            // matrix, so it is camera-relative here.
            val tip = Vector3f(0f, 0.35f, 0f).mulPosition(matrices.method_23760().method_23761())
            StaffTipTracker.captureView(tip)
            val camera = mc.field_1773.method_19418()
            // The camera-relative tip is turned by the camera rotation and added to the camera
            // position to get a world position.
            val offset = Vector3f(tip).rotate(Quaternionf(camera.method_23767()))
            val worldTip = camera.method_19326().method_1031(offset.x.toDouble(), offset.y.toDouble(), offset.z.toDouble())
            StaffTipTracker.capture(worldTip)
        }
        // Third-person: remember where this holder's tip is, offset from the camera position.
        if (mode == class_811.field_4320 || mode == class_811.field_4323) {
            val holder = StaffRenderContext.entity
            // Third-person tips are only recorded when a holder entity is known.
            if (holder != null) {
                val tip = Vector3f(0f, 0.35f, 0f).mulPosition(matrices.method_23760().method_23761())
                val camera = mc.field_1773.method_19418()
                // The tip is keyed by the holder's UUID, so several holders seen at once each keep
                // their own tip.
                StaffTipTracker.captureThird(holder.method_5667(), camera.method_19326().method_1031(tip.x.toDouble(), tip.y.toDouble(), tip.z.toDouble()))
            }
        }
        // Pushed before the item transform and rotation so that neither leaks into whatever
        // renders after the staff.
        matrices.method_22903()
        try {
            itemTransform.method_3503(class_811.field_4319).method_23075(false, matrices)
            // Rotate the block model by 180 degrees.
            matrices.method_22907(class_7833.field_40716.rotationDegrees(180f))
            // Either the standalone back-cube model or the block's own model, depending on config.
            val model = if (CommandBlockConfig.allFacesBack) {
                IStaffModClientPlatform.Instance.getStandaloneModel(BACK_CUBE_MODEL)
            } else {
                mc.method_1554().method_4742(modelId)
            }
            mc.method_1480().method_23179(
                blockItem, class_811.field_4315, false, matrices,
                vertexConsumers, packLight(light, luminance), overlay, model,
            )
        } finally {
            // Runs even when rendering throws, so the matrix stack is always popped back to the
            // depth it had before the push.
            matrices.method_22909()
        }
    }

    // Keeps the sky light and raises the block light to at least the block's luminance.
    private fun packLight(light: Int, luminance: Int): Int {
        val blockLight = class_765.method_24186(light)
        val skyLight = class_765.method_24187(light)
        // Only the low 16 bits of the luminance are compared. For example, block light 3 with
        // luminance 15 gives 15, while sky light is kept unchanged.
        return class_765.method_23687(maxOf(blockLight, luminance and 0xFFFF), skyLight)
    }

    companion object {
        val BACK_CUBE_MODEL: class_2960 = class_2960.method_60655("avm_staff", "item/cb_back_cube")
    }
}
