/*
 * Polls the staff key bindings on every client tick and turns them into server packets, screen
 * openings and local state changes. The work is gated on the main-hand stack having
 * class_1802.field_8866 in the staff and on the selected ability number stored on that stack, 1
 * through 6, defaulting to 1. Private fields remember what was last seen or sent, so most packets
 * fire only on a change, a rising edge or a cooldown. Two public scroll entry points work outside
 * the tick. One cycles the ability and the other adjusts the active ability's setting, first
 * locally and then, when method_1542 is false, on the server.
 */
package draberio.avm_staff.internal.event_handler

import dev.architectury.event.events.client.ClientTickEvent
import dev.architectury.registry.client.keymappings.KeyMappingRegistry

import net.minecraft.class_1109
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1675
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3417
import net.minecraft.class_3675
import net.minecraft.class_7923

import opekope2.avm_staff.util.StaffUtil

import org.lwjgl.glfw.GLFW

import draberio.avm_staff.commandblock.ArmedCommandClient
import draberio.avm_staff.commandblock.ClientBeamState
import draberio.avm_staff.commandblock.ClientPlacementState
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.ControlProjectileHud
import draberio.avm_staff.commandblock.StructurePreviewClient
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.internal.networking.c2s.play.AdjustStaffSettingC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.AdjustSurfaceOffsetC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ChangeStaffAbilityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ControlShootC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ControlSummonC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ControlTargetC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.CycleBeamModeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.CyclePlacementModeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ExecuteCommandC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.FloorMakeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.PlaceStairC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectBlockC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectTargetPlayerC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetBeamColorC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetChokingC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetPaintModifierC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SyncShieldVisualsC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleAdvancedControlC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleSurfaceSubmodeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.UnelectrifyC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.UnelectrifyEntityC2SPacket
import draberio.avm_staff.internal.screen.BlockSelectionData
import draberio.avm_staff.internal.screen.BlockSelectionScreen
import draberio.avm_staff.internal.screen.CommandConfigScreen
import draberio.avm_staff.internal.screen.CommandSelectionScreen
import draberio.avm_staff.internal.screen.ProjectileLauncherScreen
import draberio.avm_staff.internal.screen.ShieldWhitelistScreen
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler
import draberio.avm_staff.util.BlockTrackerMode
import draberio.avm_staff.util.ShaperShape

/**
 * Holds all binding and edge-detection state as singleton fields, so these values are shared
 * across every tick and both scroll entry points.
 */
object CommandBlockKeyBindingHandler : ClientTickEvent.Client {

    /**
     * Category key shared by every binding below, so they are grouped together in the controls
     * list.
     */
    private const val KEY_CATEGORY = "key.categories.avm_staff_commandblock"

    /**
     * Default GLFW key Z. It is read elsewhere only through the public changeStaffMode getter.
     */
    private val CHANGE_STAFF_MODE_INTERNAL = class_304(
        "key.avm_staff.change_staff_mode",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_Z,
        KEY_CATEGORY
    )

    /**
     * Read-only view of the private binding, so outside code can query it but cannot swap it.
     */
    val changeStaffMode: class_304
        get() = CHANGE_STAFF_MODE_INTERNAL

    private val ADJUST_SETTING_INTERNAL = class_304(
        "key.avm_staff.adjust_setting",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_GRAVE_ACCENT,
        KEY_CATEGORY
    )

    val adjustSetting: class_304
        get() = ADJUST_SETTING_INTERNAL

    /**
     * Read with method_1434 and then reset at once with method_23481(false), unlike the other
     * bindings, which are drained with method_1436.
     */
    private val CYCLE_PLACEMENT_MODE = class_304(
        "key.avm_staff.cycle_placement_mode",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_LEFT_ALT,
        KEY_CATEGORY
    )

    private val OPEN_ABILITY_SETTINGS = class_304(
        "key.avm_staff.open_ability_settings",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_V,
        KEY_CATEGORY
    )

    private val RIDE_STAFF = class_304(
        "key.avm_staff.ride_staff",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_G,
        KEY_CATEGORY
    )

    private val UNDO_COMMAND = class_304(
        "key.avm_staff.undo_command",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_U,
        KEY_CATEGORY
    )

    /**
     * Shared by several handlers: the surface submode toggle, paint-modifier sync, projectile
     * summon and the stair builder. It also names the key shown by buildModifierKeyName.
     */
    private val PAINT_MODIFIER = class_304(
        "key.avm_staff.paint_modifier",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_TAB,
        KEY_CATEGORY
    )

