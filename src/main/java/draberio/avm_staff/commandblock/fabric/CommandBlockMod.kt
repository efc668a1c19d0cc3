/*
 * Sets up the server side of the mod when it initializes. It registers the BEAM_DOT particle type,
 * then runs the shared CommandBlockInitializer, then hooks Fabric events for server start, damage,
 * death, disconnect, world change, entity load and join. It also registers the /commandstaff
 * command tree. Each event lambda hands off to a staff handler function, so the object keeps no
 * state of its own. The only data that moves through here is CommandBlockConfig, which is read
 * into an OpenServerSettingsS2CPacket when the settings subcommand runs.
 */
package draberio.avm_staff.commandblock.fabric

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes
import net.minecraft.class_2170
import net.minecraft.class_2186
import net.minecraft.class_2378
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_7923
import net.minecraft.class_8103
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.CommandBlockInitializer
import draberio.avm_staff.commandblock.CommandBlockJanitor
import draberio.avm_staff.commandblock.WorldDisableStore
import draberio.avm_staff.content.ModParticles
import draberio.avm_staff.internal.networking.s2c.play.DisabledKeysS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.OpenServerSettingsS2CPacket
import draberio.avm_staff.internal.staff.handler.absorbShieldDamageForPlayer
import draberio.avm_staff.internal.staff.handler.clearStaffStateOnDeath
import draberio.avm_staff.internal.staff.handler.clearStaffStateOnDisconnect
import draberio.avm_staff.internal.staff.handler.clearStaffStateOnJoin
import draberio.avm_staff.internal.staff.handler.clearStaffStateOnWorldChange
import draberio.avm_staff.internal.staff.handler.isControlledProjectileHarmToController
import draberio.avm_staff.internal.staff.handler.isProtectedByFriendShieldForPlayer
import draberio.avm_staff.internal.staff.handler.isRideFallImmuneForPlayer
import draberio.avm_staff.internal.staff.handler.onEntityDeathForWhitelist
import draberio.avm_staff.internal.staff.handler.toggleShieldFriendForPlayer
import draberio.avm_staff.internal.staff.handler.undoLastStaffCommand

