/*
 * Sets up the client side: shared client init, wiping per-connection client state, pushing local
 * settings on join and driving ride logic each tick. It also registers the BEAM_DOT particle
 * factory and an extra model, adds a preview overlay on one config screen, and draws every world
 * overlay renderer after the translucent pass. The particle factory relies on
 * ModParticles.BEAM_DOT already being assigned by CommandBlockMod.onInitialize. Each frame, every
 * renderer gets the same matrices, camera position and tick value.
 */
package draberio.avm_staff.commandblock.fabric

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.minecraft.class_2960
import draberio.avm_staff.commandblock.BeamLineRenderer
import draberio.avm_staff.commandblock.ClientBeamState
import draberio.avm_staff.commandblock.ClientCustomCommandList
import draberio.avm_staff.commandblock.ClientElectrifiedState
import draberio.avm_staff.commandblock.ClientRideState
import draberio.avm_staff.commandblock.ClientShieldSocial
import draberio.avm_staff.commandblock.ClientShieldState
import draberio.avm_staff.commandblock.ClientSurfaceState
import draberio.avm_staff.commandblock.CommandBlockClientInitializer
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.ElectrifiedOutlineRenderer
import draberio.avm_staff.commandblock.PlacementBeamRenderer
import draberio.avm_staff.commandblock.ShieldDomeRenderer
import draberio.avm_staff.commandblock.StructurePreviewRenderer
import draberio.avm_staff.commandblock.SurfaceMoveRenderer
import draberio.avm_staff.commandblock.client.BeamDotParticle
import draberio.avm_staff.commandblock.fabric.ride.RideBridge
import draberio.avm_staff.content.ModParticles
import draberio.avm_staff.internal.command.CustomCommandStore
import draberio.avm_staff.internal.networking.c2s.play.SyncShieldVisualsC2SPacket

object CommandBlockModClient : ClientModInitializer {
    override fun onInitializeClient() {
        CommandBlockClientInitializer.initialize()

        // Clears every client state holder on disconnect so nothing from one server carries into
        // the next connection.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            ClientShieldState.clear()
            ClientBeamState.clear()
            ClientRideState.clear()
            ClientShieldSocial.clear()
            ClientSurfaceState.clear()
            ClientElectrifiedState.clear()
            ClientCustomCommandList.clear()
        }

        // Sends this client's local shieldColor and shieldWobble from CommandBlockConfig to the
        // server as soon as the connection joins.
        ClientPlayConnectionEvents.JOIN.register { _, _, _ ->
            SyncShieldVisualsC2SPacket(
                CommandBlockConfig.shieldColor,
                CommandBlockConfig.shieldWobble,
            ).sendToServer()
            // runCatching swallows any exception from the custom command sync and discards the
            // result, so a failure there does not stop the join handler.
            runCatching {
                CustomCommandStore.syncToServer()
            }
        }

        ClientTickEvents.END_CLIENT_TICK.register { client ->
            RideBridge.clientTick(client)
        }

        // Depends on ModParticles.BEAM_DOT being set already; the factory builds a
        // BeamDotParticle.Factory from the provided sprites.
        ParticleFactoryRegistry.getInstance().register(
            ModParticles.BEAM_DOT
        ) { sprites -> BeamDotParticle.Factory(sprites) }

        // Asks model loading to include avm_staff:item/cb_back_cube alongside the normal models.
        ModelLoadingPlugin.register { ctx ->
            ctx.addModels(class_2960.method_60655("avm_staff", "item/cb_back_cube"))
        }

        ScreenEvents.AFTER_INIT.register { _, screen, _, _ ->
            val title = screen.method_25440()?.string
            // The screen is matched only by its exact title text, so changing or translating that
            // title stops the preview from attaching.
            if (title == "Command Block Staff") {
                // The after-render hook is registered on that screen instance at init, so the
                // preview is drawn after each render of that screen.
                ScreenEvents.afterRender(screen).register { _, drawContext, _, _, _ ->
                    ClothConfigPreview.render(screen, drawContext)
                }
            }
        }

        WorldRenderEvents.AFTER_TRANSLUCENT.register { context ->
            val matrices = context.matrixStack() ?: return@register
            // The renderers are called in a fixed order, each with the camera position and
            // method_60637(false) from this frame.
            ShieldDomeRenderer.render(
                matrices, context.camera().method_19326(), context.tickCounter().method_60637(false)
            )
            StructurePreviewRenderer.render(
                matrices, context.camera().method_19326(), context.tickCounter().method_60637(false)
            )
            BeamLineRenderer.render(
                matrices, context.camera().method_19326(), context.tickCounter().method_60637(false)
            )
            SurfaceMoveRenderer.render(
                matrices, context.camera().method_19326(), context.tickCounter().method_60637(false)
            )
            PlacementBeamRenderer.render(
                matrices, context.camera().method_19326(), context.tickCounter().method_60637(false)
            )
            ElectrifiedOutlineRenderer.render(
                matrices, context.camera().method_19326(), context.tickCounter().method_60637(false)
            )
            RideBridge.render(
                matrices, context.camera().method_19326(), context.tickCounter().method_60637(false)
            )
        }
    }
}