    /**
     * These helpers read their bindings at call time, so UNELECTRIFY and CHOKE being declared
     * further down does not matter once the object has been initialised.
     */
    fun isPaintModifierDown(): Boolean = PAINT_MODIFIER.method_1434()
    fun buildModifierKeyName(): String = PAINT_MODIFIER.method_16007().string
    fun adjustKeyName(): String = ADJUST_SETTING_INTERNAL.method_16007().string
    fun unelectrifyKeyName(): String = UNELECTRIFY.method_16007().string

    private val UNELECTRIFY = class_304(
        "key.avm_staff.unelectrify",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_X,
        KEY_CATEGORY
    )

    private val CHOKE = class_304(
        "key.avm_staff.choke",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_C,
        KEY_CATEGORY
    )

    fun chokeKeyName(): String = CHOKE.method_16007().string

    /**
     * The last choke state sent to the server. It starts false, matching a released key, so
     * nothing is sent until the key first goes down.
     */
    private var chokeSent = false

    /**
     * Sends a packet only when the computed state differs from chokeSent. Opening a screen, or
     * having no player, counts as released. Holding the key and then opening a screen therefore
     * sends a single false.
     */
    private fun handleChokeSync(client: class_310) {
        val held = client.field_1724 != null && client.field_1755 == null && CHOKE.method_1434()
        if (held == chokeSent) return
        chokeSent = held
        SetChokingC2SPacket(held).sendToServer()
    }

    /**
     * Keys 1 to 6 match the selected-ability numbers used throughout. The § codes set the chat
     * colour of each name shown by onMouseScroll.
     */
    private val abilityNames = mapOf(
        1 to "§bBeam",
        2 to "§eElectrify",
        3 to "§aPlacement",
        4 to "§cProjectile",
        5 to "§9Shield",
        6 to "§6Commands"
    )

    /**
     * Runs on first access to this object and registers nine bindings with the registry. A binding
     * left out of this block is never registered there.
     */
    init {
        KeyMappingRegistry.register(CYCLE_PLACEMENT_MODE)
        KeyMappingRegistry.register(CHANGE_STAFF_MODE_INTERNAL)
        KeyMappingRegistry.register(ADJUST_SETTING_INTERNAL)
        KeyMappingRegistry.register(OPEN_ABILITY_SETTINGS)
        KeyMappingRegistry.register(RIDE_STAFF)
        KeyMappingRegistry.register(UNDO_COMMAND)
        KeyMappingRegistry.register(PAINT_MODIFIER)
        KeyMappingRegistry.register(UNELECTRIFY)
        KeyMappingRegistry.register(CHOKE)
    }

    /**
     * Re-armed only while PAINT_MODIFIER is released, so holding the key toggles at most once.
     */
    private var surfaceSubmodeReady = true

    /**
     * The ready flag is cleared before the player, staff and mode checks. A press made while those
     * checks fail is used up and will not toggle later while the key stays held. The flip of
     * surfaceResize happens locally as well as being sent, so later scroll feedback can read it
     * right away.
     */
    private fun handleSurfaceSubmode(client: class_310) {
        if (!PAINT_MODIFIER.method_1434()) {
            surfaceSubmodeReady = true
            return
        }
        if (!surfaceSubmodeReady) return
        surfaceSubmodeReady = false

        val player = client.field_1724 ?: return
        if (StaffUtil.getItemInStaff(player.method_6047()) != class_1802.field_8866) return
        if (ClientPlacementState.placementMode != PlacementMode.SURFACE_MOVE) return

        ClientPlacementState.surfaceResize = !ClientPlacementState.surfaceResize
        ToggleSurfaceSubmodeC2SPacket.sendToServer()
    }

    private var paintModifierSent = false
    /**
     * Int.MIN_VALUE marks "nothing sent yet" and is restored whenever there is no player. The
     * current colour is then sent again on the next tick that has one.
     */
    private var lastSentBeamColor = Int.MIN_VALUE

    private fun handleBeamColorSync(client: class_310) {
        // Resetting here means that leaving and rejoining a world resends the beam colour, even if
        // the config did not change.
        if (client.field_1724 == null) { lastSentBeamColor = Int.MIN_VALUE; return }
        val current = CommandBlockConfig.beamColor
        if (current == lastSentBeamColor) return
        lastSentBeamColor = current
        SetBeamColorC2SPacket(current).sendToServer()
    }

