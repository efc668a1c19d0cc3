package draberio.avm_staff.mixin;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import draberio.avm_staff.internal.event_handler.CommandBlockUseHoldHandler;

/**
 * Keeps the staff in use after the use key is released while one of its use loops is alive, and
 * skips entity interaction while the staff is in hand.
 */
@Mixin(class_636.class)
public class ClientPlayerInteractionManagerMixin {

    /**
     * Cancelling at HEAD skips the whole vanilla release, including the packet that tells the
     * server use has stopped.
     */
    @Inject(method = "stopUsingItem", at = @At("HEAD"), cancellable = true)
    private void avm_staff_commandblock$keepUsing(class_1657 player, CallbackInfo ci) {
        if (CommandBlockUseHoldHandler.INSTANCE.shouldKeepUsing(player)) {
            ci.cancel();
        }
    }

    /** PASS lets the game fall through to the item's own use. */
    @Inject(method = "interactEntity", at = @At("HEAD"), cancellable = true)
    private void avm_staff_commandblock$blockEntityInteraction(
            class_1657 player,
            class_1297 entity,
            class_1268 hand,
            CallbackInfoReturnable<class_1269> cir) {
        if (CommandBlockUseHoldHandler.INSTANCE.shouldBlockEntityInteraction(player)) {
            // Returning before vanilla runs also means no interact packet is sent for this entity.
            cir.setReturnValue(class_1269.field_5811);
        }
    }
}
