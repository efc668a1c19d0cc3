/*
 * Carries a full snapshot of server settings from client to server, where the receiver set up by
 * register copies each value into CommandBlockConfig and calls save once. Every field is sent, so
 * each packet overwrites all of these settings, not only the ones a user changed. CODEC encodes
 * the fields in a fixed sequence and the decoder reads them back in that same sequence. register
 * must run on the server before such packets arrive.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.commandblock.CommandBlockConfig

/**
 * Sent by a client asking the server to apply and persist a set of server config values.
 * Requires op level 2 on the server.
 */
class UpdateServerSettingsC2SPacket(
    val shieldDurability: Boolean,
    val shieldMaxDamage: Double,
    val maxControlledProjectiles: Double,
    val controlCollectSpeed: Double,
    val quickChoosePlacement: Boolean,
    val quickChooseProjectile: Boolean,
    val quickChooseCommands: Boolean,
    val showRecentTab: Boolean,
    val maxCommandBoxes: Double,
    val maxBlocksPerPack: Double,
    val defenseWallMaxDistance: Double,
    val allowAbilitiesWhileRiding: Boolean,
    val controlConsumeArrows: Boolean,
    val beamGrabPullsToYou: Boolean,
    val beamHoldReleaseThrow: Boolean,
    val rideCrashEnabled: Boolean,
    val beamLaunchPower: Double,
    val defaultDomeRadius: Double,
    val maxEffectDuration: Double,
    val maxEffectLevel: Double,
    val maxCommandAmount: Double,
    val autoCommandCooldown: Boolean,
    val staffDurabilityOnUse: Boolean,
    val customCommandBlacklist: String,
) : class_8710 {

    /**
     * Returns the shared ID so this packet is matched with the receiver and CODEC registered under
     * it.
     */
    override fun method_56479(): class_8710.class_9154<UpdateServerSettingsC2SPacket> = ID

    /**
     * Client-side entry point; the server applies nothing until the receiver from register handles
     * the packet.
     */
    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID: class_8710.class_9154<UpdateServerSettingsC2SPacket> =
            class_8710.class_9154(
                class_2960.method_60655("avm_staff", "update_server_settings")
            )

        /**
         * Checked against the sender in register before any setting is changed.
         */
        const val REQUIRED_PERMISSION_LEVEL = 2

        /**
         * The write lambda and the read lambda must list the fields in the same order and with
         * matching kinds: each boolean written here is read with readBoolean, and each double with
         * readDouble, at the same position. Adding a field to one lambda only would shift every
         * later field, so values would be read from the wrong positions.
         */
        val CODEC: class_9139<class_9129, UpdateServerSettingsC2SPacket> =
            class_9139.method_56438(
                { v, buf ->
                    buf.method_52964(v.shieldDurability)
                    // Doubles are sent unclamped here; range limits are applied only on the server
                    // when the packet is handled.
                    buf.method_52940(v.shieldMaxDamage)
                    buf.method_52940(v.maxControlledProjectiles)
                    buf.method_52940(v.controlCollectSpeed)
                    buf.method_52964(v.quickChoosePlacement)
                    buf.method_52964(v.quickChooseProjectile)
                    buf.method_52964(v.quickChooseCommands)
                    buf.method_52964(v.showRecentTab)
                    buf.method_52940(v.maxCommandBoxes)
                    buf.method_52940(v.maxBlocksPerPack)
                    buf.method_52940(v.defenseWallMaxDistance)
                    buf.method_52964(v.allowAbilitiesWhileRiding)
                    buf.method_52964(v.controlConsumeArrows)
                    buf.method_52964(v.beamGrabPullsToYou)
                    buf.method_52964(v.beamHoldReleaseThrow)
                    buf.method_52964(v.rideCrashEnabled)
                    buf.method_52940(v.beamLaunchPower)
                    buf.method_52940(v.defaultDomeRadius)
                    buf.method_52940(v.maxEffectDuration)
                    buf.method_52940(v.maxEffectLevel)
                    buf.method_52940(v.maxCommandAmount)
                    buf.method_52964(v.autoCommandCooldown)
                    buf.method_52964(v.staffDurabilityOnUse)
                    // The string is written last and is read back last with method_19772 in the
                    // decoder.
                    buf.method_10814(v.customCommandBlacklist)
                },
                { buf ->
                    UpdateServerSettingsC2SPacket(
                        shieldDurability = buf.readBoolean(),
                        shieldMaxDamage = buf.readDouble(),
                        maxControlledProjectiles = buf.readDouble(),
                        controlCollectSpeed = buf.readDouble(),
                        quickChoosePlacement = buf.readBoolean(),
                        quickChooseProjectile = buf.readBoolean(),
                        quickChooseCommands = buf.readBoolean(),
                        showRecentTab = buf.readBoolean(),
                        maxCommandBoxes = buf.readDouble(),
                        maxBlocksPerPack = buf.readDouble(),
                        defenseWallMaxDistance = buf.readDouble(),
                        allowAbilitiesWhileRiding = buf.readBoolean(),
                        controlConsumeArrows = buf.readBoolean(),
                        beamGrabPullsToYou = buf.readBoolean(),
                        beamHoldReleaseThrow = buf.readBoolean(),
                        rideCrashEnabled = buf.readBoolean(),
                        beamLaunchPower = buf.readDouble(),
                        defaultDomeRadius = buf.readDouble(),
                        maxEffectDuration = buf.readDouble(),
                        maxEffectLevel = buf.readDouble(),
                        maxCommandAmount = buf.readDouble(),
                        autoCommandCooldown = buf.readBoolean(),
                        staffDurabilityOnUse = buf.readBoolean(),
                        customCommandBlacklist = buf.method_19772(),
                    )
                }
            )

        /**
         * Registers the C2S handler; the work is wrapped in context.queue rather than running
         * directly in the receive callback.
         */
        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                CODEC
            ) { packet, context ->
                context.queue {
                    // A sender that is not a class_3222 is ignored without any message.
                    val player = context.player as? class_3222 ?: return@queue
                    // A sender below REQUIRED_PERMISSION_LEVEL gets a chat message, and nothing in
                    // CommandBlockConfig is changed.
                    if (!player.method_5687(REQUIRED_PERMISSION_LEVEL)) {
                        player.method_7353(
                            class_2561.method_43470("§7[§6Staff§7] §cYou don't have permission to change server settings."),
                            false
                        )
                        return@queue
                    }
                    // Boolean flags are copied exactly as sent; only the numeric settings and the
                    // blacklist string are bounded below.
                    CommandBlockConfig.shieldDurabilityEnabled    = packet.shieldDurability
                    // Each double is clamped to its MIN/MAX pair in CommandBlockConfig, so an
                    // out-of-range value is stored as the nearest bound instead of being rejected:
                    // a value above MAX_SHIELD_DAMAGE is stored as MAX_SHIELD_DAMAGE, and one
                    // below MIN_SHIELD_DAMAGE is stored as MIN_SHIELD_DAMAGE.
                    CommandBlockConfig.shieldMaxDamage            = packet.shieldMaxDamage.coerceIn(CommandBlockConfig.MIN_SHIELD_DAMAGE, CommandBlockConfig.MAX_SHIELD_DAMAGE)
                    CommandBlockConfig.maxControlledProjectiles   = packet.maxControlledProjectiles.coerceIn(CommandBlockConfig.MIN_CONTROLLED, CommandBlockConfig.MAX_CONTROLLED)
                    CommandBlockConfig.controlCollectSpeed        = packet.controlCollectSpeed.coerceIn(CommandBlockConfig.MIN_COLLECT_SPEED, CommandBlockConfig.MAX_COLLECT_SPEED)
                    CommandBlockConfig.quickChoosePlacement       = packet.quickChoosePlacement
                    CommandBlockConfig.quickChooseProjectile      = packet.quickChooseProjectile
                    CommandBlockConfig.quickChooseCommands        = packet.quickChooseCommands
                    CommandBlockConfig.showRecentTab              = packet.showRecentTab
                    // Counts such as command boxes travel as doubles and are still doubles after
                    // clamping; no rounding happens here.
                    CommandBlockConfig.maxCommandBoxes            = packet.maxCommandBoxes.coerceIn(CommandBlockConfig.MIN_COMMAND_BOXES, CommandBlockConfig.MAX_COMMAND_BOXES)
                    CommandBlockConfig.maxBlocksPerPack           = packet.maxBlocksPerPack.coerceIn(CommandBlockConfig.MIN_BLOCKS_PER_PACK, CommandBlockConfig.MAX_BLOCKS_PER_PACK)
                    CommandBlockConfig.defenseWallMaxDistance     = packet.defenseWallMaxDistance.coerceIn(CommandBlockConfig.MIN_WALL_DISTANCE, CommandBlockConfig.MAX_WALL_DISTANCE)
                    CommandBlockConfig.allowAbilitiesWhileRiding  = packet.allowAbilitiesWhileRiding
                    CommandBlockConfig.controlConsumeArrows       = packet.controlConsumeArrows
                    CommandBlockConfig.beamGrabPullsToYou         = packet.beamGrabPullsToYou
                    CommandBlockConfig.beamHoldReleaseThrow       = packet.beamHoldReleaseThrow
                    CommandBlockConfig.rideCrashEnabled           = packet.rideCrashEnabled
                    CommandBlockConfig.beamLaunchPower            = packet.beamLaunchPower.coerceIn(CommandBlockConfig.MIN_BEAM_LAUNCH, CommandBlockConfig.MAX_BEAM_LAUNCH)
                    CommandBlockConfig.defaultDomeRadius          = packet.defaultDomeRadius.coerceIn(CommandBlockConfig.MIN_DOME_RADIUS, CommandBlockConfig.MAX_DOME_RADIUS)
                    // These limits are separate fields from the per-effect maps that
                    // UpdateEffectCapsC2SPacket replaces, and this handler does not touch those
                    // maps.
                    CommandBlockConfig.maxEffectDuration          = packet.maxEffectDuration.coerceIn(CommandBlockConfig.MIN_EFFECT_DURATION, CommandBlockConfig.MAX_EFFECT_DURATION)
                    CommandBlockConfig.maxEffectLevel             = packet.maxEffectLevel.coerceIn(CommandBlockConfig.MIN_EFFECT_LEVEL, CommandBlockConfig.MAX_EFFECT_LEVEL)
                    CommandBlockConfig.maxCommandAmount           = packet.maxCommandAmount.coerceIn(CommandBlockConfig.MIN_COMMAND_AMOUNT, CommandBlockConfig.MAX_COMMAND_AMOUNT)
                    CommandBlockConfig.autoCommandCooldown        = packet.autoCommandCooldown
                    CommandBlockConfig.staffDurabilityOnUse       = packet.staffDurabilityOnUse
                    // Keeps at most the first 500 characters: a 1200-character blacklist is cut to
                    // its first 500, while shorter text is stored unchanged.
                    CommandBlockConfig.customCommandBlacklist     = packet.customCommandBlacklist.take(500)
                    // Runs once, after every field above has been assigned, so the saved state
                    // contains the whole update.
                    CommandBlockConfig.save()
                    // The confirmation is sent only on the path that reached save.
                    player.method_7353(
                        class_2561.method_43470("§7[§6Staff§7] §aServer settings saved."),
                        false
                    )
                }
            }
        }
    }
}