    private var lastSentShieldColor = Int.MIN_VALUE
    /**
     * NaN never equals any Double, including itself. The comparison in handleShieldVisualsSync
     * therefore fails after a reset and forces one send.
     */
    private var lastSentShieldWobble = Double.NaN

    private fun handleShieldVisualsSync(client: class_310) {
        if (client.field_1724 == null) {
            lastSentShieldColor = Int.MIN_VALUE
            lastSentShieldWobble = Double.NaN
            return
        }
        val c = CommandBlockConfig.shieldColor
        val w = CommandBlockConfig.shieldWobble
        // Colour and wobble travel together. A change in either one resends both values in one
        // packet.
        if (c == lastSentShieldColor && w == lastSentShieldWobble) return
        lastSentShieldColor = c
        lastSentShieldWobble = w
        SyncShieldVisualsC2SPacket(c, w).sendToServer()
    }

    /**
     * Set false after a stair is placed. It becomes true again as soon as any gate in
     * handleStairBuilder fails, for example when jump is released.
     */
    private var stairJumpReady = true

    /**
     * The previous tick's use-key state for handleCommandRightClick, used to detect the tick the
     * key goes down.
     */
    private var commandUseWasDown = false
    /**
     * Remembers that FloorMakeC2SPacket(true) has been sent, so exactly one false follows when the
     * conditions stop holding.
     */
    private var floorMakeWasActive = false
    private var controlUseWasDown = false
    /**
     * Cooldowns count down once per tick while the key stays held. A value of 4 gives one packet
     * every 4 ticks; see handleControlProjectiles.
     */
    private var controlSummonCooldown = 0
    private var controlShootCooldown = 0

    /**
     * The order matters within a single tick. Cycling to the control mode runs first, so
     * handleControlProjectiles sees the HUD as active on the same tick. The three use-key handlers
     * each read field_1904 independently.
     */
    override fun tick(client: class_310) {
        handleCyclePlacementMode(client)
        handleOpenAbilitySettings(client)
        handleStairBuilder(client)
        handleControlProjectiles(client)
        handleFloorMaker(client)
        handleCommandRightClick(client)
        handleRideToggle(client)
        handlePaintModifierSync(client)
        handleChokeSync(client)
        handleUnelectrify(client)
        handleBeamColorSync(client)
        handleShieldVisualsSync(client)
        handleSurfaceSubmode(client)

        // Drain queued presses so at most one undo is sent per tick.
        var shouldUndo = false
        // method_1436 is called until it returns false, so any number of queued presses collapses
        // into one flag.
        while (UNDO_COMMAND.method_1436()) shouldUndo = true
        if (shouldUndo) {
            val player = client.field_1724
            // Null-safe chain: with no player, itemInStaff is null and the comparison below fails,
            // so nothing is sent.
            val itemInStaff = player?.method_6047()?.let { StaffUtil.getItemInStaff(it) }
            if (itemInStaff == class_1802.field_8866) {
                // Passes the text "commandstaff undo" to field_3944.method_45730 instead of
                // sending a dedicated packet.
                player?.field_3944?.method_45730("commandstaff undo")
            }
        }
    }

    /**
     * Same change-only scheme as handleChokeSync, tracked separately through paintModifierSent.
     */
    private fun handlePaintModifierSync(client: class_310) {
        val held = client.field_1724 != null && client.field_1755 == null && PAINT_MODIFIER.method_1434()
        if (held == paintModifierSent) return
        paintModifierSent = held
        SetPaintModifierC2SPacket(held).sendToServer()
    }

