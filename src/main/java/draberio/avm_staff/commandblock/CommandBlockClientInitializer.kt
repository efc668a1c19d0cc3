/*
 * Sets up the client side at startup. It loads three local stores and passes a
 * CommandBlockStaffItemRenderer to RegistryOverride.put for the staff renderer registry. It then
 * hooks HUD drawing, per-tick updates and raw mouse input into Architectury client events, and
 * each listener hands its work straight to a handler or HUD object.
 */
package draberio.avm_staff.commandblock

import dev.architectury.event.EventResult
import dev.architectury.event.events.client.ClientGuiEvent
import dev.architectury.event.events.client.ClientRawInputEvent
import dev.architectury.event.events.client.ClientTickEvent

import net.minecraft.class_1802
import net.minecraft.class_2246
import net.minecraft.class_7923

import opekope2.avm_staff.api.item.renderer.StaffItemRenderer

import draberio.avm_staff.commandblock.client.CommandBlockStaffItemRenderer
import draberio.avm_staff.internal.command.CommandFavoritesStore
import draberio.avm_staff.internal.command.CustomCommandStore
import draberio.avm_staff.internal.command.CustomProjectileStore
import draberio.avm_staff.internal.event_handler.CommandBlockKeyBindingHandler
import draberio.avm_staff.internal.event_handler.CommandBlockMouseHandler
import draberio.avm_staff.internal.event_handler.HudRenderer
import draberio.avm_staff.internal.event_handler.RideHandler

object CommandBlockClientInitializer {
    fun initialize() {
        // The stores load before any HUD, tick or input listener is registered, so none of those
        // listeners can run before the stores hold their data.
        CustomProjectileStore.load()
        CommandFavoritesStore.load()
        CustomCommandStore.load()

        // The registry key is the id of class_1802.field_8866 looked up in class_7923.field_41178,
        // the same key CommandBlockInitializer uses for the staff handler.
        RegistryOverride.put(StaffItemRenderer.REGISTRY, class_7923.field_41178.method_10221(class_1802.field_8866), CommandBlockStaffItemRenderer(class_2246.field_10525))

        // Referenced so the object's initializer runs
        HudRenderer
        ClientGuiEvent.RENDER_HUD.register { context, _ -> QuickCommandHud.render(context) }
        ClientGuiEvent.RENDER_HUD.register { context, _ -> QuickProjectileHud.render(context) }
        ClientGuiEvent.RENDER_HUD.register { context, _ -> QuickBlockHud.render(context) }
        ClientGuiEvent.RENDER_HUD.register { context, _ -> ControlProjectileHud.render(context) }
        ClientGuiEvent.RENDER_HUD.register { context, _ -> StructurePreviewClient.renderHud(context) }
        ClientGuiEvent.RENDER_HUD.register { context, _ -> ShaperHudHint.render(context) }

        ClientTickEvent.CLIENT_POST.register(CommandBlockKeyBindingHandler)
        ClientTickEvent.CLIENT_POST.register { _ -> StructurePreviewClient.tick() }
        ClientTickEvent.CLIENT_POST.register { _ -> StaffTipTracker.tickSync() }
        // On any tick where client.field_1724 is null, the ride movement step is skipped.
        ClientTickEvent.CLIENT_POST.register { client -> client.field_1724?.let { RideHandler.applyRideMovement(it) } }

        // A consumed mouse event skips the game's own handling.
        ClientRawInputEvent.MOUSE_SCROLLED.register { _, _, amountY ->
            if (CommandBlockMouseHandler.handleScroll(amountY)) EventResult.interruptFalse() else EventResult.pass()
        }
        // Returns interruptFalse only when handleButton reports the click as used; every other
        // click passes on unchanged.
        ClientRawInputEvent.MOUSE_CLICKED_PRE.register { _, button, action, _ ->
            if (CommandBlockMouseHandler.handleButton(button, action)) EventResult.interruptFalse() else EventResult.pass()
        }
    }
}
