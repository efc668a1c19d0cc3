/*
 * Routes client mouse scroll and button presses for the staff whose item is class_1802.field_8866,
 * returning true when the input is consumed. Both entry points first close any quick-select HUD if
 * that item is no longer in the staff, and then give open HUDs first claim on the input. Otherwise
 * the selected ability, the sneak key, left Ctrl and the shared ClientPlacementState and
 * CommandBlockUseHoldHandler.beamModeBound decide which server packet is sent or which HUD opens.
 * The order of the checks matters, because the first matching rule returns.
 */
package draberio.avm_staff.internal.event_handler

import net.minecraft.class_1109
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1675
import net.minecraft.class_1747
import net.minecraft.class_1802
import net.minecraft.class_239
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_3417
import net.minecraft.class_3675
import net.minecraft.class_3965
import net.minecraft.class_7923

import opekope2.avm_staff.util.StaffUtil

import org.lwjgl.glfw.GLFW

import draberio.avm_staff.commandblock.ClientPlacementState
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.ControlProjectileHud
import draberio.avm_staff.commandblock.QuickBlockHud
import draberio.avm_staff.commandblock.QuickCommandHud
import draberio.avm_staff.commandblock.QuickProjectileHud
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.internal.networking.c2s.play.ControlShootC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ElectrifyEntityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.LaunchHeldEntityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ReleaseDefenseWallC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ReselectDefenseWallC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ReselectSurfaceC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectBlockC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetFillPos1C2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetShieldEntityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetShieldFriendC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleBoundBeamC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleFillModeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleSingleBlockModeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleSurfaceSelectC2SPacket
import draberio.avm_staff.util.BlockTrackerMode

/** Client mouse handling for the command block staff. */
object CommandBlockMouseHandler {
    /** Reach for the electrify right-click. */
    private const val ELECTRIFY_REACH = 6.0

    /** Close any open quick-select HUD as soon as the player is no longer holding the command block staff. */
    private fun closeQuickHudsIfStaffGone() {
        // A null player makes the whole chain null, which never equals the item, so the HUDs also
        // close when there is no player.
        val player = class_310.method_1551().field_1724
        val holding = player?.method_6047()?.let { StaffUtil.getItemInStaff(it) } == class_1802.field_8866
        if (holding) return
        // Each HUD is checked on its own, so every open HUD closes, not just the first.
        if (QuickCommandHud.isOpen) QuickCommandHud.close()
        if (QuickProjectileHud.isOpen) QuickProjectileHud.close()
        if (QuickBlockHud.isOpen) QuickBlockHud.close()
    }

    /**
     * Mouse scroll handler.
     * Returns true if the scroll was consumed.
     */
    fun handleScroll(vertical: Double): Boolean {
        val client = class_310.method_1551()
        if (client.field_1724 == null) return false
        // Closing runs before the HUD checks below, so a HUD left open after the player switched
        // items cannot swallow the scroll.
        closeQuickHudsIfStaffGone()
        // Quick-select HUDs take priority for list navigation
        if (QuickCommandHud.isOpen) {
            // A positive vertical maps to -1 and anything else maps to +1. For example, 1.0 gives
            // -1, -1.0 gives +1, and 0.0 also gives +1.
            QuickCommandHud.scroll(if (vertical > 0) -1 else 1)
            return true
        }
        // Only the first open HUD in this order receives the scroll, even if several are open.
        if (QuickProjectileHud.isOpen) {
            QuickProjectileHud.scroll(if (vertical > 0) -1 else 1)
            return true
        }
        if (QuickBlockHud.isOpen) {
            QuickBlockHud.scroll(if (vertical > 0) -1 else 1)
            return true
        }
        // The control-projectile HUD takes the scroll while it is active
        if (ControlProjectileHud.active) {
            ControlProjectileHud.scroll(if (vertical > 0) -1 else 1)
            return true
        }
        // With the staff in hand, scrolling while holding the mode or setting key adjusts that value
        val staffStack = client.field_1724!!.method_6047()
        if (StaffUtil.getItemInStaff(staffStack) != class_1802.field_8866) return false
        // changeStaffMode is tested before adjustSetting, so if both keys are held only the mode
        // scroll runs.
        if (CommandBlockKeyBindingHandler.changeStaffMode.method_1434()) {
            CommandBlockKeyBindingHandler.onMouseScroll(vertical)
            return true
        }
        if (CommandBlockKeyBindingHandler.adjustSetting.method_1434()) {
            CommandBlockKeyBindingHandler.onAdjustSettingScroll(vertical)
            return true
        }
        // Scrolling with the staff but no modifier key stays unconsumed.
        return false
    }

