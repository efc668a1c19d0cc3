/*
 * Intercepts server-side block breaking when CommandBlockHandler reports the target position as
 * electrified. The attempt is sent to that handler and reported as failed.
 */
package draberio.avm_staff.mixin;

import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_3225;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import draberio.avm_staff.internal.staff.handler.CommandBlockHandler;

/**
 * Prevents breaking electrified blocks.
 * The hit is passed on to the handler for the breaking player.
 */
@Mixin(class_3225.class)
public class PlayerInteractionManagerMixin {

    @Shadow
    public class_3222 field_14008;

    @Inject(method = "tryBreakBlock", at = @At("HEAD"), cancellable = true)
    private void onTryBreakBlock(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        if (CommandBlockHandler.Companion.isBlockElectrified(pos)) {
            CommandBlockHandler.Companion.onElectrifiedBlockHit(this.field_14008, pos);
            // Setting a return value cancels tryBreakBlock before its body runs, so false reaches
            // the caller and the block stays.
            cir.setReturnValue(false);
        }
    }
}
