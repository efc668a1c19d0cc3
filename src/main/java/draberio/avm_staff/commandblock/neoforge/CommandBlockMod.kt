/*
 * Connects the staff feature code to NeoForge: it registers the beam particle, forwards game
 * events to shared handler functions, and adds the `/commandstaff` command tree. Everything is
 * wired in the object's init block, which runs once when the mod is constructed. Registration goes
 * to the mod event bus, and the setup step then copies the registered particle into the shared
 * ModParticles slot. Game events go to NeoForge.EVENT_BUS. Each listener converts the event to a
 * server player or server level, drops any other case, and calls one or more handlers. The
 * settings command sends a snapshot of CommandBlockConfig to the client.
 */
package draberio.avm_staff.commandblock.neoforge

import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.commands.arguments.EntityArgument
import net.minecraft.core.particles.ParticleType
import net.minecraft.core.particles.SimpleParticleType
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.tags.DamageTypeTags
import net.neoforged.api.distmarker.Dist
import net.neoforged.fml.common.Mod
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent
import net.neoforged.fml.loading.FMLEnvironment
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.RegisterCommandsEvent
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent
import net.neoforged.neoforge.event.entity.player.PlayerEvent
import net.neoforged.neoforge.event.server.ServerStartedEvent
import net.neoforged.neoforge.registries.DeferredHolder
import net.neoforged.neoforge.registries.DeferredRegister
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.CommandBlockInitializer
import draberio.avm_staff.commandblock.CommandBlockJanitor
import draberio.avm_staff.commandblock.WorldDisableStore
import draberio.avm_staff.content.ModParticles
import draberio.avm_staff.internal.networking.s2c.play.DisabledKeysS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.OpenServerSettingsS2CPacket
import draberio.avm_staff.internal.staff.handler.*
import thedarkcolour.kotlinforforge.neoforge.KotlinModLoadingContext

/**
 * NeoForge entry point: forwards NeoForge events to the common handler
 * functions and registers the `/commandstaff` command tree.
 */
@Mod("avm_staff_commandblock")
object CommandBlockMod {