    /**
     * Mouse button handler. Returns true if the press was fully handled (caller should cancel).
     * Left-click confirms and right-click closes an open quick-select HUD.
     * Right-click runs the selected ability's action; left-click runs its primary action.
     */
    fun handleButton(button: Int, action: Int): Boolean {
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return false
        // Any non-null client.field_1755 makes the handler step aside before HUDs or abilities are
        // touched.
        if (client.field_1755 != null) return false

        // Only process PRESS (not release/repeat)
        if (action != GLFW.GLFW_PRESS) return false

        // Quick-select HUDs first (left-click confirms, right-click closes)
        closeQuickHudsIfStaffGone()
        // Buttons other than left and right return false, leaving the HUD open and the press
        // unconsumed.
        if (QuickCommandHud.isOpen) {
            when (button) {
                GLFW.GLFW_MOUSE_BUTTON_LEFT -> QuickCommandHud.confirm()
                GLFW.GLFW_MOUSE_BUTTON_RIGHT -> QuickCommandHud.close()
                else -> return false
            }
            return true
        }
        if (QuickProjectileHud.isOpen) {
            when (button) {
                GLFW.GLFW_MOUSE_BUTTON_LEFT -> QuickProjectileHud.confirm()
                GLFW.GLFW_MOUSE_BUTTON_RIGHT -> QuickProjectileHud.close()
                else -> return false
            }
            return true
        }
        if (QuickBlockHud.isOpen) {
            when (button) {
                GLFW.GLFW_MOUSE_BUTTON_LEFT -> QuickBlockHud.confirm()
                GLFW.GLFW_MOUSE_BUTTON_RIGHT -> QuickBlockHud.close()
                else -> return false
            }
            return true
        }

        // If no right-click rule below matches, control reaches the left-button check and returns
        // false.
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            val staffStack = player.method_6047()
            if (StaffUtil.getItemInStaff(staffStack) == class_1802.field_8866) {
                // AbilityDataComponent(1) is passed as the fallback, so a stack without
                // SELECTED_ABILITY is treated as ability 1.
                val ability = staffStack.method_57825(
                    DataComponentTypes.SELECTED_ABILITY.get(),
                    AbilityDataComponent(1)
                ).selectedAbility
                // Ability 3 + left Ctrl + right-click: pick the targeted block and send it to the server
                if (ability == 3 && class_3675.method_15987(client.method_22683().method_4490(), GLFW.GLFW_KEY_LEFT_CONTROL)) {
                    // The ray reaches 24.0 blocks. Only a hit of type field_1332 whose block item
                    // is a class_1747 sends anything.
                    val hit = player.method_5745(24.0, 0f, false)
                    if (hit is class_3965 && hit.method_17783() == class_239.class_240.field_1332) {
                        val pickedState = client.field_1687?.method_8320(hit.method_17777())
                        val pickedItem = pickedState?.method_26204()?.method_8389()
                        if (pickedItem is class_1747) {
                            // The item's numeric id from the class_7923.field_41178 registry is
                            // what the server receives.
                            SelectBlockC2SPacket(
                                class_7923.field_41178.method_10206(pickedItem)
                            ).sendToServer()
                            // The chat message and sound are local feedback and play right after
                            // sending, without waiting for a server reply.
                            val blockName = pickedItem.method_7848().string
                            player.method_7353(
                                class_2561.method_43470("§7[§aPick§7] §f$blockName"), true
                            )
                            client.method_1483().method_4873(
                                class_1109.method_47978(class_3417.field_15015, 1.3f)
                            )
                        }
                    }
                    // This returns true even when nothing was picked. Because this check comes
                    // first, Ctrl plus right-click with ability 3 never reaches the sneak or
                    // surface rules below.
                    return true
                }
                // Electrify ability + right-click without sneaking = electrify the aimed living entity
                if (ability == 2 && !client.field_1690.field_1832.method_1434()) {
                    // The raycast is tried first, and client.field_1692 is only a fallback. The
                    // fallback must be a living entity other than the player, must pass
                    // method_5805, and must be within ELECTRIFY_REACH. At the reach of 6.0, the
                    // raycast's squared limit is 36.0.
                    val electrifyTarget = raycastLivingTarget(client, ELECTRIFY_REACH)
                        ?: (client.field_1692 as? class_1309)
                            ?.takeIf { it != player && it.method_5805() && it.method_5739(player) <= ELECTRIFY_REACH }
                    // With no target, the press falls through. No later rule matches ability 2, so
                    // it ends unconsumed.
                    if (electrifyTarget != null) {
                        ElectrifyEntityC2SPacket(electrifyTarget.method_5628()).sendToServer()
                        return true
                    }
                }
                // Sneak+right-click while block tracking a defense wall = re-choose its area.
                if (ability == 3 && client.field_1690.field_1832.method_1434() &&
                    ClientPlacementState.placementMode == PlacementMode.BLOCK_TRACKER &&
                    ClientPlacementState.blockTrackerMode == BlockTrackerMode.DEFENSE_WALL) {
                    // The packet carries no data, so the server decides what to reselect.
                    ReselectDefenseWallC2SPacket.sendToServer()
                    return true
                }
                // Sneak+right-click in SINGLE_BLOCK placement toggles single-block mode.
                if (ability == 3 && client.field_1690.field_1832.method_1434() &&
                    ClientPlacementState.placementMode == PlacementMode.SINGLE_BLOCK) {
                    // The placement modes tested here and in the fill rule differ, so at most one
                    // of the two applies.
                    ToggleSingleBlockModeC2SPacket.sendToServer()
                    return true
                }
                // Sneak+right-click in FILL placement toggles fill mode.
                if (ability == 3 && client.field_1690.field_1832.method_1434() &&
                    ClientPlacementState.placementMode == PlacementMode.FILL) {
                    ToggleFillModeC2SPacket.sendToServer()
                    return true
                }
                // Right-click while the beam is in bound mode toggles the bound beam.
                if (ability == 1 && CommandBlockUseHoldHandler.beamModeBound) {
                    ToggleBoundBeamC2SPacket.sendToServer()
                    return true
                }
                // While shielder: sneak+right-click on a player adds a friend; on another living entity protects it
                if (ability == 5 && client.field_1690.field_1832.method_1434()) {
                    // The raycast already skips the player. The extra check keeps the friend and
                    // protect packets from naming the player.
                    val shieldTarget = raycastLivingTarget(client, 24.0)
                    if (shieldTarget != null && shieldTarget != player) {
                        if (shieldTarget is class_1657) {
                            // Players are sent by UUID together with their display name string and
                            // a true flag. Other living entities are sent by numeric id.
                            SetShieldFriendC2SPacket(
                                shieldTarget.method_5667(), shieldTarget.method_5477().string, true
                            ).sendToServer()
                        } else {
                            SetShieldEntityC2SPacket(shieldTarget.method_5628()).sendToServer()
                        }
                        return true
                    }
                }
                // SURFACE_MOVE placement: sneak+right-click re-chooses the area; plain right-click
                // toggles selection of the surface block.
                if (ability == 3 && ClientPlacementState.placementMode == PlacementMode.SURFACE_MOVE) {
                    if (client.field_1690.field_1832.method_1434()) {
                        ReselectSurfaceC2SPacket.sendToServer()
                    } else {
                        ToggleSurfaceSelectC2SPacket.sendToServer()
                    }
                    return true
                }
            }
        }

