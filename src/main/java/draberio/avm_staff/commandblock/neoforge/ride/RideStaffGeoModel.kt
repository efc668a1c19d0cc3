package draberio.avm_staff.commandblock.neoforge.ride

import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.RenderType
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import software.bernie.geckolib.animation.AnimationState
import software.bernie.geckolib.model.GeoModel

/**
 * GeckoLib model for the command block staff ride: geometry, animation file,
 * and the rider's skin as texture.
 */
object RideStaffGeoModel : GeoModel<RideStaffAnimatable>() {

    private val MODEL =
        ResourceLocation.fromNamespaceAndPath("avm_staff", "geo/command_block_staff_ride.geo.json")

    private val ANIMATION =
        ResourceLocation.fromNamespaceAndPath(
            "avm_staff",
            "animations/command_block_staff_ride.animation.json"
        )

    /** Fallback skin used when no player is present. */
    private val FALLBACK_SKIN: ResourceLocation =
        ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png")

    override fun getModelResource(animatable: RideStaffAnimatable): ResourceLocation = MODEL

    override fun getAnimationResource(animatable: RideStaffAnimatable): ResourceLocation = ANIMATION

    /**
     * Skin lookup order: context rider, then local player, then the fallback skin.
     */
    override fun getTextureResource(animatable: RideStaffAnimatable): ResourceLocation {
        val player = RideRenderContext.player
            ?: Minecraft.getInstance().player
            ?: return FALLBACK_SKIN
        return player.skin.texture()
    }

    /**
     * A translucent render type keeps the skin's transparent overlay pixels see-through.
     */
    override fun getRenderType(animatable: RideStaffAnimatable, texture: ResourceLocation): RenderType =
        RenderType.entityTranslucent(texture)

    /** Idle sway speed (per tick) and amplitude (radians). */
    private const val IDLE_SPEED = 0.12f
    private const val IDLE_AMP = 0.06f

    /**
     * The head bone follows the player's view relative to the body (degrees -> radians),
     * and the arms and legs sway slightly.
     */
    override fun setCustomAnimations(
        animatable: RideStaffAnimatable,
        instanceId: Long,
        animationState: AnimationState<RideStaffAnimatable>
    ) {
        // Base animations run first; the head and sway below are applied on top of the keyframed
        // pose.
        super.setCustomAnimations(animatable, instanceId, animationState)
        // Without any player there is no view to follow, so the bones keep their keyframed pose.
        val player = RideRenderContext.player ?: Minecraft.getInstance().player ?: return

        // The head turns within the fixed body.
        getBone("head").ifPresent { head ->
            val partial = animationState.partialTick
            // degrees
            val bodyYaw = Mth.lerp(partial, player.yBodyRotO, player.yBodyRot)
            // degrees
            val headYaw = Mth.lerp(partial, player.yHeadRotO, player.yHeadRot)
            val pitch = Mth.lerp(partial, player.xRotO, player.xRot)
            // bone rotY is the head yaw relative to the body.
            val relYaw = Mth.wrapDegrees(headYaw - bodyYaw)
            // GeckoLib bone rotations are in radians, hence the conversion from degrees.
            head.setRotY(Math.toRadians(relYaw.toDouble()).toFloat())
            // bone rotX is the pitch
            head.setRotX(Math.toRadians(pitch.toDouble()).toFloat())
        }

        // Idle sway of arms and legs.
        val t = (RideGeoState.tick + animationState.partialTick) * IDLE_SPEED
        // Sway period is about 2*pi/0.12, roughly 52 ticks, with peak 0.06 rad near 3.4 degrees.
        val s = Mth.sin(t) * IDLE_AMP
        // Offsets add to the current rotation, and arms move opposite each other for a swing.
        getBone("right_arm").ifPresent { it.setRotX(it.rotX + s) }
        getBone("left_arm").ifPresent { it.setRotX(it.rotX - s) }
        // Legs sway at 0.6 times the arm amplitude.
        getBone("right_leg").ifPresent { it.setRotX(it.rotX + s * 0.6f) }
        getBone("left_leg").ifPresent { it.setRotX(it.rotX - s * 0.6f) }
    }

}
