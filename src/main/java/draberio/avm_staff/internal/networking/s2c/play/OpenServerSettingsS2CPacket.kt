/*
 * Carries the server's full set of staff settings, its disabled keys and a starting tab index to
 * one client, then opens StaffDisableTreeScreen with those values instead of the client's local
 * config. The server fills the constructor and calls sendTo. CODEC writes each field through
 * encode in a fixed order, decode reads them back in that order into the constructor, and the
 * client handler passes them positionally to the screen. register must run on both sides before
 * sending, and the three field orders (constructor, wire, screen) have to stay in step when a
 * setting is added.
 */
package draberio.avm_staff.internal.networking.s2c.play

import dev.architectury.networking.NetworkManager
import dev.architectury.platform.Platform
import dev.architectury.utils.Env
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.screen.StaffDisableTreeScreen

/**
 * Tells the client to open the same screen as [OpenDisableTreeS2CPacket], but filled
 * with the server's settings, disabled keys and the tab to start on.
 */
class OpenServerSettingsS2CPacket(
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
    val disabledKeys: List<String>,
    val initialTab: Int
) : class_8710 {

    /**
     * ID is what NetworkManager matches against the registered CODEC and receiver.
     */
    override fun method_56479(): class_8710.class_9154<OpenServerSettingsS2CPacket> = ID

    /**
     * Sends to just this player, not to everyone.
     */
    fun sendTo(player: class_3222) {
        NetworkManager.sendToPlayer(player, this)
    }

    companion object {
        val ID: class_8710.class_9154<OpenServerSettingsS2CPacket> = class_8710.class_9154(
            class_2960.method_60655("avm_staff", "open_server_settings")
        )

        val CODEC: class_9139<class_9129, OpenServerSettingsS2CPacket> = class_9139.method_56438(
            { v, buf -> encode(v, buf) },
            { buf -> decode(buf) }
        )

        fun register() {
            // Only the dedicated server skips the receiver, because it needs the type solely for
            // sending.
            if (Platform.getEnvironment() == Env.SERVER) {
                NetworkManager.registerS2CPayloadType(ID, CODEC)
            } else {
                NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                    context.queue {
                        // The arguments mirror OpenDisableTreeS2CPacket's call slot for slot, but
                        // every value comes from the packet, and initialTab fills the final slot
                        // that the other packet fixes at 1. disabledKeys becomes a mutable set, so
                        // duplicates collapse.
                        class_310.method_1551().method_1507(
                            StaffDisableTreeScreen(
                                packet.disabledKeys.toMutableSet(),
                                packet.shieldDurability, packet.shieldMaxDamage, packet.maxControlledProjectiles, packet.controlCollectSpeed,
                                packet.quickChoosePlacement, packet.quickChooseProjectile, packet.quickChooseCommands, packet.showRecentTab,
                                packet.maxCommandBoxes, packet.maxBlocksPerPack, packet.defenseWallMaxDistance,
                                packet.allowAbilitiesWhileRiding, packet.controlConsumeArrows, packet.beamGrabPullsToYou,
                                packet.beamHoldReleaseThrow, packet.rideCrashEnabled, packet.beamLaunchPower,
                                packet.defaultDomeRadius, packet.maxEffectDuration, packet.maxEffectLevel, packet.maxCommandAmount,
                                packet.autoCommandCooldown, packet.staffDurabilityOnUse, packet.customCommandBlacklist, packet.initialTab
                            )
                        )
                    }
                }
            }
        }

        private fun encode(v: OpenServerSettingsS2CPacket, buf: class_9129) {
            // On the wire the fields go: shieldDurability, three doubles, four booleans, three
            // doubles, five booleans, five doubles, two booleans, the blacklist string, the key
            // list and initialTab. decode reads the same sequence with readBoolean and readDouble.
            // Inserting or swapping one write without the matching read shifts every later field,
            // so a double would then be read from bytes that were written as booleans.
            buf.method_52964(v.shieldDurability)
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
            // The blacklist travels as a single string, and the screen receives it unchanged.
            buf.method_10814(v.customCommandBlacklist)
            // The key list is length-prefixed like the other key lists: ["a"] writes 1, "a", while
            // an empty list writes only 0, with initialTab following directly.
            buf.method_10804(v.disabledKeys.size)
            for (key in v.disabledKeys) {
                buf.method_10814(key)
            }
            buf.method_10804(v.initialTab)
        }

        private fun decode(buf: class_9129): OpenServerSettingsS2CPacket {
            // Each read consumes the next value written by encode, so this order must match it
            // line for line. The locals then go to the constructor in the same order as its
            // parameters.
            val shieldDurability = buf.readBoolean()
            val shieldMaxDamage = buf.readDouble()
            val maxControlledProjectiles = buf.readDouble()
            val controlCollectSpeed = buf.readDouble()
            val quickChoosePlacement = buf.readBoolean()
            val quickChooseProjectile = buf.readBoolean()
            val quickChooseCommands = buf.readBoolean()
            val showRecentTab = buf.readBoolean()
            val maxCommandBoxes = buf.readDouble()
            val maxBlocksPerPack = buf.readDouble()
            val defenseWallMaxDistance = buf.readDouble()
            val allowAbilitiesWhileRiding = buf.readBoolean()
            val controlConsumeArrows = buf.readBoolean()
            val beamGrabPullsToYou = buf.readBoolean()
            val beamHoldReleaseThrow = buf.readBoolean()
            val rideCrashEnabled = buf.readBoolean()
            val beamLaunchPower = buf.readDouble()
            val defaultDomeRadius = buf.readDouble()
            val maxEffectDuration = buf.readDouble()
            val maxEffectLevel = buf.readDouble()
            val maxCommandAmount = buf.readDouble()
            val autoCommandCooldown = buf.readBoolean()
            val staffDurabilityOnUse = buf.readBoolean()
            val customCommandBlacklist = buf.method_19772()
            // The key count presizes the list and sets how many strings are read before
            // initialTab.
            val n = buf.method_10816()
            val disabledKeys = ArrayList<String>(n)
            repeat(n) {
                disabledKeys.add(buf.method_19772())
            }
            // initialTab is read last because encode writes it after the key list.
            val initialTab = buf.method_10816()
            return OpenServerSettingsS2CPacket(
                shieldDurability, shieldMaxDamage, maxControlledProjectiles, controlCollectSpeed,
                quickChoosePlacement, quickChooseProjectile, quickChooseCommands, showRecentTab,
                maxCommandBoxes, maxBlocksPerPack, defenseWallMaxDistance, allowAbilitiesWhileRiding,
                controlConsumeArrows, beamGrabPullsToYou, beamHoldReleaseThrow, rideCrashEnabled,
                beamLaunchPower, defaultDomeRadius, maxEffectDuration, maxEffectLevel, maxCommandAmount,
                autoCommandCooldown, staffDurabilityOnUse, customCommandBlacklist, disabledKeys, initialTab
            )
        }
    }
}
