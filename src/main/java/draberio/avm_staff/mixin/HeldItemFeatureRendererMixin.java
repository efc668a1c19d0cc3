/*
 * Hooks the held-item renderer's renderItem so that a staff flagged by RideStaffRenderHandler is
 * not drawn. Otherwise it publishes the entity being rendered in the static
 * StaffRenderContext.entity for the length of the call. The HEAD hook sets the field and the
 * RETURN hook clears it, so code reached during item rendering can tell which entity holds the
 * item.
 */
package draberio.avm_staff.mixin;

import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;
import net.minecraft.class_989;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import draberio.avm_staff.commandblock.StaffRenderContext;
import draberio.avm_staff.internal.event_handler.RideStaffRenderHandler;

@Mixin(class_989.class)
public class HeldItemFeatureRendererMixin {

    /**
     * With require = 0, the game still starts if no renderItem target matches, and the hook is
     * then simply absent.
     */
    @Inject(method = "renderItem", at = @At("HEAD"), cancellable = true, require = 0)
    private void avm_staff_commandblock$hideRideStaff(
            class_1309 entity,
            class_1799 stack,
            class_811 renderMode,
            class_1306 arm,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            CallbackInfo ci) {

        if (RideStaffRenderHandler.INSTANCE.shouldHideHeldStaff(entity, stack)) {
            // Cancelling skips the whole item render, and the context field is never set on this
            // path.
            ci.cancel();
            return;
        }

        StaffRenderContext.entity = entity;
    }

    @Inject(method = "renderItem", at = @At("RETURN"), require = 0)
    private void avm_staff_commandblock$clearRenderContext(
            class_1309 entity,
            class_1799 stack,
            class_811 renderMode,
            class_1306 arm,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            CallbackInfo ci) {
        // Resetting to null keeps a later item render from seeing a stale holder.
        StaffRenderContext.entity = null;
    }
}
