/*
 * Asks one client to open StaffDisableTreeScreen, sending only the list of disabled keys. Every
 * other setting the screen needs is read on the client from CommandBlockConfig. The server builds
 * the packet and calls sendTo for a single player, and CODEC carries the key list through encode
 * and decode. register must have run on both sides first.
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
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.screen.StaffDisableTreeScreen

/**
 * Tells the client to open the disable-tree screen with the given disabled keys;
 * the other settings are taken from the client's [CommandBlockConfig].
 */
class OpenDisableTreeS2CPacket(
    val disabled: List<String>
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<OpenDisableTreeS2CPacket> = ID

    fun sendTo(player: class_3222) {
        NetworkManager.sendToPlayer(player, this)
    }

    companion object {
        val ID: class_8710.class_9154<OpenDisableTreeS2CPacket> = class_8710.class_9154(
            class_2960.method_60655("avm_staff", "open_disable_tree")
        )

        val CODEC: class_9139<class_9129, OpenDisableTreeS2CPacket> = class_9139.method_56438(
            { v, buf -> encode(v, buf) },
            { buf -> decode(buf) }
        )

        fun register() {
            // The same split as the other payloads applies: the dedicated server only registers
            // the type, while the client also installs the handler.
            if (Platform.getEnvironment() == Env.SERVER) {
                NetworkManager.registerS2CPayloadType(ID, CODEC)
            } else {
                NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                    context.queue {
                        // All values except the disabled keys come from the client's own
                        // CommandBlockConfig, so the screen shows local settings rather than the
                        // server's. The arguments are positional and must follow the screen
                        // constructor's order, the same order OpenServerSettingsS2CPacket uses.
                        val c = CommandBlockConfig
                        // Converting to a mutable set drops duplicate keys, and the trailing 1
                        // fills the slot that OpenServerSettingsS2CPacket fills with its
                        // initialTab.
                        class_310.method_1551().method_1507(
                            StaffDisableTreeScreen(
                                packet.disabled.toMutableSet(),
                                c.shieldDurabilityEnabled, c.shieldMaxDamage, c.maxControlledProjectiles, c.controlCollectSpeed,
                                c.quickChoosePlacement, c.quickChooseProjectile, c.quickChooseCommands, c.showRecentTab,
                                c.maxCommandBoxes, c.maxBlocksPerPack, c.defenseWallMaxDistance,
                                c.allowAbilitiesWhileRiding, c.controlConsumeArrows, c.beamGrabPullsToYou,
                                c.beamHoldReleaseThrow, c.rideCrashEnabled, c.beamLaunchPower,
                                c.defaultDomeRadius, c.maxEffectDuration, c.maxEffectLevel, c.maxCommandAmount,
                                c.autoCommandCooldown, c.staffDurabilityOnUse, c.customCommandBlacklist, 1
                            )
                        )
                    }
                }
            }
        }

        private fun encode(v: OpenDisableTreeS2CPacket, buf: class_9129) {
            // Writes the key count, then each key, and decode reads the count first; so ["a","b"]
            // goes out as 2, "a", "b", and an empty list as just 0.
            buf.method_10804(v.disabled.size)
            for (key in v.disabled) {
                buf.method_10814(key)
            }
        }

        private fun decode(buf: class_9129): OpenDisableTreeS2CPacket {
            val n = buf.method_10816()
            // The count presizes the list and bounds the loop, which keeps decoding aligned with
            // what encode wrote.
            val disabled = ArrayList<String>(n)
            repeat(n) {
                disabled.add(buf.method_19772())
            }
            return OpenDisableTreeS2CPacket(disabled)
        }
    }
}
