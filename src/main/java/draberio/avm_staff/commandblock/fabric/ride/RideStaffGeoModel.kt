/*
 * Supplies the geckolib model, animation and texture for the riding figure and adjusts its pose
 * each frame. The skin and head pose come from RideRenderContext.player, then the local player,
 * and the default skin is used when neither exists. After the base animation runs, the head turns
 * by the player's head yaw relative to body yaw and by pitch. Arms and legs then swing in opposite
 * pairs, timed by RideGeoState.tick.
 */
package draberio.avm_staff.commandblock.fabric.ride

import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3532

import software.bernie.geckolib.animation.AnimationState
import software.bernie.geckolib.model.GeoModel

object RideStaffGeoModel : GeoModel<RideStaffAnimatable>() {
    private val MODEL = class_2960.method_60655("avm_staff", "geo/command_block_staff_ride.geo.json")
    private val ANIMATION = class_2960.method_60655("avm_staff", "animations/command_block_staff_ride.animation.json")
    private val FALLBACK_SKIN = class_2960.method_60656("textures/entity/player/wide/steve.png")

    private const val IDLE_SPEED = 0.12f
    private const val IDLE_AMP = 0.06f

    override fun getModelResource(animatable: RideStaffAnimatable): class_2960 = MODEL

    override fun getAnimationResource(animatable: RideStaffAnimatable): class_2960 = ANIMATION

    override fun getTextureResource(animatable: RideStaffAnimatable): class_2960 {
        val player = RideRenderContext.player ?: class_310.method_1551().field_1724 ?: return FALLBACK_SKIN
        return player.method_52814().comp_1626()
    }

    /**
     * Entity-translucent render type with the player's skin texture.
     */
    override fun getRenderType(animatable: RideStaffAnimatable, texture: class_2960): class_1921 =
        class_1921.method_23580(texture)

    override fun setCustomAnimations(
        animatable: RideStaffAnimatable,
        instanceId: Long,
        state: AnimationState<RideStaffAnimatable>
    ) {
        super.setCustomAnimations(animatable, instanceId, state)
        // With no player available, the head and limb adjustments are skipped and only the base
        // animation applies.
        val player = RideRenderContext.player ?: class_310.method_1551().field_1724 ?: return

        getBone("head").ifPresent { head ->
            val pt = state.partialTick
            val bodyYaw = class_3532.method_16439(pt, player.field_6220, player.field_6283)
            val headYaw = class_3532.method_16439(pt, player.field_6259, player.field_6241)
            val pitch = class_3532.method_16439(pt, player.field_6004, player.method_36455())
            // The difference is wrapped into -180 to 180, so head 170 with body -170 gives -20
            // rather than 340.
            var relYaw = class_3532.method_15393(headYaw - bodyYaw)
            head.rotY = Math.toRadians(relYaw.toDouble()).toFloat()
            head.rotX = Math.toRadians(pitch.toDouble()).toFloat()
        }

        // With IDLE_SPEED 0.12, one full swing takes about 52 ticks (2π / 0.12); the amplitude is
        // 0.06 rad on the arms and 0.036 on the legs.
        val t = (RideGeoState.tick + state.partialTick) * IDLE_SPEED
        val wob = class_3532.method_15374(t) * IDLE_AMP
        // Opposite signs make each arm and leg pair swing against each other, and the offset adds
        // to the rotation the animation has already set.
        getBone("right_arm").ifPresent { it.rotX += wob }
        getBone("left_arm").ifPresent { it.rotX -= wob }
        getBone("right_leg").ifPresent { it.rotX += wob * 0.6f }
        getBone("left_leg").ifPresent { it.rotX -= wob * 0.6f }
    }
}