        // Every non-left button that reached this point, including unmatched right-clicks, ends
        // here unconsumed.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return false
        val staffStack = player.method_6047()
        if (StaffUtil.getItemInStaff(staffStack) != class_1802.field_8866) return false

        val ability = staffStack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        ).selectedAbility

        // Held beam mode launches before the living-entity check below, so it fires even while
        // aiming at an entity.
        if (ability == 1 && !CommandBlockUseHoldHandler.beamModeBound) {
            LaunchHeldEntityC2SPacket.sendToServer()
            return true
        }

        // Leave left-clicks on a living entity to vanilla
        if (ability != 6) {
            // For every ability except 6, a live living target other than the player hands the
            // click back to vanilla. Ability 6 skips this so the commands HUD can open on that
            // entity.
            val le = client.field_1692 as? class_1309
            if (le != null && le.method_5805() && le != player) return false
        }

        if (ability == 3) {
            // In defense-wall tracking, a left-click releases the wall.
            val inTracking = ClientPlacementState.placementMode == PlacementMode.BLOCK_TRACKER &&
                ClientPlacementState.blockTrackerMode == BlockTrackerMode.DEFENSE_WALL
            if (inTracking) {
                // Releasing the wall takes priority over setting pos1 or opening the block HUD.
                ReleaseDefenseWallC2SPacket.sendToServer()
                return true
            }
            // Look at block = set pos1; otherwise open the quick-select HUD if enabled
            val lookingAtBlock = client.field_1765?.method_17783() == class_239.class_240.field_1332
            if (lookingAtBlock) {
                SetFillPos1C2SPacket().sendToServer()
                return true
            } else if (CommandBlockConfig.quickChoosePlacement) {
                QuickBlockHud.open()
                return true
            }
            return false
        } else if (ability == 4) {
            // Control-projectile HUD active: shoot; otherwise open the quick-select HUD if enabled
            if (ControlProjectileHud.active) {
                // While the control-projectile HUD is active, each left-click shoots and the quick
                // projectile HUD cannot open.
                ControlShootC2SPacket.sendToServer()
                return true
            } else if (CommandBlockConfig.quickChooseProjectile) {
                QuickProjectileHud.open()
                return true
            }
            return false
        } else if (ability == 6) {
            if (!CommandBlockConfig.quickChooseCommands) return false
            // The 24.0 raycast picks the target. With none, the HUD opens on the player's own
            // UUID, so it always opens when enabled.
            val target = raycastLivingTarget(client, 24.0)
            if (target != null) {
                QuickCommandHud.open(target.method_5667())
            } else {
                QuickCommandHud.open(player.method_5667())
            }
            return true
        }
        return false
    }


    /**
     * Casts from player.method_5836(1.0f) along player.method_5828(1.0f) scaled by range, over the
     * player's box stretched along that ray and expanded by 1.0. Only living, alive entities other
     * than the player count, and the last argument is the squared limit. For example, a range of
     * 24.0 gives 576.0. Returns null when there is no player, no hit, or a hit that is not a
     * class_1309.
     */
    private fun raycastLivingTarget(client: class_310, range: Double): class_1309? {
        val player = client.field_1724 ?: return null
        val start = player.method_5836(1.0f)
        val dir = player.method_5828(1.0f)
        val end = start.method_1019(dir.method_1021(range))
        val broad = player.method_5829().method_18804(dir.method_1021(range)).method_1014(1.0)
        val hit = class_1675.method_18075(
            player, start, end, broad,
            { it is class_1309 && it.method_5805() && it != player },
            range * range
        )
        return hit?.method_17782() as? class_1309
    }
}