    // The Beam's shaft particle.
    private val PARTICLES =
        DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, "avm_staff")
    /**
     * The holder is registered as avm_staff:beam_dot. It has no value until the registry event
     * fires, so code must not call get() on it during construction.
     */
    internal val BEAM_DOT = PARTICLES.register("beam_dot") { _ ->
        SimpleParticleType(false)
    }

    init {
        // This must run during mod construction, before the registry event fires. Without it the
        // holder is never filled and bindBeamDot would fail.
        PARTICLES.register(KotlinModLoadingContext.get().kEventBus)
        // Common setup runs after registries are populated, so BEAM_DOT.get() resolves here. Any
        // code that reads ModParticles.BEAM_DOT before this point does not get this value.
        KotlinModLoadingContext.get().kEventBus.addListener { _: FMLCommonSetupEvent -> bindBeamDot() }
        // Register all feature handlers (actions + preventers) once.
        CommandBlockInitializer.initialize()

        // --- Event forwarding ---
        NeoForge.EVENT_BUS.addListener { e: LivingIncomingDamageEvent -> onIncomingDamage(e) }
        // One listener covers both player and non-player deaths, and onDeath chooses the branch.
        NeoForge.EVENT_BUS.addListener { e: LivingDeathEvent -> onDeath(e) }
        NeoForge.EVENT_BUS.addListener { e: PlayerEvent.PlayerLoggedOutEvent -> onLoggedOut(e) }
        NeoForge.EVENT_BUS.addListener { e: PlayerEvent.PlayerLoggedInEvent -> onLoggedIn(e) }
        NeoForge.EVENT_BUS.addListener { e: PlayerEvent.PlayerChangedDimensionEvent -> onDimensionChange(e) }
        NeoForge.EVENT_BUS.addListener { e: EntityJoinLevelEvent -> onEntityJoin(e) }
        // The per-world disable data can only load once a server exists, so it loads here and not
        // in init.
        NeoForge.EVENT_BUS.addListener { e: ServerStartedEvent -> onServerStarted(e) }
        NeoForge.EVENT_BUS.addListener { e: RegisterCommandsEvent -> onRegisterCommands(e) }

        // Client-only screen and rendering hooks are set up only on the client distribution, so
        // dedicated servers never touch client classes.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            CommandBlockModClient.init()
        }
    }

    /** Points the shared ModParticles.BEAM_DOT at the DeferredHolder's value. */
    internal fun bindBeamDot() {
        // This is the only place that assigns the shared slot, which lets the common code use the
        // particle without knowing about DeferredHolder.
        ModParticles.BEAM_DOT = BEAM_DOT.get()
    }

    // --- Handlers ---

    private fun onIncomingDamage(event: LivingIncomingDamageEvent) {
        // Only server-side players are protected. Mobs and client-side entities fall through
        // untouched.
        val player = event.entity as? ServerPlayer ?: return
        // Controller's ride-fall immunity.
        if (event.source.`is`(DamageTypeTags.IS_FALL) && isRideFallImmuneForPlayer(player.uuid)) {
            // Each cancel returns at once, so the checks run in a fixed priority order: fall
            // immunity, controlled projectile, own shield, friend's shield. For example, fall
            // damage cancelled by ride immunity never has its amount passed to
            // absorbShieldDamageForPlayer.
            event.isCanceled = true
            return
        }
        // Projectiles the player controls don't harm the player.
        if (isControlledProjectileHarmToController(player, event.source)) {
            event.isCanceled = true
            return
        }
        // An active shield absorbs the damage.
        if (absorbShieldDamageForPlayer(player, event.amount)) {
            event.isCanceled = true
            return
        }
        // Players protected by a friend's shield take no damage.
        if (isProtectedByFriendShieldForPlayer(player)) {
            event.isCanceled = true
        }
    }

    /**
     * A dying player has their staff state cleared. Any other living entity goes to the whitelist
     * handler instead.
     */
    private fun onDeath(event: LivingDeathEvent) {
        val entity = event.entity as? ServerPlayer
        if (entity != null) {
            clearStaffStateOnDeath(entity)
        } else {
            // Non-player deaths are passed on so the whitelist handler can act on entities that
            // died.
            onEntityDeathForWhitelist(event.entity)
        }
    }

    private fun onLoggedOut(event: PlayerEvent.PlayerLoggedOutEvent) {
        val player = event.entity as? ServerPlayer ?: return
        clearStaffStateOnDisconnect(player)
    }

    /**
     * The effects are removed before clearStaffStateOnJoin runs, so that handler sees a player
     * with no effects.
     */
    private fun onLoggedIn(event: PlayerEvent.PlayerLoggedInEvent) {
        val player = event.entity as? ServerPlayer ?: return
        // Purge all effects first.
        player.removeAllEffects()
        // After the state is reset, the client receives the server's disabled keys, so its view
        // matches the server from the start.
        clearStaffStateOnJoin(player)
        // Send the server's disabled staff keys to the client.
        DisabledKeysS2CPacket
            .sendTo(player)
    }

    private fun onDimensionChange(event: PlayerEvent.PlayerChangedDimensionEvent) {
        val player = event.entity as? ServerPlayer ?: return
        // event.from is the key of the level being left. If there is no server or that level isn't
        // loaded, the cleanup is skipped silently.
        val originWorld = player.server?.getLevel(event.from) ?: return
        clearStaffStateOnWorldChange(player, originWorld)
    }

    private fun onEntityJoin(event: EntityJoinLevelEvent) {
        val world = event.level as? ServerLevel ?: return
        // This only runs for server levels, so client-side entity loads never reach the janitor.
        CommandBlockJanitor.onEntityLoad(event.entity, world)
    }

    private fun onServerStarted(event: ServerStartedEvent) {
        WorldDisableStore.load(event.server)
    }

    /**
     * `/commandstaff settings` — op-only; sends the settings S2C packet.
     * `/commandstaff undo` — anyone; rolls back their own last staff command.
     * `/commandstaff shieldfriend <target>` — toggles the target on the
     * caller's shield whitelist.
     */
    private fun onRegisterCommands(event: RegisterCommandsEvent) {
        // The settings node is hidden from and refused to anyone below permission level 2. The
        // undo and shieldfriend nodes have no requirement. playerOrException makes all three fail
        // with a command error when run from the console or a command block.
        event.dispatcher.register(
            Commands.literal("commandstaff")
                .then(
                    Commands.literal("settings")
                        .requires { it.hasPermission(2) }
                        .executes { ctx ->
                            val player = ctx.source.playerOrException
                            // Tab 0 is the page the client opens on.
                            openControlScreen(player, 0)
                            // In Brigadier, returning 1 reports one success to the caller.
                            1
                        }
                )
                .then(
                    Commands.literal("undo")
                        .executes { ctx ->
                            val player = ctx.source.playerOrException
                            undoLastStaffCommand(player)
                            1
                        }
                )
                .then(
                    Commands.literal("shieldfriend")
                        .then(Commands.argument(
                            "target", EntityArgument.player()
                        ).executes { ctx ->
                            val me = ctx.source.playerOrException
                            // If the selector matches no single player, getPlayer throws a command
                            // syntax error, so the toggle never runs.
                            val friend = EntityArgument.getPlayer(ctx, "target")
                            // The toggle returns the new state: true means the friend was just
                            // added, false means they were just removed, null that no staff was
                            // held to change.
                            val nowEnabled = toggleShieldFriendForPlayer(me, friend)
                            // The false argument sends the message to chat rather than the action
                            // bar. The three branches match the null, true and false results of
                            // the toggle.
                            me.displayClientMessage(
                                Component.literal(
                                    if (nowEnabled == null)
                                        "§7[§9Shield§7] §cHold the staff in your main hand."
                                    else if (nowEnabled)
                                        "§7[§9Shield§7] §a${friend.name.string} " +
                                        "can now enter your shield."
                                    else
                                        "§7[§9Shield§7] §e${friend.name.string} " +
                                        "removed from your shield whitelist."
                                ), false
                            )
                            // The command reports success even when no staff was held, because
                            // that case is only shown to the player as a message.
                            1
                        })
                )
        )
    }

    /**
     * Sends the control screen S2C packet with all current config data.
     * [initialTab] picks the page the client opens on.
     */
    private fun openControlScreen(player: ServerPlayer, initialTab: Int) {
        // The packet carries the config values as they are when the command runs.
        // disabledStaffKeys is converted with toList(), so later changes to the config are not
        // seen unless the screen is opened again.
        OpenServerSettingsS2CPacket(
            shieldDurability = CommandBlockConfig.shieldDurabilityEnabled,
            shieldMaxDamage = CommandBlockConfig.shieldMaxDamage,
            maxControlledProjectiles = CommandBlockConfig.maxControlledProjectiles,
            controlCollectSpeed = CommandBlockConfig.controlCollectSpeed,
            quickChoosePlacement = CommandBlockConfig.quickChoosePlacement,
            quickChooseProjectile = CommandBlockConfig.quickChooseProjectile,
            quickChooseCommands = CommandBlockConfig.quickChooseCommands,
            showRecentTab = CommandBlockConfig.showRecentTab,
            maxCommandBoxes = CommandBlockConfig.maxCommandBoxes,
            maxBlocksPerPack = CommandBlockConfig.maxBlocksPerPack,
            defenseWallMaxDistance = CommandBlockConfig.defenseWallMaxDistance,
            allowAbilitiesWhileRiding = CommandBlockConfig.allowAbilitiesWhileRiding,
            controlConsumeArrows = CommandBlockConfig.controlConsumeArrows,
            beamGrabPullsToYou = CommandBlockConfig.beamGrabPullsToYou,
            beamHoldReleaseThrow = CommandBlockConfig.beamHoldReleaseThrow,
            rideCrashEnabled = CommandBlockConfig.rideCrashEnabled,
            beamLaunchPower = CommandBlockConfig.beamLaunchPower,
            defaultDomeRadius = CommandBlockConfig.defaultDomeRadius,
            maxEffectDuration = CommandBlockConfig.maxEffectDuration,
            maxEffectLevel = CommandBlockConfig.maxEffectLevel,
            maxCommandAmount = CommandBlockConfig.maxCommandAmount,
            autoCommandCooldown = CommandBlockConfig.autoCommandCooldown,
            staffDurabilityOnUse = CommandBlockConfig.staffDurabilityOnUse,
            customCommandBlacklist = CommandBlockConfig.customCommandBlacklist,
            disabledKeys = CommandBlockConfig.disabledStaffKeys.toList(),
            initialTab = initialTab
        ).sendTo(player)
    }
}
