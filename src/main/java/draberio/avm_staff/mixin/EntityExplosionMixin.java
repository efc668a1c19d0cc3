/*
 * Injects at the head of isImmuneToExplosion on class_1297, so any class_1657 whose method_5667
 * value has an active shield dome in CommandBlockHandler reports explosion immunity; otherwise the
 * original method runs unchanged.
 */
package draberio.avm_staff.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import draberio.avm_staff.internal.staff.handler.CommandBlockHandler;

@Mixin(class_1297.class)
public class EntityExplosionMixin {

    /**
     * With require = 0, the mixin still applies if no isImmuneToExplosion target is found.
     */
    @Inject(method = "isImmuneToExplosion", at = @At("HEAD"), cancellable = true, require = 0)
    private void avm_staff_commandblock$shieldExplosionImmunity(CallbackInfoReturnable<Boolean> callbackInfo) {
        // Casting this to Object first lets the instanceof check compile, because the mixin class
        // itself is unrelated to class_1657.
        Object self = this;
        if (self instanceof class_1657 player) {
            if (CommandBlockHandler.Companion.isShieldDomeActive(player.method_5667())) {
                callbackInfo.setReturnValue(true);
            }
        }
    }
}
