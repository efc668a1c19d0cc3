/*
 * Runs CommandBlockHandler's per-world updates once per server world tick, after the world's own
 * tick logic.
 */
package draberio.avm_staff.mixin;

import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import draberio.avm_staff.internal.staff.handler.CommandBlockHandler;

/**
 * Mixin to process command block tasks every tick.
 */
@Mixin(class_3218.class)
public class ServerWorldMixin {

    @Inject(method = "tick", at = @At("TAIL"))
    private void onWorldTick(CallbackInfo ci) {
        // The double cast is needed because the mixin class is not declared as a subtype of the
        // target, though at runtime this is the world.
        class_3218 world = (class_3218) (Object) this;
        // The five updates run in this fixed order every tick, and each is given the world being
        // ticked.
        CommandBlockHandler.Companion.tickElectrifiedEntities(world);
        CommandBlockHandler.Companion.tickShieldDomes(world);
        CommandBlockHandler.Companion.tickPlacementSystems(world);
        CommandBlockHandler.Companion.tickToggleBeams(world);
        CommandBlockHandler.Companion.tickControlledProjectiles(world);
    }
}
