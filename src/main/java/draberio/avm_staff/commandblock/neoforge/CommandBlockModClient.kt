/*
 * Wires the command block staff features into the NeoForge client. init attaches handlers to two
 * buses: mod-bus handlers for setup, particle providers and extra models, and game-bus handlers
 * for ticks, login, logout and world rendering. On login the client sends its shield look and
 * stored custom commands to the server. On logout it empties seven client state holders, so
 * nothing from one session carries into the next. Each frame, after translucent blocks, six
 * renderers and then the ride bridge draw with the same pose stack, camera position and partial
 * tick.
 */
package draberio.avm_staff.commandblock.neoforge

import net.minecraft.client.resources.model.ModelResourceLocation
import net.minecraft.resources.ResourceLocation
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent
import net.neoforged.neoforge.client.event.ClientTickEvent
import net.neoforged.neoforge.client.event.ModelEvent
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent
import net.neoforged.neoforge.client.event.RenderLevelStageEvent
import net.neoforged.neoforge.client.gui.IConfigScreenFactory
import net.neoforged.neoforge.common.NeoForge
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
import draberio.avm_staff.commandblock.neoforge.ride.RideBridge
import draberio.avm_staff.content.ModParticles
import draberio.avm_staff.internal.command.CustomCommandStore
import draberio.avm_staff.internal.networking.c2s.play.SyncShieldVisualsC2SPacket
import draberio.avm_staff.internal.screen.CommandBlockSettingsScreen
import thedarkcolour.kotlinforforge.neoforge.KotlinModLoadingContext

object CommandBlockModClient {

    /**
     * Listeners added here only receive events posted after this call, so it has to run before
     * client setup and particle or model registration happen.
     */
    fun init() {
        CommandBlockClientInitializer.initialize()
        // kEventBus is this mod's own bus, which carries lifecycle and registration events. The
        // game-wide NeoForge.EVENT_BUS below carries the per-tick, network and render events.
        KotlinModLoadingContext.get().kEventBus.addListener(::onClientSetup)
        KotlinModLoadingContext.get().kEventBus.addListener(::onRegisterParticleProviders)
        KotlinModLoadingContext.get().kEventBus.addListener(::onRegisterAdditionalModels)
        NeoForge.EVENT_BUS.addListener(::onClientTick)
        NeoForge.EVENT_BUS.addListener(::onLoggingIn)
        NeoForge.EVENT_BUS.addListener(::onLoggingOut)
        NeoForge.EVENT_BUS.addListener(::onRenderLevelStage)
    }

    /**
     * If no mod container has that id, ifPresent skips the call and no config screen is
     * registered.
     */
    private fun onClientSetup(event: FMLClientSetupEvent) {
        // Register the settings screen as this mod's config screen.
        net.neoforged.fml.ModList.get()
            .getModContainerById("avm_staff_commandblock")
            .ifPresent { c ->
                c.registerExtensionPoint(
                    IConfigScreenFactory::class.java,
                    IConfigScreenFactory { _, parent -> CommandBlockSettingsScreen(parent) },
                )
            }
    }

    private fun onRegisterParticleProviders(event: RegisterParticleProvidersEvent) {
        // Bind the beam dot particle type before registering its sprite-set provider.
        CommandBlockMod.bindBeamDot()
        event.registerSpriteSet(ModParticles.BEAM_DOT) { sprites -> BeamDotParticle.Factory(sprites) }
    }

    // Register the staff's back cube model as an additional standalone model.
    private fun onRegisterAdditionalModels(event: ModelEvent.RegisterAdditional) {
        // A standalone location is loaded and baked without being tied to any item or block state,
        // so renderers can fetch it from the model manager by this same location.
        event.register(
            ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("avm_staff", "item/cb_back_cube")),
        )
    }

    private fun onLoggingOut(event: ClientPlayerNetworkEvent.LoggingOut) {
        // Drop all per-session client state.
        ClientShieldState.clear()
        ClientBeamState.clear()
        ClientRideState.clear()
        ClientShieldSocial.clear()
        ClientSurfaceState.clear()
        ClientElectrifiedState.clear()
        ClientCustomCommandList.clear()
    }

    /**
     * Config values are read once, at login, so later config edits are not sent by this handler.
     */
    private fun onLoggingIn(event: ClientPlayerNetworkEvent.LoggingIn) {
        // Send this client's shield visuals to the server.
        SyncShieldVisualsC2SPacket(CommandBlockConfig.shieldColor, CommandBlockConfig.shieldWobble).sendToServer()
        // Sync stored custom commands; failures are ignored.
        runCatching { CustomCommandStore.syncToServer() }
    }

    /**
     * Runs once per client tick, after the tick has been processed. RideBridge passes the call on
     * only when GeckoLib is loaded.
     */
    private fun onClientTick(event: ClientTickEvent.Post) {
        RideBridge.clientTick(net.minecraft.client.Minecraft.getInstance())
    }

    private fun onRenderLevelStage(event: RenderLevelStageEvent) {
        // Only render after translucent blocks.
        if (event.stage != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return

        val matrices = event.poseStack
        val cam = event.camera.position
        // This is the fraction of the current tick that has elapsed, which lets renderers
        // interpolate between tick positions.
        val tickDelta = net.minecraft.client.Minecraft.getInstance().timer.getGameTimeDeltaPartialTick(false)

        // Every renderer is called on every frame with identical arguments, and no state check
        // happens here, so each one decides for itself whether it has anything to draw.
        ShieldDomeRenderer.render(matrices, cam, tickDelta)
        StructurePreviewRenderer.render(matrices, cam, tickDelta)
        BeamLineRenderer.render(matrices, cam, tickDelta)
        SurfaceMoveRenderer.render(matrices, cam, tickDelta)
        PlacementBeamRenderer.render(matrices, cam, tickDelta)
        ElectrifiedOutlineRenderer.render(matrices, cam, tickDelta)

        // Ride visuals go last and are skipped entirely when GeckoLib is absent, because
        // RideBridge never touches RideGeoHooks then.
        RideBridge.render(matrices, cam, tickDelta)
    }
}