    /**
     * Acts only with ability 2. A single method_1436 call handles one queued press per tick, so
     * further presses stay queued for later ticks.
     */
    private fun handleUnelectrify(client: class_310) {
        if (!UNELECTRIFY.method_1436()) return
        val player = client.field_1724 ?: return
        if (StaffUtil.getItemInStaff(player.method_6047()) != class_1802.field_8866) return
        val ability = player.method_6047().method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1)).selectedAbility
        if (ability != 2) return
        // Reach 6.0 sets the ray end at eye plus look×6. The last argument is 6×6 = 36, a squared
        // distance.
        val reach = 6.0
        val eye = player.method_5836(1f)
        val look = player.method_5828(1f)
        // The search box starts from the player's box, is extended along look×6 with method_18804
        // and is grown by 1.0 with method_1014, so entities near the ray are considered.
        val box = player.method_5829().method_18804(look.method_1021(reach)).method_1014(1.0)
        val hit = class_1675.method_18075(
            player, eye, eye.method_1019(look.method_1021(reach)), box,
            { entity -> entity is class_1309 && entity.method_5805() && entity !== player },
            reach * reach
        )
        // Without a raycast hit, fall back to the living entity under the crosshair.
        val target = hit?.method_17782() as? class_1309
            ?: ((client.field_1692 as? class_1309)?.takeIf { it !== player && it.method_5805() })
        // An entity-specific packet is sent when a target is found. Otherwise the packet without
        // an entity is sent.
        if (target != null) {
            UnelectrifyEntityC2SPacket(target.method_5628()).sendToServer()
        } else {
            UnelectrifyC2SPacket().sendToServer()
        }
    }

    /**
     * Returns before draining when there is no player, so presses made in that state stay queued.
     * Several queued presses give one toggle, not a pair that cancels out.
     */
    private fun handleRideToggle(client: class_310) {
        val player = client.field_1724 ?: return
        var toToggle = false
        while (RIDE_STAFF.method_1436()) toToggle = true
        if (toToggle) RideHandler.toggleMount(player)
    }

    /**
     * Works on the rising edge: justPressed is true only on the first tick the use key is down
     * with no screen open.
     */
    private fun handleCommandRightClick(client: class_310) {
        val player = client.field_1724
        val isDown = player != null && client.field_1755 == null &&
                client.field_1690.field_1904.method_1434()
        val justPressed = isDown && !commandUseWasDown
        // The edge state is updated before the preview check. If the key is still held when the
        // preview ends, that hold does not count as a new press.
        commandUseWasDown = isDown
        if (StructurePreviewClient.active) return   // preview takes over right-click
        if (!justPressed || player == null) return

        if (StaffUtil.getItemInStaff(player.method_6047()) != class_1802.field_8866) return
        val ability = player.method_6047().method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1)).selectedAbility
        if (ability != 6) return

        // Sneak held => (re)set the command target to the aimed entity (or yourself) instead of firing
        if (client.field_1690.field_1832.method_1434()) {
            val aimed = client.field_1692
            val target = aimed?.method_5667() ?: player.method_5667()
            SelectTargetPlayerC2SPacket(target).sendToServer()
            SelectTargetPlayerC2SPacket.setSelectedTarget(player.method_5667(), target)
            val name = (aimed?.method_5477()?.string) ?: "yourself"
            CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§6Staff§7] §aTarget: §f$name"), true)
            return
        }

        // Nothing happens until a command has been armed through the ability 6 settings screens in
        // handleOpenAbilitySettings.
        val armed = ArmedCommandClient.armed ?: return
        // The target comes from the local store written by the sneak branch, not from the armed
        // packet's own target.
        val target = SelectTargetPlayerC2SPacket.getSelectedTarget(player.method_5667())
        ExecuteCommandC2SPacket(
            armed.commandId, armed.duration, armed.amplifier, armed.showParticles,
            armed.amount, target, armed.extra
        ).sendToServer()
    }

    /**
     * Unlike the other use-key handlers, this sends true on every tick the whole condition holds,
     * and then a single false on the first tick it stops holding.
     */
    private fun handleFloorMaker(client: class_310) {
        val player = client.field_1724
        val isActive = player != null && client.field_1755 == null &&
                client.field_1690.field_1904.method_1434() &&
                StaffUtil.getItemInStaff(player.method_6047()) == class_1802.field_8866 &&
                player.method_6047().method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1)).selectedAbility == 3 &&
                ClientPlacementState.placementMode == PlacementMode.BLOCK_TRACKER &&
                ClientPlacementState.blockTrackerMode == BlockTrackerMode.FLOOR_MAKER

        // When neither branch matches, nothing is sent. Idle ticks produce no packets.
        when {
            isActive -> {
                FloorMakeC2SPacket(true).sendToServer()
                floorMakeWasActive = true
            }
            floorMakeWasActive -> {
                FloorMakeC2SPacket(false).sendToServer()
                floorMakeWasActive = false
            }
        }
    }

    /**
     * The try/catch keeps an exception here from escaping tick, so the handlers after this one
     * still run. The stack trace is printed and the rest of this method is skipped.
     */
    private fun handleControlProjectiles(client: class_310) {
        try {
            val player = client.field_1724 ?: return

            val isStaff = StaffUtil.getItemInStaff(player.method_6047()) == class_1802.field_8866
            val ability = if (isStaff)
                player.method_6047().method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1)).selectedAbility
            else 0

            // Leaving the staff, or switching to any ability other than 4, shuts the control HUD
            // down. isDown and atkDown below then become false.
            if (ControlProjectileHud.active && (!isStaff || ability != 4)) {
                ControlProjectileHud.deactivate()
            }

            val isDown = ControlProjectileHud.active && client.field_1755 == null &&
                client.field_1690.field_1904.method_1434()

            // Holding the paint modifier with use repeats the summon. Trace: tick 1 sends and sets
            // 4, then decrements to 3; ticks 2 to 4 count 3→2→1→0; tick 5 sends again. Without the
            // modifier, only the press edge sends a target.
            when {
                isDown && PAINT_MODIFIER.method_1434() -> {
                    if (controlSummonCooldown <= 0) {
                        ControlSummonC2SPacket.sendToServer()
                        controlSummonCooldown = 4
                    }
                }
                isDown && !controlUseWasDown -> ControlTargetC2SPacket.sendToServer()
            }
            // Releasing either key zeroes the cooldown, so the next press fires at once.
            // controlUseWasDown is updated even on summon ticks, so letting go of the modifier
            // while use is still held does not send a target.
            if (!isDown || !PAINT_MODIFIER.method_1434()) controlSummonCooldown = 0
            if (controlSummonCooldown > 0) controlSummonCooldown--
            controlUseWasDown = isDown

            // The attack key uses the same 4-tick cooldown pattern with its own counter,
            // independent of the use key.
            val atkDown = ControlProjectileHud.active && client.field_1755 == null &&
                client.field_1690.field_1886.method_1434()
            if (atkDown) {
                if (controlShootCooldown <= 0) {
                    ControlShootC2SPacket.sendToServer()
                    controlShootCooldown = 4
                }
            } else {
                controlShootCooldown = 0
            }
            if (controlShootCooldown > 0) controlShootCooldown--
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Places one stair per jump hold. All of these must be true: staff in hand, ability 3,
     * modifier held, jump held, forward held and method_24828. Each early return re-arms the flag.
     */
    private fun handleStairBuilder(client: class_310) {
        val player = client.field_1724 ?: return

        if (StaffUtil.getItemInStaff(player.method_6047()) != class_1802.field_8866) {
            stairJumpReady = true
            return
        }

        val ability = player.method_6047().method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1)).selectedAbility
        if (ability != 3) {
            stairJumpReady = true
            return
        }

        if (!PAINT_MODIFIER.method_1434()) {
            stairJumpReady = true
            return
        }

        val isJumping = client.field_1690.field_1903.method_1434()
        if (!isJumping) {
            stairJumpReady = true
            return
        }

        val isMovingForward = client.field_1690.field_1894.method_1434()
        // When forward or method_24828 is false but the other gates pass, stairJumpReady is left
        // unchanged. A jump that starts while airborne can still place a stair once the player
        // touches down, provided jump is still held.
        if (isMovingForward && player.method_24828() && stairJumpReady) {
            PlaceStairC2SPacket().sendToServer()
            stairJumpReady = false
        }
    }

    private fun handleCyclePlacementMode(client: class_310) {
        if (!CYCLE_PLACEMENT_MODE.method_1434()) return
        // Clearing the binding happens before the player and staff checks, so a press is used up
        // even when nothing comes of it.
        CYCLE_PLACEMENT_MODE.method_23481(false)

        val player = client.field_1724 ?: return

        val staffStack = player.method_6047()
        if (StaffUtil.getItemInStaff(staffStack) == class_1802.field_8866) {
            val ability = staffStack.method_57825(
                DataComponentTypes.SELECTED_ABILITY.get(),
                AbilityDataComponent(1)
            ).selectedAbility

            // Only abilities 1, 3 and 4 can cycle. Every other ability returns early, which also
            // skips the click sound.
            when (ability) {
                1 -> {
                    // The mode cannot be switched while a beam target is held.
                    if (ClientBeamState.target(player.method_5667()) != null) {
                        player.method_7353(
                            class_2561.method_43470("§7[§bBeam§7] §cRelease the entity before switching mode"),
                            true
                        )
                        return
                    }
                    CycleBeamModeC2SPacket.sendToServer()
                    // The server packet is sent first, then the local hold handler is told about
                    // the mode change.
                    CommandBlockUseHoldHandler.onCycleBeamMode()
                }
                3 -> {
                    CyclePlacementModeC2SPacket.sendToServer()
                }
                4 -> {
                    cycleProjectileMode(player)
                }
                else -> return
            }

            // The sound plays only when a case above completed without returning.
            client.method_1483()?.method_4873(
                class_1109.method_47978(class_3417.field_15015, 1.0f)
            )
        }
    }

    /**
     * Works out the current mode from local state, with the HUD taking priority over the advanced
     * flag, and moves to the next one. Example: HUD active gives 2, and (2+1)%3 = 0 goes back to
     * Normal. From Normal, 0 becomes 1, Advanced.
     */
    private fun cycleProjectileMode(player: class_1657) {
        val isAdvanced = CommandBlockHandler.isAdvancedControlEnabled(player.method_5667())
        val currentMode = when {
            ControlProjectileHud.active -> 2   // Controlling projectiles
            isAdvanced -> 1                    // Advanced control
            else -> 0                          // Normal
        }
        when ((currentMode + 1) % 3) {
            0 -> {
                if (ControlProjectileHud.active) ControlProjectileHud.deactivate()
                ToggleAdvancedControlC2SPacket(false).sendToServer()
                CommandBlockHandler.setAdvancedControl(player.method_5667(), false)
                CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§cProjectile§7] §fNormal mode"), true)
            }
            1 -> {
                if (ControlProjectileHud.active) ControlProjectileHud.deactivate()
                ToggleAdvancedControlC2SPacket(true).sendToServer()
                CommandBlockHandler.setAdvancedControl(player.method_5667(), true)
                CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§cProjectile§7] §eAdvanced control mode"), true)
            }
            // Entering control mode turns advanced control off both on the server and locally
            // before the HUD is activated, so the two modes never overlap.
            2 -> {
                ToggleAdvancedControlC2SPacket(false).sendToServer()
                CommandBlockHandler.setAdvancedControl(player.method_5667(), false)
                ControlProjectileHud.activate()
                CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§cProjectile§7] §bControlling projectiles mode"), true)
            }
        }
    }

    /**
     * Opens the settings screen for the current ability. Abilities 1 and 2, and any other value,
     * do nothing after the press is used up.
     */
    private fun handleOpenAbilitySettings(client: class_310) {
        if (!OPEN_ABILITY_SETTINGS.method_1436()) return

        val player = client.field_1724 ?: return

        val staffStack = player.method_6047()
        if (StaffUtil.getItemInStaff(staffStack) != class_1802.field_8866) return

        val ability = staffStack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        ).selectedAbility

        when (ability) {
            3 -> {
                client.method_1507(BlockSelectionScreen())
            }
            4 -> {
                // The launcher screen is seeded with the current projectile type and advanced flag
                // from CommandBlockHandler.
                val projectileType = CommandBlockHandler.getProjectileType(player.method_5667())
                val advancedControl = CommandBlockHandler.isAdvancedControlEnabled(player.method_5667())
                client.method_1507(ProjectileLauncherScreen(projectileType, advancedControl))
            }
            5 -> {
                // Open shield whitelist management screen
                client.method_1507(ShieldWhitelistScreen())
            }
            6 -> {
                // Commands: pick a command, then load it into the staff (executes on right-click).
                client.method_1507(CommandSelectionScreen { commandData ->
                    client.method_1507(CommandConfigScreen(commandData) { stored ->
                        val p = stored.parameters
                        // Missing or non-numeric parameters fall back to defaults: duration 30,
                        // level 0, amount 1. Kotlin's toBoolean is true only for "true" in any
                        // case, so any other particles text gives false.
                        val duration = p["duration"]?.toIntOrNull() ?: 30
                        val amplifier = p["level"]?.toIntOrNull() ?: 0
                        val showParticles = p["particles"]?.toBoolean() ?: true
                        val amount = p["amount"]?.toIntOrNull() ?: 1
                        val commandId = stored.commandId
                        val target = stored.targetUuid
                        val extra = p["extra"] ?: ""
                        val packet = ExecuteCommandC2SPacket(commandId, duration, amplifier, showParticles, amount, target, extra)
                        ArmedCommandClient.arm(packet, commandData.name)
                        // Closes the config screen once the command is armed, so the next
                        // right-click can reach handleCommandRightClick, which requires field_1755
                        // to be null.
                        client.method_1507(null)
                        CommandBlockConfig.feedback(player,
                            class_2561.method_43470("§7[§6Staff§7] §aLoaded §f${commandData.name}§a — right-click to cast"), false)
                    })
                })
            }
            else -> { }
        }
    }

    /**
     * Called with a scroll amount. It cycles the selected ability and wraps around within 1..6.
     */
    fun onMouseScroll(vertical: Double) {
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return

        val staffStack = player.method_6047()
        if (StaffUtil.getItemInStaff(staffStack) != class_1802.field_8866) return

        val currentAbility = staffStack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        ).selectedAbility

        // A positive amount moves down the list. Zero or negative moves up.
        val direction = if (vertical > 0) -1 else 1
        // Shifts to the 0..5 range, adds 6 so the remainder is never negative, then shifts back.
        // Examples: 1 with -1 gives (0-1+6)%6+1 = 6, and 6 with +1 gives (5+1+6)%6+1 = 1.
        val newAbility = ((currentAbility - 1 + direction + 6) % 6) + 1

        // Only the request is sent; the stack's component is not changed here. The feedback shows
        // the requested ability name.
        ChangeStaffAbilityC2SPacket(newAbility).sendToServer()

        client.method_1483()?.method_4873(
            class_1109.method_47978(class_3417.field_15015, 1.0f)
        )

        val abilityName = abilityNames[newAbility] ?: "§fUnknown"

        CommandBlockConfig.feedback(
            player,
            class_2561.method_43470("§7[§6Staff§7] $abilityName"),
            true
        )
    }

    /**
     * Scroll adjusts whichever setting belongs to the current ability. Each branch applies the
     * change through CommandBlockHandler locally and then reads the new value back for the
     * feedback line.
     */
    fun onAdjustSettingScroll(vertical: Double) {
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return

        val staffStack = player.method_6047()
        if (StaffUtil.getItemInStaff(staffStack) != class_1802.field_8866) return

        val ability = staffStack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        ).selectedAbility

        when (ability) {
            // For ability 3, the checks run in priority order: surface move, then defense wall,
            // then shaper stairs. Block selection is the fallback.
            3 -> {
                // Placement ability — surface move offset when in SURFACE_MOVE mode
                if (ClientPlacementState.placementMode == PlacementMode.SURFACE_MOVE) {
                    val delta = if (vertical > 0) 1 else -1
                    AdjustSurfaceOffsetC2SPacket(delta).sendToServer()
                    client.method_1483()?.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
                    // The label depends on the surfaceResize submode, which handleSurfaceSubmode
                    // toggles. Resize reads extrude/intrude and move reads move +/move −.
                    val word = if (ClientPlacementState.surfaceResize) {
                        if (delta > 0) "extrude" else "intrude"
                    } else {
                        if (delta > 0) "move +" else "move \u2212"
                    }
                    CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§aSurface§7] §f$word"), true)
                    return
                }
                // Block Tracker Defense Wall — scroll adjusts distance
                if (ClientPlacementState.placementMode == PlacementMode.BLOCK_TRACKER &&
                    ClientPlacementState.blockTrackerMode == BlockTrackerMode.DEFENSE_WALL) {
                    val delta = if (vertical > 0) 1.0 else -1.0
                    CommandBlockHandler.adjustDefenseWallDistance(player.method_5667(), delta)
                    if (!client.method_1542()) {
                        AdjustStaffSettingC2SPacket(setting = AdjustStaffSettingC2SPacket.SETTING_WALL_DISTANCE, delta = delta).sendToServer()
                    }
                    client.method_1483()?.method_4873(
                        class_1109.method_47978(class_3417.field_15015, 1.0f)
                    )
                    // The format %.0f rounds the distance to a whole number for display.
                    CommandBlockConfig.feedback(player, class_2561.method_43470(
                        "§7[§cDefense Wall§7] Distance: §f%.0f".format(CommandBlockHandler.getDefenseWallDistance(player.method_5667()))
                    ), true)
                    return
                }
                // Block Shaper — Stairs: scroll trims/extends the step count.
                if (ClientPlacementState.placementMode == PlacementMode.BLOCK_TRACKER &&
                    ClientPlacementState.blockTrackerMode == BlockTrackerMode.SHAPER &&
                    CommandBlockHandler.getShaperShape(player.method_5667()) == ShaperShape.STAIRS) {
                    val delta = if (vertical > 0) 1 else -1
                    CommandBlockHandler.adjustShaperStairSteps(player.method_5667(), delta)
                    if (!client.method_1542()) {
                        AdjustStaffSettingC2SPacket(setting = AdjustStaffSettingC2SPacket.SETTING_STAIR_STEPS, delta = delta.toDouble()).sendToServer()
                    }
                    client.method_1483()?.method_4873(
                        class_1109.method_47978(class_3417.field_15015, 1.0f)
                    )
                    val steps = CommandBlockHandler.getShaperStairSteps(player.method_5667())
                    // Non-negative counts get an explicit plus sign: 0 shows "+0", 3 shows "+3",
                    // and -2 shows "-2".
                    val label = if (steps >= 0) "+$steps" else "$steps"
                    CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§eShaper§7] Stairs trim: §f$label §7(+ look up/down)"), true)
                    return
                }
                // Block selection — scroll to change selected block, update server
                val direction = if (vertical > 0) -1 else 1
                BlockSelectionData.scrollActivePack(direction)
                // The pack is scrolled before this check. If getSelectedBlock returns null, the
                // local selection has still moved but no packet, sound or feedback follows.
                val block = BlockSelectionData.getSelectedBlock() ?: return

                // The server receives the numeric id from class_7923.field_41178.method_10206
                // rather than the block object.
                val blockId = class_7923.field_41178.method_10206(block)
                SelectBlockC2SPacket(blockId).sendToServer()

                // This branch plays at 0.5, while every other branch uses 1.0.
                client.method_1483()?.method_4873(
                    class_1109.method_47978(class_3417.field_15015, 0.5f)
                )
                val packName = BlockSelectionData.getActivePackName()
                CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§6$packName§7] ${block.method_7848().string}"), true)
            }
            4 -> { // Projectile - adjust throw distance
                // Each notch changes the multiplier by 0.1, shown to one decimal place with an x
                // suffix.
                val delta = if (vertical > 0) 0.1 else -0.1
                CommandBlockHandler.adjustProjectileThrow(player.method_5667(), delta)
                if (!client.method_1542()) {
                    AdjustStaffSettingC2SPacket(setting = AdjustStaffSettingC2SPacket.SETTING_PROJECTILE_DISTANCE, delta = delta).sendToServer()
                }
                val newMult = CommandBlockHandler.getProjectileThrow(player.method_5667())
                client.method_1483()?.method_4873(
                    class_1109.method_47978(class_3417.field_15015, 1.0f)
                )
                CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§cProjectile§7] Throw distance: §f%.1fx".format(newMult)), true)
            }
            1 -> { // Beam - adjust distance
                val delta = if (vertical > 0) 0.5 else -0.5 // blocks
                // Applied locally; the setting packet is only sent when no integrated server is running.
                CommandBlockHandler.adjustBeamDistance(player.method_5667(), delta)
                if (!client.method_1542()) AdjustStaffSettingC2SPacket(setting = AdjustStaffSettingC2SPacket.SETTING_BEAM_DISTANCE, delta = delta).sendToServer()
                val newDistance = CommandBlockHandler.getBeamDistance(player.method_5667())
                client.method_1483()?.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
                CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§bBeam§7] Distance: §f%.1f".format(newDistance)), true)
            }
            5 -> { // Shield - adjust radius
                // The radius changes by 0.1 per notch, shown to one decimal place.
                val delta = if (vertical > 0) 0.1 else -0.1
                CommandBlockHandler.adjustDomeRadius(player.method_5667(), delta)
                if (!client.method_1542()) {
                    AdjustStaffSettingC2SPacket(setting = AdjustStaffSettingC2SPacket.SETTING_DOME_RADIUS, delta = delta).sendToServer()
                }
                val newRadius = CommandBlockHandler.getDomeRadius(player.method_5667())
                client.method_1483()?.method_4873(
                    class_1109.method_47978(class_3417.field_15015, 1.0f)
                )
                CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§9Shield§7] Radius: §f%.1f".format(newRadius)), true)
            }
            else -> {
                // Reached for ability 2 and ability 6, and for any unexpected value. It only shows
                // a message and sends nothing.
                CommandBlockConfig.feedback(
                    player,
                    class_2561.method_43470("§7[§6Staff§7] §cThis ability has no adjustable settings"),
                    true
                )
            }
        }
    }
}