object CommandBlockMod : ModInitializer {
    override fun onInitialize() {
        // Registers a simple particle type under BEAM_DOT_IDENTIFIER in field_41180 and stores the
        // returned instance in ModParticles.BEAM_DOT. The client factory registration in
        // CommandBlockModClient looks up that same field.
        ModParticles.BEAM_DOT = class_2378.method_10230(
            class_7923.field_41180,
            ModParticles.BEAM_DOT_IDENTIFIER,
            FabricParticleTypes.simple(),
        )

        CommandBlockInitializer.initialize()

        // The store is loaded from the started server instance, so it is re-read on every server
        // start and not just once at mod init.
        ServerLifecycleEvents.SERVER_STARTED.register { server ->
            WorldDisableStore.load(server)
        }

        // Returning false cancels the incoming damage
        ServerLivingEntityEvents.ALLOW_DAMAGE.register { entity, source, amount ->
            if (entity is class_3222) {
                // Ride immunity only applies to sources that match the field_42250 tag, and the
                // lookup is keyed by the entity's method_5667() value.
                if (source.method_48789(class_8103.field_42250) &&
                    isRideFallImmuneForPlayer(entity.method_5667())
                ) return@register false
                // The checks run in order and stop at the first one that cancels.
                // absorbShieldDamageForPlayer therefore only sees damage that the two checks above
                // did not already cancel.
                if (isControlledProjectileHarmToController(entity, source)) return@register false
                if (absorbShieldDamageForPlayer(entity, amount)) return@register false
                // This check runs last, so the amount has already been offered to shield
                // absorption before the friend-shield check can cancel it.
                if (isProtectedByFriendShieldForPlayer(entity)) return@register false
            }
            // Entities that are not class_3222, and class_3222 entities that pass every check,
            // take the damage normally.
            true
        }

        // A class_3222 death clears its staff state. Any other dying entity is passed to the
        // whitelist handler instead.
        ServerLivingEntityEvents.AFTER_DEATH.register { entity, _ ->
            if (entity is class_3222) clearStaffStateOnDeath(entity)
            else onEntityDeathForWhitelist(entity)
        }

        // The connection handler's field_14140 is what gets its staff state cleared when the
        // connection drops.
        ServerPlayConnectionEvents.DISCONNECT.register { handler, _ ->
            clearStaffStateOnDisconnect(handler.field_14140)
        }

        // Only the origin world is passed on; the destination argument is ignored.
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register { player, origin, _ ->
            clearStaffStateOnWorldChange(player, origin)
        }

        ServerEntityEvents.ENTITY_LOAD.register { entity, world ->
            CommandBlockJanitor.onEntityLoad(entity, world)
        }

        ServerPlayConnectionEvents.JOIN.register { handler, _, _ ->
            handler.field_14140.method_6012()
            // Staff state is cleared before the disabled-keys packet goes out, so the packet is
            // sent after the reset.
            clearStaffStateOnJoin(handler.field_14140)
            DisabledKeysS2CPacket.sendTo(handler.field_14140)
        }

        // Only "settings" has a requires gate, method_9259(2). "undo" and "shieldfriend" run for
        // any source that method_9207() can resolve.
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->

            dispatcher.register(
                class_2170.method_9247("commandstaff")
                    .then(
                        class_2170.method_9247("settings")
                            .requires { src -> src.method_9259(2) }
                            .executes { ctx ->
                                val player = ctx.source.method_9207()
                                // The settings screen always opens on tab 0 from this command.
                                openControlScreen(player, 0)
                                // Returns 1 to report one successful execution to the dispatcher.
                                1
                            }
                    )
                    .then(
                        class_2170.method_9247("undo")
                            .executes { ctx ->
                                val player = ctx.source.method_9207()
                                undoLastStaffCommand(player)
                                1
                            }
                    )
                    .then(
                        class_2170.method_9247("shieldfriend")
                            .then(
                                class_2170.method_9244("target", class_2186.method_9305())
                                    .executes { ctx ->
                                        val me = ctx.source.method_9207()
                                        // Resolves the "target" argument declared above with
                                        // class_2186.method_9305(), so it must use the same name.
                                        val friend = class_2186.method_9315(ctx, "target")
                                        // The toggle returns the new state: true means the target
                                        // was just added to the whitelist, false that it was
                                        // removed, null that no staff was held to change.
                                        val nowEnabled = toggleShieldFriendForPlayer(me, friend)
                                        // Picks one of three messages: null gives the
                                        // hold-the-staff hint, true says the friend was added and
                                        // false says they were removed. The § codes set the chat
                                        // colours.
                                        me.method_7353(
                                            class_2561.method_43470(
                                                if (nowEnabled == null) "§7[§9Shield§7] §cHold the staff in your main hand."
                                                else if (nowEnabled) "§7[§9Shield§7] §a${friend.method_5477().string} can now enter your shield."
                                                else "§7[§9Shield§7] §e${friend.method_5477().string} removed from your shield whitelist."
                                            ),
                                            false
                                        )
                                        1
                                    }
                            )
                    )
            )
        }
    }

    /**
     * Takes a snapshot of the current CommandBlockConfig values into one packet. The arguments are
     * positional, so their order must match the OpenServerSettingsS2CPacket constructor exactly.
     * disabledStaffKeys is copied with toList() so the packet gets its own list, and initialTab
     * goes last.
     */
    private fun openControlScreen(player: class_3222, initialTab: Int) {
        val packet = OpenServerSettingsS2CPacket(
            CommandBlockConfig.shieldDurabilityEnabled,
            CommandBlockConfig.shieldMaxDamage,
            CommandBlockConfig.maxControlledProjectiles,
            CommandBlockConfig.controlCollectSpeed,
            CommandBlockConfig.quickChoosePlacement,
            CommandBlockConfig.quickChooseProjectile,
            CommandBlockConfig.quickChooseCommands,
            CommandBlockConfig.showRecentTab,
            CommandBlockConfig.maxCommandBoxes,
            CommandBlockConfig.maxBlocksPerPack,
            CommandBlockConfig.defenseWallMaxDistance,
            CommandBlockConfig.allowAbilitiesWhileRiding,
            CommandBlockConfig.controlConsumeArrows,
            CommandBlockConfig.beamGrabPullsToYou,
            CommandBlockConfig.beamHoldReleaseThrow,
            CommandBlockConfig.rideCrashEnabled,
            CommandBlockConfig.beamLaunchPower,
            CommandBlockConfig.defaultDomeRadius,
            CommandBlockConfig.maxEffectDuration,
            CommandBlockConfig.maxEffectLevel,
            CommandBlockConfig.maxCommandAmount,
            CommandBlockConfig.autoCommandCooldown,
            CommandBlockConfig.staffDurabilityOnUse,
            CommandBlockConfig.customCommandBlacklist,
            CommandBlockConfig.disabledStaffKeys.toList(),
            initialTab,
        )
        // The packet is sent only to the player who ran the command.
        packet.sendTo(player)
    }
}
