package draberio.avm_staff.internal.staff.handler

import java.util.ArrayDeque
import java.util.UUID
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1271
import net.minecraft.class_1294
import net.minecraft.class_1297
import net.minecraft.class_1299
import net.minecraft.class_1304
import net.minecraft.class_1308
import net.minecraft.class_1309
import net.minecraft.class_1320
import net.minecraft.class_1322
import net.minecraft.class_1541
import net.minecraft.class_1542
import net.minecraft.class_1657
import net.minecraft.class_1665
import net.minecraft.class_1667
import net.minecraft.class_1668
import net.minecraft.class_1675
import net.minecraft.class_1676
import net.minecraft.class_1677
import net.minecraft.class_1747
import net.minecraft.class_1750
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1838
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_238
import net.minecraft.class_2388
import net.minecraft.class_239
import net.minecraft.class_2390
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2680
import net.minecraft.class_2684
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3486
import net.minecraft.class_3959
import net.minecraft.class_3965
import net.minecraft.class_5134
import net.minecraft.class_6089
import net.minecraft.class_6880
import net.minecraft.class_7923
import net.minecraft.class_9285
import net.minecraft.class_9331
import net.minecraft.class_9334
import net.minecraft.server.MinecraftServer
import org.joml.Vector3f
import dev.architectury.event.EventResult
import opekope2.avm_staff.api.staff.StaffAttributeModifiersComponentBuilder
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.EnchantmentUtil
import opekope2.avm_staff.util.StaffUtil
import opekope2.avm_staff.util.StatUtil
import draberio.avm_staff.commandblock.ClientPlacementState
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.StaffTree
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.commandblock.content.Enchantments
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.content.ModParticles
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.content.ShieldWhitelistComponent
import draberio.avm_staff.internal.event_handler.CommandBlockKeyBindingHandler
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.internal.event_handler.ImmersiveBeamGrabHandler
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.internal.event_handler.RideMode
import draberio.avm_staff.internal.networking.c2s.play.SelectTargetPlayerC2SPacket
import draberio.avm_staff.internal.networking.s2c.play.BeamStateS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.ControlPoolTypesS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.ElectrifiedStateS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.PlacementStateS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.RideStateS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.ShieldSocialS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.ShieldStateS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.SurfaceSelectionS2CPacket
import draberio.avm_staff.util.BlockTrackerMode
import draberio.avm_staff.util.ShaperShape

/**
 * The handler itself holds only beam-grab state; the UUID-keyed maps in the companion are shared
 * by every instance and outlive any one of them, so a newly constructed handler sees existing
 * players' settings and unfinished builds.
 */
class CommandBlockHandler : StaffHandler() {
    
    /**
     * Static state and entry points. Maps are keyed by a player UUID unless noted, and entries are
     * mostly created lazily by getOrPut or read with a default, so a player who never touched a
     * setting simply has no entry.
     */
    companion object {
        /**
         * Set by the init block to the most recently constructed handler. While it is null the
         * forwarding functions (tickToggleBeams, toggleBoundBeam, launchHeldEntityForward,
         * floorMakeStep, isBeamHeld) do nothing or return false.
         */
        var instance: CommandBlockHandler? = null
        
        /**
         * Beam grab style per player. getBeamMode inserts HOLD on first read, so a missing entry
         * and HOLD behave the same.
         */
        private val beamModes = mutableMapOf<UUID, BeamMode>()
        /**
         * Control-mode projectile choice; getSelectedProjectileType reads ARROW for a missing
         * entry without storing it.
         */
        private val selectedProjectileTypes = mutableMapOf<UUID, ProjectileType>()
        
        
        /**
         * Players in control mode. tickControlledProjectiles walks this set and drops a player as
         * soon as the held ability is no longer ABILITY_PROJECTILE; every control entry point
         * returns early for players not in it.
         */
        private val controlModeActive = mutableSetOf<UUID>()
        /**
         * Index handed to ControlSelection.fromIndex when choosing which pool type to shoot, load
         * or summon; 0 when the player never chose.
         */
        private val controlSelectionIndex = mutableMapOf<UUID, Int>()
        /**
         * Last pool-type bitmask sent to each player. A new ControlPoolTypesS2CPacket goes out
         * only when the mask differs, and deactivateControlMode sends a zero mask only if an entry
         * existed.
         */
        private val lastControlPoolMask = mutableMapOf<UUID, Int>()
        /**
         * Player to the UUID of the single projectile they have loaded. The loaded entity is left
         * out of volleys and random picks, follows the staff tip each tick, and is used up by the
         * next shot.
         */
        private val loadedControlled = mutableMapOf<UUID, UUID>()
        
        /**
         * Player to the id of their control billboard, created on demand by
         * updateControlBillboard.
         */
        private val controlBillboards = mutableMapOf<UUID, UUID>()
        /**
         * Command text shown on the control billboard; each control action sets it, and a default
         * string stands in while it is absent.
         */
        private val controlCmdText = mutableMapOf<UUID, String>()
        
        /**
         * Half-size of the pool box: the box around the player's position is grown by 26 on every
         * side, so the pool is a cube 52 blocks across rather than a sphere.
         */
        private const val CONTROL_POOL_RADIUS = 26.0
        
        /**
         * Target locked by the first right-click in control mode; fireControlVolley removes it, so
         * each lock is good for exactly one volley.
         */
        private val controlTargets = mutableMapOf<UUID, ControlTarget>()

      
        /**
         * UUID to a world tick. handleSingleBlockPlacement stores a billboard id with the tick at
         * which that billboard's display time runs out, and tickSingleBlockBillboards prunes the
         * entries.
         */
        private val singleBlockBillboards = mutableMapOf<UUID, Long>()
        
        /**
         * Players whose shield flag is on; kept in step with ShieldDomeData.active by
         * handleShieldToggle, breakShieldDome, tickShieldDomes and clearStaffStateForPlayer.
         */
        private val activeShields = mutableSetOf<UUID>()
        
        /**
         * Wall-clock millisecond time until which a broken shield cannot be turned back on.
         */
        private val shieldBrokenUntil = mutableMapOf<UUID, Long>()
        /**
         * Ten seconds of cooldown after the dome's durability runs out.
         */
        private const val SHIELD_BREAK_COOLDOWN_MS = 10000L
        
        /**
         * Block item each player builds with; single-block, fill, tracker, floor maker, defense
         * wall and shaper all refuse to start and show a message when it is missing.
         */
        private val selectedBlocks = mutableMapOf<UUID, class_1747>()
        
        /**
         * Favorite palette per player; the set is created on the first toggle and may become empty
         * again.
         */
        private val favoriteBlocks = mutableMapOf<UUID, MutableSet<class_1747>>()
        
        /**
         * The four lastBeam maps are only ever cleared: on beam release, on stop using and when a
         * player is forgotten.
         */
        private val lastBeamDistances = mutableMapOf<UUID, Float>()
        private val lastBeamHeights = mutableMapOf<UUID, Float>()
        private val lastBeamPlayerPos = mutableMapOf<UUID, class_243>()
        private val lastBeamMoveSpeed = mutableMapOf<UUID, Float>()
        
        /**
         * Advanced-control entity per player, at most one; handleControlledEntityTick keeps it
         * ahead of the player, and onStoppedUsing launches it and drops the entry.
         */
        private val controlledEntities = mutableMapOf<UUID, ControlledEntityData>()
        
        /**
         * Grab visuals; startGrab, releaseGrab and updateGrabs are paired with every change to
         * heldEntities.
         */
        private val billboardHandler = ImmersiveBeamGrabHandler()
        /**
         * All text billboards come from this system and are known by the UUID it returns; each map
         * below that stores a billboard id hands it back to removeBillboard when the entry goes.
         */
        private val billboardSystem = GenericBillboardSystem()

 
        /**
         * Player to the billboard that follows their electrify target while the electrify use is
         * held; removed when the use stops.
         */
        private val electrifyBillboards = mutableMapOf<UUID, UUID>()
 
        /**
         * Player to the shield-size billboard kept above an active dome.
         */
        private val shieldBillboards = mutableMapOf<UUID, UUID>()
       
        /**
         * Command words that colorizeBillboard keeps grey like the first word; compared in lower
         * case.
         */
        private val BILLBOARD_LITERALS = setOf(
            "tp", "fill", "give", "clear", "kill", "effect", "attribute", "damage",
            "summon", "place", "template", "data", "merge", "modify", "entity", "block",
            "set", "base", "add", "value", "levels", "points"
        )
        /**
         * Emphasis styles cycled in this order over the non-literal words of a billboard line.
         */
        private val BILLBOARD_STYLES = arrayOf("§b", "§e", "§a", "§d", "§6")

        /**
         * Staff tip positions reported for players, with the world tick of the report;
         * getKnownStaffTip ignores stale or distant ones.
         */
        private val knownStaffTips = mutableMapOf<UUID, KnownTip>()

        /**
         * Light block placed at each player's staff tip, with its light level; tickStaffLights
         * moves it as the tip moves.
         */
        private val staffLights = mutableMapOf<UUID, StaffLight>()

       
        /**
         * Build mode per player; getPlacementMode inserts SINGLE_BLOCK on first read.
         */
        private val placementModes = mutableMapOf<UUID, PlacementMode>()

      
        /**
         * Push/pull depth per player, defaulting to 5 and kept within 1..10 by
         * adjustPushPullDepth.
         */
        private val pushPullDepth = mutableMapOf<UUID, Int>()
        
     
        /**
         * Length of the ray that finds the single-block paint target and the fallback position of
         * handleSingleBlockPlacement.
         */
        private const val SINGLE_BLOCK_RANGE = 5.0
        
        /**
         * Attack tracker and floor maker state per player. onStoppedUsing keeps a floor maker's
         * bridge but removes other trackers' blocks, while deactivateBlockTracker removes the
         * blocks of any tracker.
         */
        private val activeBlockTrackers = mutableMapOf<UUID, BlockTrackerData>()
      
        /**
         * Defense wall state, kept apart from activeBlockTrackers; its blocks list holds only the
         * wall blocks placed by the latest rebuild.
         */
        private val defenseWallTrackers = mutableMapOf<UUID, BlockTrackerData>()

        /**
         * Footprint used for the last rebuild. Removing an entry forces the next defense wall tick
         * to take the wall down and place it again, which is how sliding and reselection take
         * effect.
         */
        private val defenseWallFootprints = mutableMapOf<UUID, List<class_2338>>()

        /**
         * Block Y of the player's feet, recorded while they stand on the ground and reused while
         * they are airborne.
         */
        private val defenseWallFeetAnchor = mutableMapOf<UUID, Int>()

        /**
         * Extra distance the wall currently sits beyond DEFENSE_WALL_DISTANCE.
         */
        private val defenseWallPush = mutableMapOf<UUID, Double>()

      
        /**
         * Distance the wall is sliding toward; tickDefenseWallProtection moves defenseWallPush
         * toward it and removes it once reached.
         */
        private val defenseWallPushTarget = mutableMapOf<UUID, Double>()

        
        /**
         * Blocks moved per tick while sliding; a 3-block push takes five ticks at 0.6 each.
         */
        private const val DEFENSE_WALL_PUSH_SPEED = 0.6

        /**
         * Players whose wall no longer follows their aim. Once a released wall finishes sliding,
         * the defense wall tick only drops its billboard and leaves the blocks in the world.
         */
        private val defenseWallReleased = mutableSetOf<UUID>()
        
     
        /**
         * Players riding the staff; used for fall immunity, ability blocking and the flight sound.
         */
        private val ridingStaff = mutableSetOf<UUID>()
      
        /**
         * Ride mode per rider, stored as an ordinal and compared with RideMode.FORWARD.ordinal.
         */
        private val ridingStaffMode = mutableMapOf<UUID, Int>()
      
        /**
         * Wall-clock time until which fall damage is still cancelled after leaving the staff.
         */
        private val rideFallGraceUntil = mutableMapOf<UUID, Long>()

        /**
         * Three seconds of fall immunity after dismounting.
         */
        private const val RIDE_FALL_GRACE_MS = 3_000L
    
        /**
         * Players holding the paint modifier: continuous single-block painting and shaper shape
         * cycling depend on it.
         */
        private val paintModifierHeld = mutableSetOf<UUID>()
    
        /**
         * Players holding the choke key; their held entity takes damage while they are in here.
         */
        private val chokingHeld = mutableSetOf<UUID>()
      
        /**
         * Beam colour per player, sent with the beam state; -1 goes out when unset.
         */
        private val beamColors = mutableMapOf<UUID, Int>()
       
        /**
         * Undo entries per player as (description, action) pairs, newest at the end, at most three
         * kept.
         */
        private val undoStacks =
            mutableMapOf<UUID, ArrayDeque<Pair<String, () -> Unit>>>()
        
        /**
         * Times of recent undos, read by undoLastCommand as a sliding rate-limit window.
         */
        private val undoTimes = mutableMapOf<UUID, ArrayDeque<Long>>()
        private const val UNDO_BURST = 3
        private const val UNDO_COOLDOWN_MS = 5_000L
       
        private const val DEFENSE_WALL_WIDTH = 3
        /**
         * Rows in the defense wall; the row index is centred so rows sit one below, at and one
         * above the aim point.
         */
        private const val DEFENSE_WALL_HEIGHT = 3
        /**
         * Distance of the wall centre in front of the eyes before any push.
         */
        private const val DEFENSE_WALL_DISTANCE = 2.0
        
        private const val SHAPER_WALL_WIDTH = 5

        /**
         * Layers the shaper wall grows to.
         */
        private const val SHAPER_WALL_HEIGHT = 5

        /**
         * World ticks between shaper wall layers, so five layers take about 20 ticks.
         */
        private const val SHAPER_GROW_INTERVAL = 4L

        /**
         * Length of the electrify ray in blocks.
         */
        private const val ELECTRIFY_REACH = 6.0

        private const val SHAPER_STAIRS_WIDTH = 3

        /**
         * Steps reached when looking straight up; also the lowest scroll offset allowed, as -8.
         */
        private const val SHAPER_STAIRS_MAX = 8

        private const val SHAPER_PLATFORM_WIDTH = 5

        /**
         * Rows of platform placed ahead of the player.
         */
        private const val SHAPER_PLATFORM_REACH = 3
        
        /**
         * Shaper shape per player; getShaperShape inserts WALL on first read.
         */
        private val shaperShapes = mutableMapOf<UUID, ShaperShape>()

        /**
         * Upper clamp both for the stair scroll offset and for the total step count.
         */
        private const val SHAPER_STAIRS_SCROLL_MAX = 32
        
        private const val SHAPER_STAIRS_DEFAULT = 0
       
        /**
         * Scroll offset added to the step count derived from look pitch; reset when a stair build
         * ends.
         */
        private val shaperStairSteps = mutableMapOf<UUID, Int>()
        
        /**
         * Shaper build in progress; removed on stop using and on sneak, so the next use starts
         * from the player's new position.
         */
        private val shaperBuilds = mutableMapOf<UUID, ShaperBuild>()

        /**
         * Surface move submode per player; MOVE when absent.
         */
        private val surfaceSubmodes = mutableMapOf<UUID, SurfaceSubmode>()

        /**
         * Active surface selection per player; blocks held by one player's selection cannot be
         * selected by another.
         */
        private val surfaceSelections = mutableMapOf<UUID, SurfaceSelection>()

        /**
         * Cap on selected blocks: the flood fill stops at it and rebasing refuses to go past it.
         */
        private const val SURFACE_MAX_BLOCKS = 4000

        /**
         * Solid layers behind the face that selectSurface may add.
         */
        private const val SURFACE_BEHIND_MAX_DEPTH = 4

        /**
         * Behind layers are added only if they number at most three times the face blocks.
         */
        private const val SURFACE_BEHIND_MAX_RATIO = 3

        /**
         * Limit on the signed depth when resizing, so a surface reaches at most 32 layers either
         * way.
         */
        private const val SURFACE_MAX_DEPTH = 32

        /**
         * Fixed id of the beam reach modifier, so it can be checked for, added once and removed by
         * id.
         */
        private val BEAM_REACH_ID: class_2960 =
            class_2960.method_60655("avm_staff", "commandblock_beam_reach")

        /**
         * Amount of the reach modifier applied while the beam ability is selected.
         */
        private const val BEAM_REACH_BONUS = 50.0

        /**
         * Both attributes that receive the beam reach modifier.
         */
        private val REACH_ATTRIBUTES: List<class_6880<class_1320>> = listOf(
            class_5134.field_47759,
            class_5134.field_47758
        )
    
        /**
         * First fill corner per player; fillSecondPos needs it and removes it after a fill.
         */
        private val fillPos1 = mutableMapOf<UUID, class_2338>()
     
        /**
         * Live fill preview billboard per player.
         */
        private val fillPreviewBillboards = mutableMapOf<UUID, UUID>()
       
        /**
         * Largest fill volume, 32 cubed.
         */
        private const val MAX_FILL_VOLUME = 32_768
   
        /**
         * Single-block mode per player; NORMAL when absent.
         */
        private val singleBlockModes = mutableMapOf<UUID, SingleBlockMode>()
      
        /**
         * Players whose fill places air instead of the selected block.
         */
        private val fillRemoveMode = mutableSetOf<UUID>()

        /**
         * Whether projectile use starts an advanced controlled entity instead of firing; false
         * when absent.
         */
        private val advancedControlEnabled = mutableMapOf<UUID, Boolean>()

        /**
         * Built-in projectile type index per player, read through ProjectileType.fromIndex with 0
         * as default.
         */
        private val projectileTypes = mutableMapOf<UUID, Int>()

        /**
         * World tick of each player's last launch, for the fire cooldown.
         */
        private val lastProjectileLaunch = mutableMapOf<UUID, Long>()
        
        /**
         * Entity id string per player that replaces the built-in type; setProjectileType clears
         * it.
         */
        private val customProjectiles = mutableMapOf<UUID, String>()
        
        /**
         * Dome state per player; created with the default radius on the first radius query or
         * toggle.
         */
        private val shieldDomes = mutableMapOf<UUID, ShieldDomeData>()
       
        /**
         * Owner to the player UUIDs allowed inside their dome; overwritten from the staff
         * component every 20 ticks while the dome is up.
         */
        private val shieldAllowed = mutableMapOf<UUID, MutableSet<UUID>>()
       
        /**
         * Owner to the non-player entity UUIDs allowed inside their dome.
         */
        private val shieldAllowedEntities = mutableMapOf<UUID, MutableSet<UUID>>()
     
        /**
         * Owners who turned joining off; sent to clients with the allow-lists.
         */
        private val shieldJoiningOff = mutableSetOf<UUID>()

        /**
         * Lower clamp on the dome radius, for adjustments and the configured default alike.
         */
        private const val MIN_DOME_RADIUS = 1.5

        private const val MAX_DOME_RADIUS = 8.0
     
        /**
         * Last (active, radius) pair broadcast per dome; a packet goes out when either differs.
         */
        private val lastShieldBroadcast = mutableMapOf<UUID, Pair<Boolean, Double>>()
    
        /**
         * Per-player shield colour and wobble overrides; config values apply when absent.
         */
        private val shieldVisualColor = mutableMapOf<UUID, Int>()
        private val shieldVisualWobble = mutableMapOf<UUID, Double>()

        /**
         * Beam hold distance per player, seeded from the configured default and kept within 2..15.
         */
        private val beamDistances = mutableMapOf<UUID, Double>()
        
        private const val minBeamDistance = 2.0
        private const val maxBeamDistance = 15.0

        /**
         * Placement stack per player, stored as a copy.
         */
        private val placementBlocks = mutableMapOf<UUID, class_1799>()
        /**
         * Scale per axis per player, each within 1..10; absent means 1.
         */
        private val placementScalesX = mutableMapOf<UUID, Int>()
        private val placementScalesY = mutableMapOf<UUID, Int>()
        private val placementScalesZ = mutableMapOf<UUID, Int>()
        
        private const val MIN_SCALE = 1
        private const val MAX_SCALE = 10

        private const val DEFAULT_SCALE = 1
        
        /**
         * Electrified block positions with the world tick they were electrified; keyed by position
         * alone, so the same coordinates in different worlds share one entry.
         */
        private val electrifiedBlocks = mutableMapOf<class_2338, Long>()

        /**
         * Electrified living entities; held still every tick and resynced from the
         * avm_cb_electrified tag every 40 ticks.
         */
        private val electrifiedEntities = mutableSetOf<UUID>()

        /**
         * Modifier ids for the electrify freeze on players, so each is added at most once and
         * removed by id.
         */
        private val ELECTRIFY_SPEED_ID: class_2960 =
            class_2960.method_60655("avm_staff", "commandblock_electrify_speed")

        private val ELECTRIFY_JUMP_ID: class_2960 =
            class_2960.method_60655("avm_staff", "commandblock_electrify_jump")

        /**
         * Throw multiplier per player, starting at 1.0 and kept within
         * MIN_PROJECTILE_THROW..MAX_PROJECTILE_THROW; scales built-in projectile speeds.
         */
        private val projectileThrow = mutableMapOf<UUID, Double>()
        const val MIN_PROJECTILE_THROW = 0.3
        const val MAX_PROJECTILE_THROW = 2.5
        /**
         * Placement rotation per axis in degrees, a multiple of 90 within 0..270.
         */
        private val placementRotations = mutableMapOf<UUID, Triple<Int, Int, Int>>()

        /**
         * Ability ids stored in the staff's SELECTED_ABILITY component; 6, the commands ability,
         * is written inline in isAbilityDisabled and useOnEntity.
         */
        private const val ABILITY_BEAM = 1
        private const val ABILITY_ELECTRIFY = 2
        private const val ABILITY_BLOCK_PAINT = 3
        private const val ABILITY_PROJECTILE = 4
        private const val ABILITY_SHIELD = 5

        // Last wall centre sent to each client. A placement-state update is only
        // sent when it changes, not every tick.
        private val lastWallCentre = mutableMapOf<UUID, class_2338?>()

        /**
         * getOrPut writes HOLD on first read, so the entry exists afterwards.
         */
        fun getBeamMode(playerUuid: UUID): BeamMode = beamModes.getOrPut(playerUuid) { BeamMode.HOLD }
        /**
         * Flips between the two modes and returns the one now in force.
         */
        fun cycleBeamMode(playerUuid: UUID): BeamMode {
            val next = if (getBeamMode(playerUuid) == BeamMode.HOLD) BeamMode.BOUND else BeamMode.HOLD
            beamModes[playerUuid] = next
            return next
        }

        /**
         * Static entry for the per-tick beam and surface upkeep; a no-op until a handler exists.
         */
        fun tickToggleBeams(world: class_3218) {
            instance?.tickToggleBeamsInternal(world)
        }

        fun setSelectedProjectileType(playerUuid: UUID, type: ProjectileType) {
            selectedProjectileTypes[playerUuid] = type
        }

        fun getSelectedProjectileType(playerUuid: UUID): ProjectileType =
            selectedProjectileTypes[playerUuid] ?: ProjectileType.ARROW

        fun isControlModeActive(playerUuid: UUID): Boolean = controlModeActive.contains(playerUuid)

        /**
         * Turning on only adds the player. Turning off needs a server world for cleanup; without
         * one the player stays in control mode.
         */
        fun setControlModeActive(player: class_3222, active: Boolean) {
            if (active) {
                controlModeActive.add(player.method_5667())
            } else {
                (player.method_37908() as? class_3218)?.let { deactivateControlMode(player, it) }
            }
        }

        /**
         * Full teardown: drops the loaded projectile, command text and billboard, tells the client
         * the pool is empty if a mask had been sent, untags the swarm unless someone else still
         * controls in this world, and only then stops the item use.
         */
        private fun deactivateControlMode(player: class_3222, world: class_3218) {
            controlModeActive.remove(player.method_5667())
            loadedControlled.remove(player.method_5667())
            controlCmdText.remove(player.method_5667())
            controlBillboards.remove(player.method_5667())?.let { billboardSystem.removeBillboard(it) }
            if (lastControlPoolMask.remove(player.method_5667()) != null) {
                ControlPoolTypesS2CPacket(0).sendTo(player)
            }
            releaseControlledPool(world, player)
            // Stops the use control mode kept going, so the next tick fires nothing.
            player.method_6075()
        }

        /**
         * 0 when the player has never chosen.
         */
        fun getControlSelectionIndex(playerUuid: UUID): Int = controlSelectionIndex[playerUuid] ?: 0

        fun setControlSelectionIndex(playerUuid: UUID, index: Int) {
            controlSelectionIndex[playerUuid] = index
        }

        /**
         * Needs both the beam ability and its bound mode enabled in the staff tree.
         */
        fun toggleBoundBeam(player: class_3222) {
            if (!isAbilityDisabled(ABILITY_BEAM) && !StaffTree.isDisabled("beam.bound")) {
                instance?.toggleBoundBeamInternal(player)
            }
        }

        // Entity filters: living targets other than the player / user.
        @JvmStatic private fun tickDefenseWallProtectionPredicate(player: class_3222, entity: class_1309) =
            entity.method_5805() && entity.method_5667() != player.method_5667()

        @JvmStatic private fun findEntityInBeamPredicate(user: class_3222, entity: class_1309) =
            entity != user && !entity.method_7325() && entity.method_5805()

        // Whether the entity's bounding box fits at the given position without colliding.
        @JvmStatic private fun boundSafePositionFits(world: class_3218, entity: class_1309, p: class_243) =
            world.method_8587(entity, entity.method_5864().method_58629(p.field_1352, p.field_1351, p.field_1350))

        @JvmStatic
        fun launchHeldEntityForward(player: class_3222) {
            instance?.launchHeldEntityInternal(player)
        }

        @JvmStatic
        fun floorMakeStep(player: class_3222, active: Boolean) {
            instance?.floorMakeStepInternal(player, active)
        }

        /**
         * True if any player's beam currently holds this entity; false while no handler exists.
         */
        @JvmStatic
        internal fun isBeamHeld(entityUuid: UUID): Boolean = instance?.heldEntities?.containsValue(entityUuid) ?: false

        /**
         * True when at least one control-mode player is present in this world; players in other
         * worlds do not count.
         */
        internal fun hasActiveController(world: class_3218): Boolean =
            controlModeActive.any { world.method_18470(it) != null }

        /**
         * Drops a player's stored settings and in-progress state. The electrify and fill preview
         * billboards are handed back to the billboard system, not only forgotten.
         */
        fun forgetPlayer(uuid: UUID) {
            beamModes.remove(uuid)
            beamDistances.remove(uuid)
            lastBeamDistances.remove(uuid)
            lastBeamHeights.remove(uuid)
            lastBeamPlayerPos.remove(uuid)
            lastBeamMoveSpeed.remove(uuid)
            selectedProjectileTypes.remove(uuid)
            projectileTypes.remove(uuid)
            projectileThrow.remove(uuid)
            lastProjectileLaunch.remove(uuid)

            controlSelectionIndex.remove(uuid)
            lastControlPoolMask.remove(uuid)
            advancedControlEnabled.remove(uuid)
            controlCmdText.remove(uuid)
            selectedBlocks.remove(uuid)
            favoriteBlocks.remove(uuid)
            placementModes.remove(uuid)
            placementBlocks.remove(uuid)
            placementScalesX.remove(uuid)
            placementScalesY.remove(uuid)
            placementScalesZ.remove(uuid)
            placementRotations.remove(uuid)
            pushPullDepth.remove(uuid)
            blockTrackerMode.remove(uuid)
            shaperBuilds.remove(uuid)
            shaperShapes.remove(uuid)
            shaperStairSteps.remove(uuid)
            fillRemoveMode.remove(uuid)
            defenseWallFootprints.remove(uuid)
            defenseWallPush.remove(uuid)
            defenseWallPushTarget.remove(uuid)
            defenseWallReleased.remove(uuid)
            defenseWallFeetAnchor.remove(uuid)
            surfaceSelections.remove(uuid)
            ridingStaff.remove(uuid)
            electrifyBillboards.remove(uuid)?.let { billboardSystem.removeBillboard(it) }
            fillPreviewBillboards.remove(uuid)?.let { billboardSystem.removeBillboard(it) }
            fillPos1.remove(uuid)
        }

        /** Returns the command block staff in the main hand, else in the off hand, else null. */
        fun heldCommandStaff(player: class_3222): class_1799? {
            // The staff's contained item is compared with the commandBlock item; the main hand is
            // checked first, so a staff in each hand yields the main-hand stack.
            val commandBlock: class_1792 = class_1802.field_8866
            return if (commandBlock == StaffUtil.getItemInStaff(player.method_6047())) player.method_6047()
            else if (commandBlock == StaffUtil.getItemInStaff(player.method_6079())) player.method_6079()
            else null
        }

        /**
         * Null when neither hand holds the staff; a staff without the component reads as
         * ABILITY_BEAM.
         */
        fun heldStaffAbility(player: class_3222): Int? {
            val staff = heldCommandStaff(player) ?: return null
            return staff.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(ABILITY_BEAM))?.selectedAbility
        }

        /**
         * Clears a player's active staff state.
         */
        @JvmStatic
        @JvmOverloads
        fun clearStaffStateForPlayer(player: class_3222, world: class_3218 = player.method_51469()) {
            // Turns off the dome, control mode, beam grab, staff light and surface selection. A
            // released defense wall loses its tracking state here but its blocks stay in the
            // world.
            val uuid = player.method_5667()
            shieldDomes[uuid]?.active = false
            setShieldActive(uuid, false)
            shieldBillboards.remove(uuid)?.let { billboardSystem.removeBillboard(it) }
            if (uuid in controlModeActive) deactivateControlMode(player, world)
            instance?.releaseBeamGrab(player, world)
            removeStaffLight(world, uuid)
            clearSurfaceSelection(uuid, world)
            if (uuid in defenseWallReleased) {
                defenseWallTrackers.remove(uuid)?.let { billboardSystem.removeBillboard(it.billboardId) }
                defenseWallReleased.remove(uuid)
                defenseWallPushTarget.remove(uuid)
                defenseWallPush.remove(uuid)
                defenseWallFootprints.remove(uuid)
                defenseWallFeetAnchor.remove(uuid)
            }
        }

        /**
         * Per-tick update of every player in control mode: leaves control mode when the control
         * ability is no longer held, otherwise keeps the controlled projectiles around the player
         * and reports the selection types present in the pool to the client.
         */
        fun tickControlledProjectiles(world: class_3218) {
            // Quick exit while nobody is in control mode.
            if (controlModeActive.isEmpty()) return
            // Iterates a copy because players are removed from the set inside the loop; each
            // player runs in its own try so one failure does not stop the rest.
            for (uuid in controlModeActive.toList()) {
                try {
                    // Players not in this world are left for the pass of their own world.
                    val player = world.method_18470(uuid) as? class_3222 ?: continue
                    // 4 = control ability
                    if (heldStaffAbility(player) != ABILITY_PROJECTILE) {
                        // Leaving the control ability does the same teardown as
                        // deactivateControlMode and also drops the locked target.
                        controlModeActive.remove(uuid)
                        controlTargets.remove(uuid)
                        controlCmdText.remove(uuid)
                        controlBillboards.remove(uuid)?.let { billboardSystem.removeBillboard(it) }
                        loadedControlled.remove(uuid)
                        releaseControlledPool(world, player)
                        player.method_6075()
                        continue
                    }

                    // Pool box: a cube 52 blocks across centred on the player's position.
                    val poolBox = class_238(player.method_19538(), player.method_19538()).method_1014(CONTROL_POOL_RADIUS)
                    val maxPool = CommandBlockConfig.maxControlledProjectiles.toInt()
                    world.method_8333(player, poolBox) { it.isCollectible }.size

                    // Keep the staff in use while control mode is active.
                    // Restart using the main hand staff whenever use has stopped, so control mode
                    // keeps the item in use.
                    if (StaffUtil.getItemInStaff(player.method_6047()) == class_1802.field_8866 && !player.method_6115()) player.method_6019(class_1268.field_5808)
                    // The billboard is refreshed every tick, or removed when arrows run out.
                    updateControlBillboard(world, player)

                    // The loaded projectile follows the staff tip.
                    val loadedId = loadedControlled[uuid]
                    // A loaded entry whose entity no longer resolves or is dead is dropped,
                    // freeing the slot for loadControlledProjectile.
                    val loaded = loadedId?.let { world.method_14190(it) }
                    if (loadedId != null && (loaded == null || !loaded.method_5805())) loadedControlled.remove(uuid)
                    if (loaded != null && loaded.method_5805()) {
                        flyToStaffTip(loaded, player)
                    }

                    // (fdx, fdz) is the horizontal unit vector pointing behind the player and
                    // (ryx, ryz) that vector turned a quarter turn. Looking along +Z gives look
                    // (0, 0, 1), so fd = (0, -1) and ry = (-1, 0). Looking straight up or down has
                    // no horizontal part, so fd falls back to (0, 1).
                    val look = player.method_5720()
                    val dvx = -look.field_1352
                    val dvz = -look.field_1350
                    val dxflat = Math.sqrt(dvx * dvx + dvz * dvz)
                    val fdx = if (dxflat < 0.0001) 0.0 else (dvx / dxflat)
                    val fdz = if (dxflat < 0.0001) 1.0 else (dvz / dxflat)
                    val ryx = fdz; val ryz = -fdx
                    val feet = player.method_19538()
                    // Controlled projectiles are parked behind the player, each at a hashed
                    // offset and height, always facing the player.
                    run {
                        // Orbit centre at 60% of the player's height above their feet.
                        val center = feet.method_1031(0.0, player.method_17682() * 0.6, 0.0)
                        val collectBox = class_238(player.method_19538(), player.method_19538()).method_1014(CONTROL_POOL_RADIUS)
                        val pool = world.method_8333(player, collectBox) { e ->
                            e.isControlledProjectile && e.method_5667() != loadedId
                        }
                        for (e in pool) {
                            // Seeds come from the entity's id, so each projectile gets the same
                            // offsets every tick and keeps its slot: a is a sideways spread within
                            // about ±1.2, b a vertical spread within ±0.9, and c picks a distance.
                            val ri = e.method_5628()
                            val a = hashUnit(ri) * 1.2
                            val b = hashUnit(ri * 7 + 3) * 0.9
                            val c = hashUnit(ri * 13 + 11)
                            // offset direction around player
                            var ox = fdx + ryx * a
                            var oy = b
                            var oz = fdz + ryz * a
                            // fd and ry are perpendicular unit vectors, so this length is at least
                            // 1 and the division is always defined.
                            val ol = Math.sqrt(ox * ox + oy * oy + oz * oz)
                            ox /= ol; oy /= ol; oz /= ol
                            // Distance from the centre between 2.5 and 4.5 blocks.
                            val dist = 2.5 + Math.abs(c) * 2.0
                            val px = center.field_1352 + ox * dist
                            val py = center.field_1351 + oy * dist
                            val pz = center.field_1350 + oz * dist
                            // always face player (point toward center)
                            val fxf = -ox; val fyf = -oy; val fzf = -oz
                            val fh = Math.sqrt(fxf * fxf + fzf * fzf)
                            val fyaw = Math.toDegrees(Math.atan2(fxf, fzf)).toFloat()
                            val fpitch = Math.toDegrees(Math.atan2(fyf, fh)).toFloat()
                            // Gravity off and velocity cleared so the entity stays where it is
                            // put; passing through blocks keeps terrain from pushing it out of its
                            // slot.
                            e.method_5875(true)
                            e.method_18799(class_243.field_1353)
                            e.field_6037 = true
                            e.field_6017 = 0.0f
                            e.field_5960 = true
                            // collection approach step for in-range targets
                            val step = CommandBlockConfig.controlCollectSpeed
                            val cur = e.method_19538()
                            var ntx = px; var nty = py; var ntz = pz
                            val ddx = px - cur.field_1352; val ddy = py - cur.field_1351; val ddz = pz - cur.field_1350
                            val dd = Math.sqrt(ddx * ddx + ddy * ddy + ddz * ddz)
                            // Example with a step of 0.5 and the slot 2 blocks away: the entity
                            // covers a quarter of the gap this tick and arrives after four ticks;
                            // once the gap is within one step it lands on the slot directly.
                            if (dd > step && dd > 0.0001) { val f = step / dd; ntx = cur.field_1352 + ddx * f; nty = cur.field_1351 + ddy * f; ntz = cur.field_1350 + ddz * f }
                            // Teleports with the facing angles; the rotation sent next packs them
                            // into bytes scaled by 256/360, so 90 degrees goes out as 64.
                            e.method_5808(ntx, nty, ntz, fyaw, fpitch)
                            (world.method_14178()).method_18751(e, class_2684.class_2687(e.method_5628(), ((fyaw * 256.0f / 360.0f).toInt()).toByte(), ((fpitch * 256.0f / 360.0f).toInt()).toByte(), false))
                        }
                    }
                    // Tell the client which selection types are present in the pool.
                    val pool = world.method_8333(player, poolBox) { it.isCollectible }
                    // Bit i is set when the pool holds at least one entity matching the selection
                    // at index i of ControlSelection.entries; RANDOM gets no bit. A pool with
                    // types at indices 0 and 2 gives mask 5.
                    var mask = 0
                    for ((i, sel) in ControlSelection.entries.withIndex()) {
                        if (sel == ControlSelection.RANDOM) continue
                        if (pool.any { matchesSelection(it, sel) }) mask = mask or (1 shl i)
                    }
                    // Sent only on change, not every tick.
                    if (lastControlPoolMask[uuid] != mask) { lastControlPoolMask[uuid] = mask; ControlPoolTypesS2CPacket(mask).sendTo(player) }
                } catch (e: Exception) { e.printStackTrace() }
            }
        }

        // ── Control Mode: locked target ───────────────────────────────────────

        /**
         * Stores the ray-cast hit from the last right-click so the next fire
         * aims at exactly that point.
         * entityId == null means the player aimed at a block / empty space
         * (point is the exact hit position; no tracking).
         */
        class ControlTarget(val entityId: Int?, val point: class_243)

        /** Returns the current locked target, or null if none. */
        fun getControlTarget(uuid: UUID): ControlTarget? = controlTargets[uuid]

        /** True if a locked target has been set since the last fire. */
        fun hasControlTarget(uuid: UUID) = controlTargets.containsKey(uuid)

        /** Clears the locked target. */
        fun clearControlTarget(uuid: UUID) {
            controlTargets.remove(uuid)
        }

        /** Live world-position of the target: entity centre if tracked, else fixed point. */
        private fun resolveTarget(world: class_3218, t: ControlTarget): class_243 {
            // Looks the entity up by network id on each call, so a tracked target is followed
            // while it moves; a missing or dead entity falls back to the point captured at lock
            // time.
            val e = t.entityId?.let { world.method_8469(it) }
            return if (e != null && e.method_5805())
                e.method_19538().method_1031(0.0, e.method_17682() / 2.0, 0.0)
            else t.point
        }

        // ── 1st click: lock a target ──────────────────────────────────────────

        /** 1st right-click in control mode: locks a target (nearest entity in the
         *  ray, else the exact block / void point the player is looking at). */
        fun setControlTarget(player: class_3222) {
            // Errors are printed and swallowed, so a failed lock never reaches the caller.
            try {
                if (player.method_5667() !in controlModeActive) return
                val world = player.method_37908() as? class_3218 ?: return

                val start  = player.method_33571()
                val look   = player.method_5720()
                // Both the entity and the block ray reach 64 blocks from the eyes.
                val end    = start.method_1019(look.method_1021(64.0))

                // Prefer an entity under the crosshair.
                val box    = player.method_5829().method_18804(look.method_1021(64.0)).method_1014(2.0)
                // Entity hit along the ray inside the look box grown by 2; entities tagged
                // controlled are skipped so the player's own swarm cannot be locked. The last
                // argument is the squared range, 64 * 64.
                val eHit   = class_1675.method_18075(
                    player, start, end, box,
                    { e -> e.method_5805() && e != player && "controlled" !in e.method_5752() },
                    64.0 * 64.0
                )

                val target: ControlTarget
                if (eHit != null) {
                    val e     = eHit.method_17782()
                    val id    = e.method_5628()
                    val point = e.method_19538().method_1031(0.0, e.method_17682() / 2.0, 0.0)
                    target = ControlTarget(id, point)
                } else {
                    // No entity — fall back to the exact block / sky hit point.
                    val hit = world.method_17742(
                        class_3959(start, end, class_3959.class_3960.field_17558,
                            class_3959.class_242.field_1348, player))
                    // A miss locks the ray's end point 64 blocks out, so firing into open sky
                    // still has a direction.
                    val point = if (hit.method_17783() == class_239.class_240.field_1333) end
                                else hit.method_17784()
                    target = ControlTarget(null, point)
                }

                // Replaces any earlier lock; a player holds one target at a time.
                controlTargets[player.method_5667()] = target

                val p = resolveTarget(world, target)
                world.method_14199(class_2398.field_11207,
                    p.field_1352, p.field_1351, p.field_1350, 20, 0.3, 0.3, 0.3, 0.02)
                world.method_8396(null, player.method_24515(),
                    ModSounds.BEAM_START, class_3419.field_15248, 0.7f, 1.8f)

                // Entity name when the lock is on an entity, otherwise the words 'that spot'.
                val what = target.entityId?.let { world.method_8469(it)?.method_5477()?.string }
                    ?: "that spot"
                player.method_7353(class_2561.method_43470(
                    "§7[§cControl§7] §eTarget locked: §f$what §7— right-click again to fire"
                ), true)
                controlCmdText[player.method_5667()] =
                    "§7execute as §b@e[tag=controlled] §7run tp §e@s §a~ ~ ~ §8(locked)"
            } catch (e: Exception) { e.printStackTrace() }
        }

        // ── 2nd click: fire every eligible projectile at the target ───────────

        /** 2nd right-click in control mode: fires every eligible projectile
         *  around the player at the previously locked target. */
        fun fireControlVolley(player: class_3222) {
            try {
                if (player.method_5667() !in controlModeActive) return
                val world  = player.method_37908() as? class_3218 ?: return

                // The lock is removed before the pool is checked, so it is used up even when
                // nothing can be fired.
                val target = controlTargets.remove(player.method_5667()) ?: return
                val aim    = resolveTarget(world, target)

                // Eligible projectiles within the field around the player.
                val box   = class_238(player.method_19538(), player.method_19538()).method_1014(CONTROL_POOL_RADIUS)
                // Every collectible swarm member except loaded ones flies at the same point.
                val pool  = world.method_8333(player, box) { isVolleyTarget(it) }
                if (pool.isEmpty()) {
                    player.method_7353(class_2561.method_43470("§7[§cControl§7] §cNothing to fire"), true)
                    return
                }

                for (proj in pool) launchControlledAt(world, player, proj, aim)

                world.method_8396(null, player.method_24515(),
                    class_3417.field_14600, class_3419.field_15248, 1.0f, 0.8f)
                world.method_14199(class_2398.field_11207,
                    aim.field_1352, aim.field_1351, aim.field_1350, 30, 0.4, 0.4, 0.4, 0.05)
                player.method_7353(class_2561.method_43470(
                    "§7[§cControl§7] §aAll projectiles fired §7(§f${pool.size}§7)"), true)
                controlCmdText[player.method_5667()] =
                    "§7execute as §b@e[tag=controlled] §7run data merge entity §e@s §a{Motion:[…]}"
            } catch (e: Exception) { e.printStackTrace() }
        }

        /** Releases a projectile toward an exact world point at its matched-type speed. */
        private fun launchControlledAt(world: class_3218, player: class_3222, projectile: class_1297, aim: class_243) {
            // Aims from the projectile's centre; within 1e-4 of the aim point the player's look
            // direction is used instead of a zero vector.
            val from   = projectile.method_19538().method_1031(0.0, projectile.method_17682() / 2.0, 0.0)
            val toAim  = aim.method_1020(from)
            val dist   = toAim.method_1033()
            val unit   = if (dist < 1.0e-4) player.method_5720() else toAim.method_1021(1.0 / dist)
            // Launch speed by type: arrows 3.0, TNT and food 1.5, fireballs 1.2, anything
            // unmatched 2.5.
            val speed  = when (matchedType(projectile)) {
                null                  -> 2.5
                ProjectileType.ARROW   -> 3.0
                ProjectileType.TNT     -> 1.5
                ProjectileType.FIREBALL -> 1.2
                ProjectileType.FOOD    -> 1.5
            }
            val motion = unit.method_1021(speed)
            // Leaving the swarm: the controlled and cb_placed tags go and cb_released is added, so
            // the pool, volley and shoot queries no longer pick it up.
            projectile.method_5738("controlled")
            projectile.method_5738("cb_placed")
            projectile.method_5780("cb_released")
            projectile.field_5960 = false
            // Only class_1668 entities keep gravity off; everything else falls again after launch.
            projectile.method_5875(projectile is class_1668)
            (projectile as? class_1676)?.method_7432(player) // real shooter: hits hurt
            projectile.method_18799(motion)
            projectile.field_6037 = true
            (projectile as? class_1665)?.apply {
                method_7438(2.5)
                field_7572 = class_1665.class_1666.field_7593
                method_7485(motion.field_1352, motion.field_1351, motion.field_1350, speed.toFloat(), 0.5f)
            }
        }

        // ── Shooting: launch one controlled projectile at the aimed point ─────

        /**
         * Shoots ONE controlled projectile toward the exact point the player is
         * looking at (block ray-cast, else the ray's end point). It first
         * teleports the projectile to the staff tip, then launches it at that
         * point. PRIORITY:
         * 1. If a pre-loaded projectile exists (loadControlledProjectile), use it.
         * 2. Otherwise pick a random eligible one around the player, or spawn a
         *    new one if none exist.
         */
        fun shootControlledProjectile(player: class_3222) {
            // Errors are printed and swallowed.
            try {
                if (player.method_5667() !in controlModeActive) return
                val world = player.method_37908() as? class_3218 ?: return
                val uuid  = player.method_5667()

                // The selection matters only when nothing is loaded.
                val sel = ControlSelection.fromIndex(getControlSelectionIndex(uuid))

                // Exact aim point: the block hit along the ray, else the ray's end.
                val start  = player.method_33571()
                val look   = player.method_5720()
                val end    = start.method_1019(look.method_1021(64.0))
                val hit    = world.method_17742(
                    class_3959(start, end, class_3959.class_3960.field_17558,
                        class_3959.class_242.field_1348, player))
                val aim    = if (hit.method_17783() == class_239.class_240.field_1333) end
                             else hit.method_17784()

                // 1) Preferred: the projectile the player loaded.
                var projectile: class_1297? = loadedControlled.remove(player.method_5667())
                    ?.let { world.method_14190(it) }
                    ?.takeIf { it.method_5805() }

                // 2) Otherwise: random eligible-in-radius, or spawn a fresh one.
                if (projectile == null) {
                    val box  = class_238(player.method_19538(), player.method_19538()).method_1014(CONTROL_POOL_RADIUS)
                    val pool = world.method_8333(player, box) { isShootTarget(sel, it) }
                    // A random pool member of the selected type, or a new one spawned from
                    // inventory; spawning can fail with no arrows or no owned type, and then
                    // nothing is shot.
                    projectile = if (pool.isNotEmpty()) pool.random()
                                 else spawnControlledProjectile(world, player, sel)
                }
                if (projectile == null) return

                // First move the projectile to the staff tip, then launch it.
                val tip = getStaffTipPositionStatic(player)
                // Placed with its centre on the staff tip: the tip's Y minus half the entity's
                // height.
                projectile.method_5808(
                    tip.field_1352,
                    tip.field_1351 - projectile.method_17682() / 2.0,
                    tip.field_1350, projectile.method_36454(), projectile.method_36455()
                )

                // Same aiming and speeds as launchControlledAt, measured from the tip position.
                val from  = projectile.method_19538().method_1031(0.0, projectile.method_17682() / 2.0, 0.0)
                val toAim = aim.method_1020(from)
                val dist  = toAim.method_1033()
                val unit  = if (dist < 1.0e-4) look else toAim.method_1021(1.0 / dist)
                val speed = when (matchedType(projectile)) {
                    null                  -> 2.5
                    ProjectileType.ARROW   -> 3.0
                    ProjectileType.TNT     -> 1.5
                    ProjectileType.FIREBALL -> 1.2
                    ProjectileType.FOOD    -> 1.5
                }
                val motion = unit.method_1021(speed)

                projectile.method_5738("controlled")
                projectile.method_5738("cb_placed")
                projectile.method_5780("cb_released")
                projectile.field_5960 = false
                projectile.method_5875(projectile is class_1668)
                (projectile as? class_1676)?.method_7432(player)
                projectile.method_18799(motion)
                projectile.field_6037 = true
                (projectile as? class_1665)?.apply {
                    method_7438(2.5)                      // explicit arrow damage
                    field_7572 = class_1665.class_1666.field_7593
                    method_7485(motion.field_1352, motion.field_1351, motion.field_1350, speed.toFloat(), 0.5f)
                }
                world.method_8396(null, player.method_24515(),
                    class_3417.field_14600, class_3419.field_15248, 0.6f, 1.4f)

                // Command text for the shot, showing the launch motion.
                val mx = "%.2f".format(motion.field_1352)
                val my = "%.2f".format(motion.field_1351)
                val mz = "%.2f".format(motion.field_1350)
                controlCmdText[player.method_5667()] =
                    "§7data merge entity §b@e[tag=controlled,sort=random,limit=1] §e{Motion:[" +
                    "§a$mx§e,§a$my§e,§a$mz§e]}"
            } catch (e: Exception) { e.printStackTrace() }
        }

        // ── Loading: pick one projectile of the group and hold it ─────────────

        /**
         * Pre-loads one projectile of the selected group (random eligible within
         * the player's radius, or a fresh spawn if none exist) and turns off its
         * gravity. Only one projectile may be loaded at a time.
         */
        fun loadControlledProjectile(player: class_3222) {
            try {
                if (player.method_5667() !in controlModeActive) return
                if (player.method_5667() in loadedControlled) return  // already loaded

                val world = player.method_37908() as? class_3218 ?: return
                val uuid  = player.method_5667()

                val sel    = ControlSelection.fromIndex(getControlSelectionIndex(uuid))

                // Random eligible-in-radius projectile, or a fresh spawn tagged `controlled`.
                val box  = class_238(player.method_19538(), player.method_19538()).method_1014(CONTROL_POOL_RADIUS)
                val pool = world.method_8333(player, box) { isLoadTarget(sel, it) }
                // Pool members already carry the controlled tag; a fresh spawn gets it here.
                val projectile = if (pool.isNotEmpty()) pool.random()
                                 else spawnControlledProjectile(world, player, sel)
                                      ?.also { it.method_5780("controlled") }
                if (projectile == null) return

                // Turn off gravity so it doesn't fall while loaded.
                projectile.method_5875(true)

                // Recorded by UUID; tickControlledProjectiles moves it to the tip each tick and
                // drops the entry once it is gone.
                loadedControlled[player.method_5667()] = projectile.method_5667()
                world.method_8396(null, player.method_24515(),
                    class_3417.field_14622.comp_349(), class_3419.field_15248, 0.6f, 1.6f)
            } catch (e: Exception) { e.printStackTrace() }
        }

        // ── Internal: move an entity toward the staff tip ─────────────────────

        /**
         * Moves the entity toward the staff tip with gravity off, at most one
         * block per call; within 0.4 blocks of the tip it stops and is placed
         * at the tip, facing the player's look direction.
         */
        private fun flyToStaffTip(entity: class_1297, player: class_3222) {
            // Yaw and pitch follow the player's look, so the entity points where they aim.
            val tip  = getStaffTipPositionStatic(player)
            val look = player.method_5720()
            // Orientation matching the player's look.
            val horiz = Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350)
            val yaw   = Math.toDegrees(Math.atan2(look.field_1352, look.field_1350)).toFloat()
            val pitch = Math.toDegrees(Math.atan2(look.field_1351, horiz)).toFloat()

            val d    = tip.method_1020(entity.method_19538())
            val dist = d.method_1033()
            entity.method_5875(true)
            entity.field_6017 = 0f             // kill fall-distance accumulation
            // Example: 3 blocks from the tip the velocity is one block per tick toward it; 0.7
            // blocks away it is 0.7; at 0.4 or less the entity is stopped and teleported onto the
            // tip.
            if (dist > 0.4) {
                val step = min(dist, 1.0)
                entity.method_18799(d.method_1021(step / dist))
                entity.field_6037 = true
                entity.method_36456(yaw)
                entity.method_36457(pitch)
            } else {
                entity.method_18799(class_243.field_1353)   // stop at the tip, orient toward the look
                entity.field_6037 = true
                entity.method_5808(tip.field_1352, tip.field_1351, tip.field_1350, yaw, pitch)
            }
        }

        /** Deterministic pseudo-random value in [-1, 1) derived from the seed. */
        private fun hashUnit(seed: Int): Double {
            // The fractional part of a large scaled sine, which lies in [0, 1), is mapped to [-1,
            // 1). Seed 0 gives sin 0 = 0 and returns -1.0.
            val s = Math.sin(seed * 12.9898) * 43758.5453
            return (s - Math.floor(s)) * 2.0 - 1.0
        }

        /** Total arrows (normal, spectral, tipped) in the main inventory; unlimited in creative. */
        private fun countArrows(player: class_3222): Int {
            // Creative players report Int.MAX_VALUE, so the out-of-arrows checks never fire for
            // them.
            if (player.method_7337()) return Int.MAX_VALUE
            return player.method_31548().field_7547
                .filter {
                    it.method_7909() == class_1802.field_8107 ||
                        it.method_7909() == class_1802.field_8087 ||
                        it.method_7909() == class_1802.field_8236
                }
                .sumOf { it.method_7947() }
        }

        /** Consume one arrow. False if none available. */
        private fun consumeOneArrow(player: class_3222): Boolean {
            if (player.method_7337()) return true
            val inv = player.method_31548()
            // Takes from the first matching stack in inventory order, whichever arrow kind it
            // holds.
            for (stack in inv.field_7547) {
                if (stack.method_7909() == class_1802.field_8107 || stack.method_7909() == class_1802.field_8087
                    || stack.method_7909() == class_1802.field_8236) {
                    stack.method_7934(1); return true
                }
            }
            return false
        }

        /** Update (spawn or refresh) the little billboard above the player showing the active
         *  Control command. Removed when out of arrows. */
        private fun updateControlBillboard(world: class_3218, player: class_3222) {
            // Out of arrows ⇒ tear down billboard regardless of mode.
            if (CommandBlockConfig.controlConsumeArrows && !player.method_7337()
                && countArrows(player) == 0) {
                controlBillboards.remove(player.method_5667())?.let { billboardSystem.removeBillboard(it) }
                return
            }
            // Shows the last control action, or a default motion command until one has happened.
            val text = controlCmdText[player.method_5667()]
                ?: "§bdata merge entity §e@e[tag=controlled,sort=random,limit=1] §7{§eMotion§7:[§a~§7,§a~§7,§a~§7]}"
            val existing = controlBillboards[player.method_5667()]
            // Created 2.7 blocks above the player on first use; afterwards only its text is
            // updated.
            if (existing == null) {
                controlBillboards[player.method_5667()] = billboardSystem.createBillboard(world, player, text, class_243(0.0, 2.7, 0.0))
            } else {
                billboardSystem.updateBillboardText(existing, world, text)
            }
        }

        /**
         * RANDOM matches any entity; the others match by entity class.
         */
        private fun matchesSelection(e: class_1297, sel: ControlSelection): Boolean = when (sel) {
            ControlSelection.ARROW    -> e is class_1665
            ControlSelection.FIREBALL -> e is class_1668
            ControlSelection.TNT      -> e is class_1541
            ControlSelection.FOOD     -> e is class_1542
            ControlSelection.RANDOM   -> true
        }

        /**
         * Classes are tested in this order and the first match wins.
         */
        private fun matchedType(e: class_1297): ProjectileType? = when (e) {
            is class_1665 -> ProjectileType.ARROW
            is class_1668 -> ProjectileType.FIREBALL
            is class_1541 -> ProjectileType.TNT
            is class_1542 -> ProjectileType.FOOD
            else          -> null
        }

        /** A live member of the control swarm: tagged `controlled` (summoned, loaded or parked). */
        private val class_1297.isControlledProjectile: Boolean
            get() = method_5805() && "controlled" in method_5752()

        /** A swarm member of one of the control types; these make up the pool whose types the client is told. */
        private val class_1297.isCollectible: Boolean
            get() = isControlledProjectile && matchedType(this) != null

        /** Loaded projectiles stay at their staff tip; every other pool member joins a volley. */
        private fun isVolleyTarget(e: class_1297) =
            e.isCollectible && e.method_5667() !in loadedControlled.values

        // Shooting and loading pick from the pool members of the selected type.
        private fun isShootTarget(sel: ControlSelection, e: class_1297) =
            isVolleyTarget(e) && matchesSelection(e, sel)

        private fun isLoadTarget(sel: ControlSelection, e: class_1297) =
            isVolleyTarget(e) && matchesSelection(e, sel)

        /** Types the player can spawn from their inventory; every type when nothing is consumed. */
        private fun ownedControlTypes(player: class_3222): List<ProjectileType> {
            // Creative players, and everyone when consumption is off, may spawn every type.
            if (player.method_7337() || !CommandBlockConfig.controlConsumeArrows) return ProjectileType.entries.toList()
            val inv = player.method_31548()
            return buildList {
                if (inv.field_7547.any { it.method_7909() == class_1802.field_8107
                                 || it.method_7909() == class_1802.field_8087
                                 || it.method_7909() == class_1802.field_8236 }) add(ProjectileType.ARROW)
                if (inv.field_7547.any { it.method_7909() == class_1802.field_8814 })    add(ProjectileType.FIREBALL)
                if (inv.field_7547.any { it.method_7909() == class_1802.field_8626 })    add(ProjectileType.TNT)
                // Any stack carrying the component checked here makes FOOD available.
                if (inv.field_7547.any { it.method_57826(class_9334.field_50075) }) add(ProjectileType.FOOD)
            }
        }

        /**
         * Spawn a projectile matching [sel]. If [at] is given it is used as the spawn pos,
         * otherwise the projectile spawns one block in front of the player's eyes.
         */
        private fun spawnControlledProjectile(
            world: class_3218,
            player: class_3222,
            sel: ControlSelection,
            at: class_243? = null
        ): class_1297? {
            // A fixed selection type is used as is; RANDOM picks one owned type at random, and
            // with none owned nothing spawns.
            val type = sel.projectileType
                ?: ownedControlTypes(player).randomOrNull()
                ?: return null
            // Only arrows are paid for: one is taken before spawning, and the spawn is cancelled
            // when none is found.
            if (type == ProjectileType.ARROW && !player.method_7337() && CommandBlockConfig.controlConsumeArrows) {
                if (!consumeOneArrow(player)) return null   // no arrows, abort
            }
            // Default spawn point one block ahead of the eyes.
            val spawnPos = at ?: player.method_33571().method_1019(player.method_5720().method_1021(1.0))
            val e: class_1297 = when (type) {
                ProjectileType.ARROW -> {
                    val arrow = class_1667(world, player, class_1799(class_1802.field_8107), null)
                    arrow.method_33574(spawnPos)
                    arrow.field_7572 = class_1665.class_1666.field_7594
                    arrow
                }
                ProjectileType.FIREBALL -> {
                    val fb = class_1677(world, player, class_243.field_1353)
                    fb.method_33574(spawnPos)
                    fb
                }
                ProjectileType.TNT -> {
                    val tnt = class_1541(world, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, player)
                    // Fuse set to 80 here, against 100 for advanced-control TNT.
                    tnt.method_6967(80)
                    tnt
                }
                ProjectileType.FOOD -> {
                    // Food spawns as an item entity holding one of three items chosen at random.
                    val food = listOf(class_1802.field_8279, class_1802.field_8229, class_1802.field_8176).random()
                    class_1542(world, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, class_1799(food))
                }
            }
            // Added to the world before returning, so callers tag and move an entity that already
            // exists.
            world.method_8649(e)
            return e
        }

        /**
         * Summon a `controlled` projectile of the selected Control type at the player's
         * aim point, within the swarm cap, and record the equivalent summon command
         * for the billboard.
         */
        fun summonControlledAtAim(player: class_3222) {
            try {
                if (!controlModeActive.contains(player.method_5667())) return
                val world = player.method_37908() as? class_3218 ?: return

                // The cap counts every controlled-tagged entity in the pool box, loaded ones and
                // other types included.
                val maxPool: Int = CommandBlockConfig.maxControlledProjectiles.toInt()
                val poolNow = world.method_8333(player,
                    class_238(player.method_19538(), player.method_19538()).method_1014(CONTROL_POOL_RADIUS)) { it.method_5752().contains("controlled") }.size
                if (poolNow >= maxPool) {
                    player.method_7353(
                        class_2561.method_43470("§7[§cControl§7] §eSwarm full §7(§f$maxPool§7)"), true)
                    return
                }

                // ---- raycast along the player's look direction ----
                val start = player.method_33571()
                val look = player.method_5720()
                // Summons reach 24 blocks, shorter than the 64 used for aiming.
                val end = start.method_1019(look.method_1021(24.0))
                val hit = world.method_17742(class_3959(start, end,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player))
                val impact = if (hit.method_17783() == class_239.class_240.field_1333) end else hit.method_17784()
                // Spawn slightly short of the hit face so the projectile doesn't start
                // right at the block. Back off by 0.6 along the ray.
                val at = if (hit.method_17783() == class_239.class_240.field_1333) impact
                         else impact.method_1020(look.method_1021(0.6))

                // If the selected type can't be spawned, nothing is summoned.
                val sel = ControlSelection.fromIndex(getControlSelectionIndex(player.method_5667()))
                val e = spawnControlledProjectile(world, player, sel, at) ?: return

                e.method_5780("controlled")
                e.method_5780("cb_placed")
                e.method_5875(true)
                e.method_18799(class_243.field_1353)
                e.field_6037 = true
                // Face the entity back toward the player's eyes.
                val back = player.method_33571().method_1020(at)
                val bh = sqrt(back.field_1352 * back.field_1352 + back.field_1350 * back.field_1350)
                val sYaw = Math.toDegrees(atan2(back.field_1352, back.field_1350)).toFloat()
                val sPitch = Math.toDegrees(atan2(back.field_1351, bh)).toFloat()
                e.method_5808(at.field_1352, at.field_1351, at.field_1350, sYaw, sPitch)

                // Let it pass through blocks and make the player its owner.
                e.field_5960 = true
                (e as? class_1676)?.method_7432(player)
                // Summoned arrows deal no damage while parked; launchControlledAt and
                // shootControlledProjectile set 2.5 when they are fired.
                if (e is class_1665) {
                    e.method_7438(0.0)
                    e.field_7572 = class_1665.class_1666.field_7592
                }

                world.method_14199(class_2398.field_11207,
                    at.field_1352, at.field_1351, at.field_1350, 6, 0.1, 0.1, 0.1, 0.01)
                world.method_8396(null, player.method_24515(), ModSounds.BEAM_START,
                    class_3419.field_15248, 0.35f, 2.0f)

                // display the (purely cosmetic) /summon equivalent in the billboard
                controlCmdText[player.method_5667()] =
                    "§7summon §b${controlSummonName(sel)} §e^ ^ ^2 §a{NoGravity:1b,Tags:[controlled]}"
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /** Entity id shown in the summon command for [sel]. */
        private fun controlSummonName(sel: ControlSelection): String = when (sel.projectileType) {
            ProjectileType.ARROW    -> "arrow"
            ProjectileType.FIREBALL -> "small_fireball"
            ProjectileType.TNT      -> "tnt"
            ProjectileType.FOOD     -> "item"
            null                    -> "arrow"   // no fixed type: shows an arrow
        }

        /**
         * Clear `controlled` pool tag once no other player in the world is controlling.
         */
        private fun releaseControlledPool(world: class_3218, player: class_3222) {
            // Another control-mode player present in this world keeps the whole swarm tagged; only
            // the last controller's exit untags it.
            val othersControlling = controlModeActive.any { it != player.method_5667() && world.method_18470(it) != null }
            if (othersControlling) return
            // Scans every entity in the world, not only the pool box, so controlled entities that
            // drifted away are released too.
            for (e in world.method_27909()) {
                if (e.method_5752().contains("controlled")) {
                    e.method_5738("controlled")
                    e.method_5875(false)                   // restore gravity
                }
            }
        }

        // =========== Shield (Bouclier) ============

        /** Milliseconds left on the shield-break cooldown for [uuid] (0 when usable). */
        fun shieldCooldownRemaining(uuid: UUID): Long =
            ((shieldBrokenUntil[uuid] ?: 0L) - System.currentTimeMillis()).coerceAtLeast(0L)

        /**
         * Only the flag; the dome itself lives in shieldDomes.
         */
        fun isShieldActive(playerUuid: UUID): Boolean = playerUuid in activeShields

        fun setShieldActive(playerUuid: UUID, active: Boolean) {
            if (active) activeShields.add(playerUuid)
            else        activeShields.remove(playerUuid)
        }

        // ================= Selected Block (Selection Bloc) ================

        fun setSelectedBlock(playerUuid: UUID, block: class_1747) {
            selectedBlocks[playerUuid] = block
        }

        fun getSelectedBlock(playerUuid: UUID): class_1747? {
            return selectedBlocks[playerUuid]
        }

        /**
         * Puts the selected block where the player's feet are, with that block's own sound volume
         * and pitch; a player without a selection gets nothing.
         */
        fun placeStairStep(world: class_3218, player: class_3222) {
            val uuid = player.method_5667()
            val selectedBlock = getSelectedBlock(uuid) ?: return

            // Block at the player's feet (stair step position)
            val feetX = player.method_23317()
            // Adding 0.1 before flooring makes a player sunk slightly into a block, say at Y
            // 63.95, count as standing at 64.
            val feetY = player.method_23318() + 0.1
            val feetZ = player.method_23321()
            val feetPos = class_2338.method_49637(feetX, feetY, feetZ)

            // Only place if the target block is replaceable
            if (!world.method_8320(feetPos).method_45474()) return

            // Place actual block
            world.method_8501(feetPos, selectedBlock.method_7711().method_9564())

            // Play block sound
            val soundGroup = selectedBlock.method_7711().method_9564().method_26231()
            world.method_8396(
                null,
                feetPos,
                soundGroup.method_10598(),
                class_3419.field_15245,
                soundGroup.field_11540,
                soundGroup.field_11539
            )
        }

        // ================= block prefere

        /**
         * Toggle a block in a player's favorites.
         */
        fun toggleFavoriteBlock(playerUuid: UUID, block: class_1747) {
            // The set is created on the first toggle; removing the last favorite leaves it empty
            // rather than absent.
            val favs = favoriteBlocks.getOrPut(playerUuid) { mutableSetOf() }
            if (block in favs) favs.remove(block)
            else favs.add(block)
        }

        /**
         * Tick the single-block billboards, dropping the entries that have ended.
         */
        fun tickSingleBlockBillboards(world: class_3218) {
            // An entry is removed when its key no longer resolves to an online player in the
            // server's player list, or when tickInvertBillboard reports null for it.
            singleBlockBillboards.entries.removeIf { (playerUuid, _) ->
                val player = world.method_8503()?.method_3760()?.method_14602(playerUuid) ?: return@removeIf true
                billboardSystem.tickInvertBillboard(world, playerUuid, player.method_33571(), listOf("§7local effect: §bSwitch")) == null
            }
        }

        /**
         * Check if a block is in the player's favorite palette.
         */
        fun isFavoriteBlock(playerUuid: UUID, block: class_1747): Boolean {
            return favoriteBlocks[playerUuid]?.contains(block) == true
        }

        /**
         * Get all favorite blocks for a player.
         */
        fun getFavoriteBlocks(playerUuid: UUID): Set<class_1747> =
            favoriteBlocks[playerUuid]?.toSet() ?: emptySet()

        // Known staff tip for players, otherwise the approximate tip position.
        private fun getStaffTipPositionStatic(user: class_1309): class_243 =
            (user as? class_3222)?.let { getKnownStaffTip(it) }
                ?: StaffUtil.getApproximateStaffTipPosition(user)

        // Creates the player's Electrify billboard, or moves and retexts the existing one.
        private fun updateElectrifyBillboard(world: class_3218, playerUuid: UUID, pos: class_243, text: String) {
            // One billboard per player moves with the electrify target instead of a new one each
            // tick.
            val existing = electrifyBillboards[playerUuid]
            if (existing == null) {
                electrifyBillboards[playerUuid] = billboardSystem.createBillboard(world, pos, text)
            } else {
                billboardSystem.updateBillboardPosition(existing, pos)
                billboardSystem.updateBillboardText(existing, world, text)
            }
        }

        private fun removeElectrifyBillboard(playerUuid: UUID) {
            electrifyBillboards.remove(playerUuid)?.let { billboardSystem.removeBillboard(it) }
        }

        /**
         * Color a billboard line (no "> " prefix): the first word and the words in
         * BILLBOARD_LITERALS stay grey, the other words rotate emphasis styles.
         */
        fun colorizeBillboard(raw: String): String {
            // Existing § codes are stripped first, so colouring an already coloured line gives the
            // same result.
            val body = raw.replace(Regex("§."), "").trim()
            if (body.isEmpty()) return body
            val sb = StringBuilder()
            // Rotating emphasis style index for the styled words.
            var styleIdx = -1
            // Split on any run of whitespace; the spaces between words are grey.
            body.split(Regex("\\s+")).forEachIndexed { i, t ->
                if (i > 0) sb.append("§7 ")
                val s = t.lowercase()
                if (i == 0 || BILLBOARD_LITERALS.contains(s)) {
                    sb.append("§7").append(t)
                } else {
                    // Starts at -1 so the first styled word gets index 0; literal words do not
                    // advance it, so "a b set c d" styles b, c, d as aqua, yellow, green.
                    styleIdx = (styleIdx + 1) % BILLBOARD_STYLES.size
                    sb.append(BILLBOARD_STYLES[styleIdx]).append(t)
                }
            }
            return sb.toString()
        }

        /**
         * Render Electrify's plain text as `command args {key:val,...}` with
         * color: the first three words grey, the remaining words cyan, and the
         * `{...}` tail bright yellow.
         */
        fun electrifyText(cmd: String): String {
            // Example: 'data merge entity Zombie {Electrified:1b}' becomes the grey 'data merge
            // entity', the aqua 'Zombie' and the yellow '{Electrified:1b}'. Three words or fewer
            // before the brace leave the aqua part empty.
            val s = cmd.replace(Regex("§."), "")
            val brace = s.indexOf('{')
            val head = (if (brace >= 0) s.substring(0, brace) else s).trim()
            val tail = if (brace >= 0) s.substring(brace) else ""
            val parts = head.split(Regex("\\s+"))
            val cmdName = parts.take(3).joinToString(" ")
            val args = parts.drop(3).joinToString(" ")
            return "§7$cmdName §b$args §e$tail"
        }

        /**
         * Render a command billboard at the target entity, starting from the
         * caster's known staff tip when there is one.
         */
        fun showCommandBillboard(world: class_3218, caster: class_1297, target: class_1297, text: String) {
            // Duration comes from the config; a fresh known staff tip is passed as the start
            // point.
            val tip = (caster as? class_3222)?.let { getKnownStaffTip(it) }
            billboardSystem.castCommandBillboard(world, caster, target, text, CommandBlockConfig.billboardDurationTicks(), tip)
        }

        /** Render a command billboard over a fixed world position. */
        fun showCommandBillboardAt(world: class_3218, caster: class_1297, pos: class_243, text: String) {
            val tip = (caster as? class_3222)?.let { getKnownStaffTip(it) }
            billboardSystem.castCommandBillboardAt(world, caster, pos, text, CommandBlockConfig.billboardDurationTicks(), tip)
        }

        /**
         * Replaces the previous report; time is the world tick used by the freshness test.
         */
        fun setKnownStaffTip(playerUuid: UUID, pos: class_243, time: Long) {
            knownStaffTips[playerUuid] = KnownTip(pos, time)
        }

        /** Known staff tip, if at most 10 ticks old and within 8 blocks of the player's eyes. */
        fun getKnownStaffTip(player: class_3222): class_243? {
            // Tips older than 10 world ticks, or farther than 8 blocks (64 squared) from the eyes,
            // are ignored so a stale report cannot place effects at an old position.
            val tip = knownStaffTips[player.method_5667()] ?: return null
            if (player.method_51469().method_8510() - tip.time > 10L) return null
            if (tip.pos.method_1025(player.method_33571()) > 64.0) return null
            return tip.pos
        }

        /**
         * Any light block at the position counts, whoever placed it.
         */
        private fun isOurLight(world: class_3218, pos: class_2338): Boolean =
            world.method_8320(pos).method_26204() == class_2246.field_31037

        // Places a light block only into air or an existing light block.
        private fun placeStaffLight(world: class_3218, pos: class_2338, level: Int) {
            // Other blocks are left alone, so no light is placed inside solid terrain; the level
            // is clamped to 1..15.
            val state = world.method_8320(pos)
            if (state.method_26215() || state.method_26204() == class_2246.field_31037) {
                world.method_8501(pos, class_2246.field_31037.method_9564().method_11657(class_6089.field_31187, level.coerceIn(1, 15)))
            }
        }

        /**
         * The old light is removed first; a level of 0 or below just turns the light off and drops
         * the entry.
         */
        fun setStaffLight(player: class_3222, level: Int) {
            val world = player.method_51469()
            val uuid = player.method_5667()
            staffLights[uuid]?.let {
                if (isOurLight(world, it.pos)) world.method_8650(it.pos, false)
            }
            if (level <= 0) {
                staffLights.remove(uuid)
                return
            }
            // The approximate tip is rounded to the block containing it.
            val pos = class_2338.method_49638(StaffUtil.getApproximateStaffTipPosition(player))
            placeStaffLight(world, pos, level)
            staffLights[uuid] = StaffLight(pos, level)
        }

        private fun removeStaffLight(world: class_3218, uuid: UUID) {
            staffLights.remove(uuid)?.let {
                if (isOurLight(world, it.pos)) world.method_8650(it.pos, false)
            }
        }

        /** Moves each staff light to its staff tip, dropping lights whose player no longer holds the staff item. */
        fun tickStaffLights(world: class_3218) {
            // Players not in this world are skipped and keep their entries; only a main-hand item
            // other than the staff removes the light.
            if (staffLights.isEmpty()) return
            val iter = staffLights.entries.iterator()
            while (iter.hasNext()) {
                val (uuid, light) = iter.next()
                val player = world.method_18470(uuid) as? class_3222 ?: continue
                if (StaffUtil.getItemInStaff(player.method_6047()) != class_1802.field_8866) {
                    if (isOurLight(world, light.pos)) world.method_8650(light.pos, false)
                    iter.remove()
                    continue
                }
                val newPos = class_2338.method_49638(StaffUtil.getApproximateStaffTipPosition(player))
                // Moves the light only when the tip enters another block, so a still player causes
                // no block updates.
                if (newPos != light.pos) {
                    if (isOurLight(world, light.pos)) world.method_8650(light.pos, false)
                    placeStaffLight(world, newPos, light.level)
                    light.pos = newPos
                }
            }
        }

        /** Advance the wall's target distance by three blocks, up to 30. */
        fun pushDefenseWall(uuid: UUID) {
            // Example: from rest the target becomes 3, then 6, 9 and so on up to 30; the wall is
            // marked released, so it stops following the aim while it slides.
            val cur = defenseWallPushTarget[uuid] ?: defenseWallPush[uuid] ?: 0.0
            defenseWallPushTarget[uuid] = (cur + 3.0).coerceIn(0.0, 30.0)
            defenseWallReleased.add(uuid)
        }

        /** Release the wall in place (stays where it is). */
        fun releaseDefenseWallInPlace(player: class_3222) {
            // Dropping the target stops the slide where the wall now is; the break sound plays at
            // the first tracked block, or at the player when nothing is tracked.
            val uuid = player.method_5667()
            defenseWallReleased.add(uuid)
            defenseWallPushTarget.remove(uuid)
            // Break sound at the wall tip's position (player fallback).
            val tracker = defenseWallTrackers[uuid]
            val tipPos = tracker?.blocks?.firstOrNull() ?: player.method_24515()
            val blockType = tracker?.blockType
                ?: getSelectedBlock(uuid)?.method_7711()
            if (blockType != null) {
                val sound = blockType.method_9564().method_26231()
                player.method_51469().method_8396(null, tipPos, sound.method_10598(), class_3419.field_15245, sound.field_11540, sound.field_11539)
            }
        }

        /** Adjust the wall distance, clamped to [0, max]. */
        fun adjustDefenseWallDistance(uuid: UUID, delta: Double) {
            // Example: a current target of 4 with delta -5 gives 0; the configured maximum caps
            // the other end.
            val max = CommandBlockConfig.defenseWallMaxDistance
            val cur = defenseWallPushTarget[uuid] ?: defenseWallPush[uuid] ?: 0.0
            defenseWallPushTarget[uuid] = (cur + delta).coerceIn(0.0, max)
        }

        /** Current target wall distance for HUD readout. */
        fun getDefenseWallDistance(uuid: UUID): Double =
            defenseWallPushTarget[uuid] ?: defenseWallPush[uuid] ?: 0.0

        /** Record ride state and broadcast it when it changed. */
        fun setRidingStaff(uuid: UUID, riding: Boolean, mode: Int = 0, server: MinecraftServer? = null) {
            // The packet goes out only when a server is given and the ride state or mode changed;
            // leaving the staff always starts the three-second fall grace.
            val wasRiding = ridingStaff.contains(uuid)
            val wasMode = ridingStaffMode[uuid]
            if (riding) {
                ridingStaff.add(uuid)
                ridingStaffMode[uuid] = mode
            } else {
                ridingStaff.remove(uuid)
                ridingStaffMode.remove(uuid)
                rideFallGraceUntil[uuid] = System.currentTimeMillis() + RIDE_FALL_GRACE_MS
            }
            if (server != null && (wasRiding != riding || wasMode != mode)) {
                RideStateS2CPacket(uuid, riding, mode).broadcast(server)
            }
        }

        /** Whether the player is riding or the fall-grace window is still active (for fall-damage cancelling). */
        fun isRideFallImmune(uuid: UUID): Boolean {
            // Riders are always immune; after dismounting, immunity lasts until the grace time
            // stored by setRidingStaff.
            if (ridingStaff.contains(uuid)) return true
            return System.currentTimeMillis() < (rideFallGraceUntil[uuid] ?: 0L)
        }

        fun setPaintModifierHeld(uuid: UUID, held: Boolean) {
            if (held) paintModifierHeld.add(uuid) else paintModifierHeld.remove(uuid)
        }

        fun isPaintModifierHeld(uuid: UUID): Boolean = paintModifierHeld.contains(uuid)

        fun setChokingHeld(uuid: UUID, held: Boolean) {
            if (held) chokingHeld.add(uuid) else chokingHeld.remove(uuid)
        }

        fun isChokingHeld(uuid: UUID): Boolean = chokingHeld.contains(uuid)

        fun setBeamColor(uuid: UUID, color: Int) {
            beamColors[uuid] = color
        }

        // --- Command undo stack ---

        fun recordCommandUndo(uuid: UUID, description: String, action: () -> Unit) {
            // Keeps the three newest entries; a fourth record drops the oldest.
            val stack = undoStacks.getOrPut(uuid) { ArrayDeque() }
            stack.addLast(description to action)
            while (stack.size > 3) stack.removeFirst()
        }

        /**
         * Undo rate limit: at most UNDO_MAX undos inside any UNDO_WINDOW_MS window.
         */
        private const val UNDO_WINDOW_MS = 5_000L
        private const val UNDO_MAX = 3

        /**
         * Block tracker submode per player; getBlockTrackerMode inserts FLOOR_MAKER on first read.
         */
        private val blockTrackerMode = mutableMapOf<UUID, BlockTrackerMode>()

        /**
         * MOVE shifts the whole selection along its axis; RESIZE adds or removes outer layers.
         */
        enum class SurfaceSubmode { MOVE, RESIZE }

        fun getSurfaceSubmode(uuid: UUID): SurfaceSubmode = surfaceSubmodes.getOrDefault(uuid, SurfaceSubmode.MOVE)

        // Every block of the selection, shifted along the axis for each slice from offset to offset + depth.
        private fun surfacePositions(sel: SurfaceSelection): List<class_2338> {
            // Layers run from k = min(0, depth) to max(0, depth), each at offset + k along the
            // axis. Example: offset 1 with depth -2 gives layers at offsets -1, 0 and 1; depth 0
            // gives one layer at the offset.
            val d = sel.axis.method_10163()
            val lo = minOf(0, sel.depth)
            val hi = maxOf(0, sel.depth)
            val out = ArrayList<class_2338>(sel.blocks.size * (hi - lo + 1))
            for (k in lo..hi) {
                val o = sel.offset + k
                for (b in sel.blocks) out.add(b.method_10069(d.method_10263() * o, d.method_10264() * o, d.method_10260() * o))
            }
            return out
        }

        fun hasSurfaceSelection(uuid: UUID) = surfaceSelections.containsKey(uuid)

        fun toggleSurfaceSelection(player: class_3222) {
            // Acts only with the build ability in Surface Move mode.
            if (heldStaffAbility(player) != ABILITY_BLOCK_PAINT) return
            val world = player.method_51469()
            val uuid = player.method_5667()
            if (getPlacementMode(uuid) != PlacementMode.SURFACE_MOVE) return
            if (hasSurfaceSelection(uuid)) releaseSurface(player, world!!) else selectSurface(player, world!!)
        }

        fun reselectDefenseWall(uuid: UUID, world: class_3218) {
            // Only a released wall can be taken back; clearing its footprint makes the next
            // defense wall tick rebuild it at the aim, and the blue dust and sound mark the blocks
            // taken back.
            if (uuid !in defenseWallReleased) return
            defenseWallReleased.remove(uuid)
            defenseWallFootprints.remove(uuid)
            val data = defenseWallTrackers[uuid] ?: return
            val blueDust = class_2390(Vector3f(0.2f, 0.67f, 1.0f), 1.0f)
            for (bpos in data.blocks) world.method_14199(blueDust, bpos.method_10263() + 0.5, bpos.method_10264() + 0.5, bpos.method_10260() + 0.5, 2, 0.35, 0.5, 0.35, 0.0)
            data.blocks.firstOrNull()?.let { world.method_8396(null, it, ModSounds.BEAM_START, class_3419.field_15248, 0.7f, 1.3f) }
        }


        fun reselectSurfaceDirection(player: class_3222) {
            // Unlike releaseSurface this path records no undo; blocks already moved stay where
            // they are, and a new selection is made from the face now aimed at.
            if (heldStaffAbility(player) != ABILITY_BLOCK_PAINT) return
            val world = player.method_51469()
            val uuid = player.method_5667()
            if (getPlacementMode(uuid) != PlacementMode.SURFACE_MOVE) return
            clearSurfaceSelection(uuid, world)
            selectSurface(player, world!!)
        }

        /**
         * Toggles between MOVE and RESIZE and reports the new submode on the action bar.
         */
        fun cycleSurfaceSubmode(player: class_3222) {
            if (heldStaffAbility(player) != ABILITY_BLOCK_PAINT) return
            val uuid = player.method_5667()
            if (getPlacementMode(uuid) != PlacementMode.SURFACE_MOVE) return
            val next = if (getSurfaceSubmode(uuid) == SurfaceSubmode.MOVE) SurfaceSubmode.RESIZE else SurfaceSubmode.MOVE
            surfaceSubmodes[uuid] = next
            val label = if (next == SurfaceSubmode.MOVE) "Move" else "Resize (extrude/intrude)"
            player.method_7353(class_2561.method_43470("§7[§aSurface§7] Mode: §f$label§7 — ` + scroll"), true)
            player.method_51469().method_8396(null, player.method_24515(), ModSounds.BEAM_START, class_3419.field_15248, 0.5f, 1.7f)
        }

        fun undoLastCommand(player: class_3222) {
            // Example: undos at 0 s, 1 s and 2 s fill the window; an attempt at 3 s reports (5000
            // - 3000) / 1000 + 1 = 3 s, and at 5.5 s the first entry has left the window so undo
            // works again.
            val uuid = player.method_5667()
            val now  = System.currentTimeMillis()

            val times = undoTimes.getOrPut(uuid) { ArrayDeque() }
            while (times.isNotEmpty() && now - times.first() > UNDO_WINDOW_MS) times.removeFirst()
            if (times.size >= UNDO_MAX) {
                val waitS = ((UNDO_WINDOW_MS - (now - times.first())) / 1000.0 + 1).toInt()
                undoFeedback(player, "§7[§6Command§7] §cUndo on cooldown (${waitS}s)")
                return
            }

            val stack = undoStacks[uuid]
            if (stack.isNullOrEmpty()) {
                undoFeedback(player, "§7[§6Command§7] §cNothing to undo (custom/run commands and structures can't be undone).")
                return
            }

            // The entry is popped before running; a failing action is swallowed by runCatching but
            // still counts toward the rate limit.
            val (desc, action) = stack.removeLast()
            runCatching { action() }

            times.addLast(now)
            undoFeedback(player, "§7[§6Command§7] §aUndid: §f$desc")
        }

        private fun undoFeedback(player: class_3222, msg: String) { if (CommandBlockConfig.chatFeedback) player.method_7353(class_2561.method_43470(msg), false) }

        // True while the player rides a staff projectile and riding is set to block abilities.
        fun abilitiesBlockedByRiding(uuid: UUID): Boolean =
            uuid in ridingStaff && !CommandBlockConfig.allowAbilitiesWhileRiding

        // True if the ability's key is disabled in the staff tree.
        fun isAbilityDisabled(ability: Int): Boolean {
            // Unknown ids are never treated as disabled.
            val key = when (ability) {
                1 -> "beam"
                2 -> "electrify"
                3 -> "placement"
                4 -> "projectile"
                5 -> "shield"
                6 -> "commands"
                else -> return false
            }
            return StaffTree.isDisabled(key)
        }

        // Returns the first disabled tree key for the player's current mode of this ability, or null.
        // Build mode: the chosen mode plus its submode (tracker mode, shaper shape).
        fun disabledModeForUse(player: class_3222, ability: Int): String? {
            val keys = mutableListOf<String>()
            val uuid = player.method_5667()
            when (ability) {
                ABILITY_BEAM -> keys.add("beam." + if (getBeamMode(uuid) == BeamMode.BOUND) "bound" else "hold")
                ABILITY_BLOCK_PAINT -> {
                    when (getPlacementMode(uuid)) {
                        PlacementMode.SINGLE_BLOCK -> keys.add("placement.single")
                        PlacementMode.FILL -> { keys.add("placement.fill"); keys.add(if (isFillRemoveMode(uuid)) "placement.fill.air" else "placement.fill.solid") }
                        PlacementMode.BLOCK_TRACKER -> when (getBlockTrackerMode(uuid)) {
                            BlockTrackerMode.FLOOR_MAKER -> keys.add("placement.tracker.floor")
                            BlockTrackerMode.DEFENSE_WALL -> keys.add("placement.tracker.defense")
                            BlockTrackerMode.SHAPER -> { keys.add("placement.tracker.shaper"); keys.add("placement.tracker.shaper." + getShaperShape(uuid).name.lowercase()) }
                            else -> {}
                        }
                        else -> {}
                    }
                }
                ABILITY_PROJECTILE -> {
                    keys.add(if (isControlModeActive(uuid)) "projectile.control" else if (isAdvancedControlEnabled(uuid)) "projectile.advanced" else "projectile.normal")
                    if (getCustomProjectile(uuid) == null) keys.add("projectile.type." + getProjectileType(uuid).name.lowercase()) else keys.add("projectile.type.custom")
                }
            }
            return keys.firstOrNull { StaffTree.isDisabled(it) }
        }

        fun adjustShaperStairSteps(playerUuid: UUID, delta: Int) {
            // Example: from the default 0, two scroll steps up give 2; the value stays within
            // -8..32.
            shaperStairSteps[playerUuid] = ((shaperStairSteps[playerUuid] ?: SHAPER_STAIRS_DEFAULT) + delta).coerceIn(-SHAPER_STAIRS_MAX, SHAPER_STAIRS_SCROLL_MAX)
        }

        fun getShaperStairSteps(playerUuid: UUID): Int = shaperStairSteps[playerUuid] ?: SHAPER_STAIRS_DEFAULT

        /**
         * Called when a stair build ends, so the next staircase starts from the look-derived count
         * alone.
         */
        fun resetShaperStairSteps(playerUuid: UUID) { shaperStairSteps[playerUuid] = SHAPER_STAIRS_DEFAULT }

        fun getShaperShape(playerUuid: UUID): ShaperShape = shaperShapes.getOrPut(playerUuid) { ShaperShape.WALL }

        /**
         * Advances to the shape's next and stores it.
         */
        fun cycleShaperShape(playerUuid: UUID): ShaperShape {
            val next = getShaperShape(playerUuid).next
            shaperShapes[playerUuid] = next
            return next
        }

        /**
         * A stored ATTACK_TRACKER reads back as SINGLE_BLOCK; the first read inserts SINGLE_BLOCK.
         */
        fun getPlacementMode(playerUuid: UUID): PlacementMode {
            val m = placementModes.getOrPut(playerUuid) { PlacementMode.SINGLE_BLOCK }
            return if (m == PlacementMode.ATTACK_TRACKER) PlacementMode.SINGLE_BLOCK else m
        }

        fun setPlacementMode(playerUuid: UUID, mode: PlacementMode) {
            placementModes[playerUuid] = mode
        }

        /**
         * Inside BLOCK_TRACKER the submodes are stepped through first, and only past the last one
         * does the placement mode advance. Entering BLOCK_TRACKER resets the submode to
         * FLOOR_MAKER.
         */
        fun cyclePlacementMode(playerUuid: UUID): PlacementMode {
            val current = getPlacementMode(playerUuid)


            if (current == PlacementMode.BLOCK_TRACKER) {
                val bt = getBlockTrackerMode(playerUuid)
                if (bt.ordinal < BlockTrackerMode.values().lastIndex) {
                    blockTrackerMode[playerUuid] = BlockTrackerMode.values()[bt.ordinal + 1]
                    return PlacementMode.BLOCK_TRACKER
                }
            }

            val modes = PlacementMode.values()
            // skip ATTACK_TRACKER so it is unreachable from the build cycle
            var nextIndex = (modes.indexOf(current) + 1) % modes.size
            // Wraps around the enum and skips ATTACK_TRACKER.
            while (modes[nextIndex] == PlacementMode.ATTACK_TRACKER) nextIndex = (nextIndex + 1) % modes.size
            val next = modes[nextIndex]
            setPlacementMode(playerUuid, next)
            if (next == PlacementMode.BLOCK_TRACKER) {
                blockTrackerMode[playerUuid] = BlockTrackerMode.FLOOR_MAKER
            }
            return next
        }

        fun getPlacementModeLabel(playerUuid: UUID): String {
            // Block Tracker shows its submode in brackets.
            return if (getPlacementMode(playerUuid) == PlacementMode.BLOCK_TRACKER) {
                "Block Tracker (${getBlockTrackerMode(playerUuid).displayName.string})"
            } else {
                getPlacementMode(playerUuid).getDisplayName()
            }
        }

        fun getBlockTrackerMode(playerUuid: UUID): BlockTrackerMode = blockTrackerMode.getOrPut(playerUuid) { BlockTrackerMode.FLOOR_MAKER }

        /** Describes another player's surface or defense wall that already holds one of [blocks], or null if none does. */
        private fun surfaceControlledByOther(uuid: UUID, world: class_3218, blocks: Set<class_2338>): String? {
            for ((ownerUuid, sel) in surfaceSelections) {
                if (ownerUuid == uuid) continue
                val cur = surfacePositions(sel).toHashSet()
                if (blocks.any { it in cur }) {
                    val n = world.method_18470(ownerUuid)?.method_5477()?.string ?: "another player"
                    return "$n's Move Surface"
                }
            }
            for ((ownerUuid, wall) in defenseWallTrackers) {
                if (ownerUuid == uuid) continue
                if (wall.blocks.any { it in blocks }) {
                    val n = world.method_18470(ownerUuid)?.method_5477()?.string ?: "another player"
                    return "$n's Defense Wall"
                }
            }
            return null
        }

        /** Releases the player's surface; if it was moved or resized, records an undo that restores the original blocks. */
        fun releaseSurface(player: class_3222, world: class_3218) {
            // Stopping the use first ends the hold that tickSurfaceHold keeps restarting.
            player.method_6075()
            val sel = surfaceSelections[player.method_5667()]
            if (sel != null && (sel.offset != 0 || sel.depth != 1)) {
                val moved = surfacePositions(sel)
                val orig = sel.blocks.toList(); val origStates = sel.states.toList()
                // The undo clears every current layer position and then writes the captured states
                // back at the base positions in their original order.
                recordCommandUndo(player.method_5667(), "move surface") {
                    for (p in moved) world.method_8501(p, class_2246.field_10124.method_9564())
                    for (i in orig.indices) world.method_8501(orig[i], origStates[i])
                }
            }
            clearSurfaceSelection(player.method_5667(), world)
        }

        /**
         * Removes the billboard and, when a world is given, broadcasts an empty selection.
         */
        fun clearSurfaceSelection(uuid: UUID, world: class_3218?) {
            val sel = surfaceSelections.remove(uuid) ?: return
            sel.billboardId?.let { billboardSystem.removeBillboard(it) }
            if (world != null) broadcastSurface(world, uuid, null)
        }

        /** Sends the selection (or an empty one when [sel] is null) to all clients. */
        private fun broadcastSurface(world: class_3218, uuid: UUID, sel: SurfaceSelection?) {
            // Only base positions are sent, with the axis ordinal, offset and depth; a null
            // selection sends empty arrays with the up axis, offset 0 and depth 1.
            val n = sel?.blocks?.size ?: 0
            val xs = IntArray(n); val ys = IntArray(n); val zs = IntArray(n)
            sel?.blocks?.forEachIndexed { i, b -> xs[i] = b.method_10263(); ys[i] = b.method_10264(); zs[i] = b.method_10260() }
            val axis = sel?.axis ?: class_2350.field_11036
            SurfaceSelectionS2CPacket(uuid, xs, ys, zs, axis.ordinal, sel?.offset ?: 0, sel?.depth ?: 1).broadcast(world.method_8503())
        }

        fun selectSurface(player: class_3222, world: class_3218) {
            // Ray of 8 blocks from the eyes; anything but a block hit ends with an action-bar
            // message.
            val start = player.method_5836(1.0f)
            val end = start.method_1019(player.method_5828(1.0f).method_1021(8.0))
            val hit = world.method_17742(class_3959(start, end, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player))
            if (hit.method_17783() != class_239.class_240.field_1332) {
                player.method_7353(class_2561.method_43470("§7[§aSurface§7] §cAim at a block face."), true)
                return
            }
            val side = hit.method_17780()
            val axisEnum = side.method_10166()
            // The four directions off the face's axis, so the fill spreads only within the face
            // plane.
            val perp = class_2350.values().filter { it.method_10166() != axisEnum }
            // flood-fill the connected exposed face, starting at the hit block, spreading sideways only
            val result = LinkedHashSet<class_2338>()
            val queue = ArrayDeque<class_2338>().apply { add(hit.method_17777()) }
            val seen = HashSet<class_2338>()
            // Breadth-first from the hit block: a position joins when it is solid and its
            // neighbour toward the clicked side is open, and then its four in-plane neighbours are
            // queued. The search stops at 4000 blocks.
            while (queue.isNotEmpty() && result.size < SURFACE_MAX_BLOCKS) {
                val p = queue.removeFirst()
                // seen keeps each position from being tested twice.
                if (!seen.add(p)) continue
                if (selectSurfaceSolid(world, p) && selectSurfaceExposed(side, world, p)) {
                    result.add(p)
                    for (d in perp) queue.add(p.method_10093(d))
                }
            }
            if (result.isEmpty()) {
                player.method_7353(class_2561.method_43470("§7[§aSurface§7] §cNothing to select."), true)
                return
            }
            // also take up to 4 solid layers behind the face, unless that makes the selection too large
            val behind = LinkedHashSet<class_2338>()
            val inward = side.method_10153()
            // For each face block, solid blocks straight inward are collected, stopping at the
            // first non-solid one or one already on the face.
            for (p in result) {
                var q = p.method_10093(inward)
                for (depth in 0 until SURFACE_BEHIND_MAX_DEPTH) {
                    if (!selectSurfaceSolid(world, q) || result.contains(q)) break
                    behind.add(q)
                    q = q.method_10093(inward)
                }
            }
            // Example: 100 face blocks with 250 behind are merged (250 <= 300, total 350 <= 4000);
            // with 350 behind only the face is kept.
            if (behind.isNotEmpty() && behind.size <= result.size * SURFACE_BEHIND_MAX_RATIO && result.size + behind.size <= SURFACE_MAX_BLOCKS) result.addAll(behind)
            val owner = surfaceControlledByOther(player.method_5667(), world, result)
            if (owner != null) {
                player.method_7353(class_2561.method_43470("§7[§aSurface§7] §cAlready controlled by §f$owner§c."), true)
                return
            }
            // A previous billboard of this player's selection is removed before the new selection
            // replaces it.
            surfaceSelections[player.method_5667()]?.billboardId?.let { billboardSystem.removeBillboard(it) }
            val blockList = result.toList()
            val states = blockList.map { world.method_8320(it) }
            // New selections start at offset 0 and depth 0, a single layer in place.
            val sel = SurfaceSelection(blockList, states, side, 0)
            surfaceSelections[player.method_5667()] = sel
            broadcastSurface(world, player.method_5667(), sel)
            updateSurfaceBillboard(world, player.method_5667(), sel)
            world.method_8396(null, hit.method_17777(), ModSounds.BEAM_START, class_3419.field_15248, 0.7f, 1.3f)
            val mode = if (getSurfaceSubmode(player.method_5667()) == SurfaceSubmode.MOVE) "Move" else "Resize"
            player.method_7353(class_2561.method_43470("§7[§aSurface§7] §aSelected §f${result.size}§a blocks — §f` + scroll§a to $mode, §fbuild modifier§a to switch Move/Resize, §fright click§a to release"), true)
        }

        /** A block the surface takes: neither air nor replaceable, and breakable (bedrock and the like stay). */
        private fun selectSurfaceSolid(world: class_3218, pos: class_2338): Boolean {
            // Negative hardness marks unbreakable blocks, which are never taken.
            val s = world.method_8320(pos)
            return !s.method_26215() && !s.method_45474() && s.method_26214(world, pos) >= 0f
        }

        /** The face toward [side] shows: the neighbour on that side is air or replaceable. */
        private fun selectSurfaceExposed(side: class_2350, world: class_3218, pos: class_2338): Boolean {
            val s = world.method_8320(pos.method_10093(side))
            return s.method_26215() || s.method_45474()
        }

        /** Scroll handler: re-aligns the surface to the player's view axis, then moves or resizes it by [delta]. */
        fun adjustSurfaceOffset(uuid: UUID, delta: Int, world: class_3218) {
            // Pruning runs first, so moves never write states for blocks broken in the meantime.
            if (!pruneSurface(uuid, world)) return
            val sel = surfaceSelections[uuid] ?: return
            world.method_18470(uuid)?.let { p ->
                val want = surfaceAxisFor(p)
                // When the player's view axis differs from the selection axis, the current layers
                // are baked into new base positions before moving.
                if (want != sel.axis) rebaseSurface(sel, want)
            }
            if (getSurfaceSubmode(uuid) == SurfaceSubmode.RESIZE) resizeSurface(uuid, delta, world)
            else moveSurface(uuid, delta, world)
        }

        /** Drops selected blocks whose world block at the current offset no longer matches the recorded one.
          * Returns false (and clears the selection) when none are left. */
        private fun pruneSurface(uuid: UUID, world: class_3218): Boolean {
            // Only base + offset is checked, and only the block type is compared, not the full
            // state.
            val sel = surfaceSelections[uuid] ?: return false
            val d = sel.axis.method_10163(); val o = sel.offset
            val keepB = ArrayList<class_2338>(sel.blocks.size); val keepS = ArrayList<class_2680>(sel.states.size)
            for (i in sel.blocks.indices) {
                val cur = sel.blocks[i].method_10069(d.method_10263() * o, d.method_10264() * o, d.method_10260() * o)
                if (world.method_8320(cur).method_26204() == sel.states[i].method_26204()) { keepB.add(sel.blocks[i]); keepS.add(sel.states[i]) } // survived
            }
            // Nothing pruned: the lists stay as they are.
            if (keepB.size == sel.blocks.size) return true
            // every block is gone → release the selection
            if (keepB.isEmpty()) {
                surfaceSelections.remove(uuid)?.billboardId?.let { billboardSystem.removeBillboard(it) }
                broadcastSurface(world, uuid, null)
                (world.method_18470(uuid) as? class_3222)?.method_7353(class_2561.method_43470("§7[§aSurface§7] §cSelection lost (those blocks are gone)"), true)
                return false
            }
            sel.blocks = keepB; sel.states = keepS
            return true
        }

        /** Up or down when the player looks steeply up or down, otherwise the horizontal direction they face. */
        private fun surfaceAxisFor(p: class_1657): class_2350 {
            // Pitch below -55 or above 55 degrees picks the vertical directions; otherwise the
            // larger horizontal component of the facing decides.
            if (p.method_36455() < -55f) return class_2350.field_11036   // looking steeply up → up
            if (p.method_36455() > 55f) return class_2350.field_11033    // looking steeply down → down
            // Facing from yaw: yaw 0 gives fx 0, fz 1 and takes the fz >= 0 branch; yaw 90 gives
            // fx -1 and takes the fx < 0 branch. Ties go to the x axis.
            val yawRad = Math.toRadians(p.method_36454().toDouble())
            val fx = -Math.sin(yawRad); val fz = Math.cos(yawRad)
            return if (Math.abs(fx) >= Math.abs(fz)) { if (fx >= 0.0) class_2350.field_11034 else class_2350.field_11039 }
            else { if (fz >= 0.0) class_2350.field_11035 else class_2350.field_11043 }
        }

        /** Axis changed: bakes the current offset and layers into the base positions, resets offset and depth
          * to 0 and switches to [newAxis]. */
        private fun rebaseSurface(sel: SurfaceSelection, newAxis: class_2350) {
            // Example: 10 base blocks with depth 2 become 30 base blocks (three layers) at offset
            // 0 and depth 0. Duplicate positions are not merged, and a result over 4000 leaves the
            // selection unchanged.
            val d = sel.axis.method_10163()
            val lo = minOf(0, sel.depth); val hi = maxOf(0, sel.depth)
            val newBlocks = ArrayList<class_2338>(); val newStates = ArrayList<class_2680>()
            for (k in lo..hi) {
                val o = sel.offset + k
                for (i in sel.blocks.indices) {
                    newBlocks.add(sel.blocks[i].method_10069(d.method_10263() * o, d.method_10264() * o, d.method_10260() * o))
                    newStates.add(sel.states[i])
                }
            }
            if (newBlocks.size > SURFACE_MAX_BLOCKS) return   // would exceed cap — keep the old selection
            sel.blocks = newBlocks; sel.states = newStates
            sel.offset = 0; sel.depth = 0; sel.axis = newAxis
        }

        private fun moveSurface(uuid: UUID, delta: Int, world: class_3218) {
            val sel = surfaceSelections[uuid] ?: return
            // Offset stays within ±64 of the original position; a clamp that changes nothing
            // returns before touching the world.
            val newOffset = (sel.offset + delta).coerceIn(-64, 64)
            if (newOffset == sel.offset) return
            val d = sel.axis.method_10163()
            // Every layer at the current offset is cleared, and the range is placed again below.
            val oldPos = surfacePositions(sel)
            // Clearing every old layer before placing the new ones matters where they overlap.
            // Example: offset 0 to 1 with depth 2 clears layers 0, 1, 2 and then places 1, 2, 3,
            // so layers 1 and 2 end filled.
            for (p in oldPos) world.method_8501(p, class_2246.field_10124.method_9564())   // clear the layer we lift
            sel.offset = newOffset
            // place every layer between the new offset and offset+depth
            val lo = minOf(0, sel.depth); val hi = maxOf(0, sel.depth)
            for (k in lo..hi) {
                val o = newOffset + k
                for (i in sel.blocks.indices) {
                    val np = sel.blocks[i].method_10069(d.method_10263() * o, d.method_10264() * o, d.method_10260() * o)
                    world.method_8501(np, sel.states[i])
                }
            }
            broadcastSurface(world, uuid, sel)
            // The sound plays at the first base block, not at the moved position.
            world.method_8396(null, sel.blocks.first(), ModSounds.BEAM_START, class_3419.field_15248, 0.35f, 1.6f)
            updateSurfaceBillboard(world, uuid, sel)
        }

        // ── Fill tool ───────────────────────────────────────────────────────────────

        /** Enum state for single-block mode: Normal / Replace existing / Air (remove). */
        enum class SingleBlockMode {
            /**
             * Modes cycle NORMAL, REPLACE, AIR and back.
             */
            NORMAL, REPLACE, AIR;
            fun label() = when (this) { NORMAL -> "Place"; REPLACE -> "Replace"; AIR -> "Air / Remove" }
        }
        fun getSingleBlockMode(uuid: UUID): SingleBlockMode = singleBlockModes.getOrDefault(uuid, SingleBlockMode.NORMAL)
        fun isSingleBlockAirMode(uuid: UUID) = getSingleBlockMode(uuid) == SingleBlockMode.AIR
        fun cycleSingleBlockMode(uuid: UUID): SingleBlockMode {
            val next = when (getSingleBlockMode(uuid)) {
                SingleBlockMode.NORMAL  -> SingleBlockMode.REPLACE
                SingleBlockMode.REPLACE -> SingleBlockMode.AIR
                SingleBlockMode.AIR     -> SingleBlockMode.NORMAL
            }
            singleBlockModes[uuid] = next
            return next
        }

        fun isFillRemoveMode(uuid: UUID) = fillRemoveMode.contains(uuid)
        /**
         * Returns the new state: true when removal is now on.
         */
        fun toggleFillMode(uuid: UUID): Boolean {
            return if (fillRemoveMode.contains(uuid)) { fillRemoveMode.remove(uuid); false }
            else { fillRemoveMode.add(uuid); true }
        }

        private fun removeFillPreview(playerUuid: UUID) {
            fillPreviewBillboards.remove(playerUuid)?.let { billboardSystem.removeBillboard(it) }
        }

        /**
         * 50-block ray from the eyes; with no block hit, the block 5 blocks ahead of the eyes is
         * used, so fill corners can be set in midair.
         */
        private fun getLookTargetBlock(world: class_3218, player: class_3222): class_2338 {
            val eye = player.method_33571()
            val dir = player.method_5720()
            val end = eye.method_1019(dir.method_1021(50.0))
            val hit = world.method_17742(class_3959(eye, end, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player))
            return if (hit.method_17783() == class_239.class_240.field_1332) hit.method_17777()
            else class_2338.method_49638(eye.method_1019(dir.method_1021(5.0)))
        }

        /**
         * A selected block is needed even in remove mode; a null pos means the block looked at.
         */
        fun fillSetPos1(world: class_3218, user: class_3222, pos: class_2338?): class_1269 {
            if (getSelectedBlock(user.method_5667()) == null) {
                user.method_7353(class_2561.method_43470("§7[§aFill§7] §cNo block selected! Press V to choose."), true)
                return class_1269.field_5814
            }
            val p = pos ?: getLookTargetBlock(world, user)
            fillPos1[user.method_5667()] = p
            user.method_7353(class_2561.method_43470("§7[§aFill§7] §bPos1 §8(${p.method_10263()}, ${p.method_10264()}, ${p.method_10260()})§7 — right-click to set Pos2"), true)
            world.method_8396(null, p, ModSounds.BEAM_START, class_3419.field_15248, 0.6f, 1.4f)
            return class_1269.field_5812
        }

        fun adjustPushPullDepth(playerUuid: UUID, delta: Int) {
            // Default depth 5, kept within 1..10.
            val current = pushPullDepth.getOrPut(playerUuid) { 5 }
            pushPullDepth[playerUuid] = (current + delta).coerceIn(1, 10)
        }

        fun getPushPullDepth(playerUuid: UUID): Int {
            return pushPullDepth.getOrPut(playerUuid) { 5 }
        }

        /**
         * Billboards are ticked before the systems that create or update them this tick.
         */
        fun tickPlacementSystems(world: class_3218) {
            billboardSystem.tickBillboards(world)

            tickSingleBlockBillboards(world)
            tickFillPreviews(world)
            tickStaffLights(world)
            tickShieldMountWhitelist(world)
            tickStaffReach(world)
            tickRideEffects(world)
        }

        /** Plays the flight loop sound every 8 ticks for players riding the staff. */
        private fun tickRideEffects(world: class_3218) {
            // Riders in other worlds are skipped; the flight sound plays every 8 world ticks,
            // higher in FORWARD mode.
            if (ridingStaff.isEmpty()) return
            for (uuid in ridingStaff.toList()) {
                val player = world.method_18470(uuid) as? class_3222 ?: continue
                if (world.method_8510() % 8L != 0L) continue

                val forward = ridingStaffMode[uuid] == RideMode.FORWARD.ordinal
                world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    ModSounds.FLY_LOOP, class_3419.field_15248, 0.45f, if (forward) 1.15f else 1.0f)
            }
        }

        private fun tickStaffReach(world: class_3218) {
            // Runs for every player in this world, staff or not, so the reach bonus goes as soon
            // as the ability or item changes.
            for (player in world.method_18456()) {
                reconcileBeamReach(player)
            }
        }

        private fun reconcileBeamReach(player: class_3222) {
            // Only the main hand counts; add and remove are guarded by has, so repeated ticks
            // change nothing.
            val holdingStaff = StaffUtil.getItemInStaff(player.method_6047()) == class_1802.field_8866
            val ability = if (holdingStaff)
                player.method_6047().method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(ABILITY_BEAM))
                    .selectedAbility else 0
            val wantReach = holdingStaff && ability == ABILITY_BEAM
            for (attr in REACH_ATTRIBUTES) {
                val inst = player.method_5996(attr) ?: continue
                val has = inst.method_6196(BEAM_REACH_ID)
                when {
                    wantReach && !has ->
                        inst.method_26835(class_1322(BEAM_REACH_ID, BEAM_REACH_BONUS, class_1322.class_1323.field_6328))
                    !wantReach && has -> inst.method_6200(BEAM_REACH_ID)
                }
            }
        }

        // ── Block Tracker ─────────────────────────────────────────────────────────

        /** Cycles the player's Block Tracker mode and shows the new mode on the action bar. */
        fun cycleBlockTrackerMode(playerUuid: UUID, serverWorld: class_3218) {
            // The mode is stored even when the player is not in this world; only the message needs
            // the player.
            val currentMode = getBlockTrackerMode(playerUuid)
            val newMode = currentMode.next
            blockTrackerMode[playerUuid] = newMode
            val player = serverWorld.method_18470(playerUuid) ?: return
            player.method_7353(
                class_2561.method_43470("§7[§eBlock Tracker§7] Mode: ${newMode.displayName.string}"),
                true
            )
        }

        /**
         * Resizes the active selection: inflates (+delta) or collapses (-delta) by
         * [delta] blocks along the surface axis.
         */
        private fun resizeSurface(uuid: UUID, delta: Int, world: class_3218) {
            // Example: depth 0 to 1 places a layer at offset + 1; depth 2 to 1 clears the layer at
            // offset + 2; depth 0 to -1 places a layer at offset - 1, because growth is judged on
            // absolute depth.
            val sel = surfaceSelections[uuid] ?: return
            val newDepth = (sel.depth + delta).coerceIn(-SURFACE_MAX_DEPTH, SURFACE_MAX_DEPTH)
            if (newDepth == sel.depth) return
            val d = sel.axis.method_10163()
            if (abs(newDepth) > abs(sel.depth)) {
                // Growing: copy the captured states onto the new outer layer.
                val o = sel.offset + newDepth
                for (i in sel.blocks.indices) {
                    val np = sel.blocks[i].method_10069(d.method_10263() * o, d.method_10264() * o, d.method_10260() * o)
                    world.method_8501(np, sel.states[i])
                }
            } else {
                // Shrinking: clear the current outer layer.
                val o = sel.offset + sel.depth
                for (i in sel.blocks.indices) {
                    val np = sel.blocks[i].method_10069(d.method_10263() * o, d.method_10264() * o, d.method_10260() * o)
                    world.method_8501(np, class_2246.field_10124.method_9564())
                }
            }
            sel.depth = newDepth
            broadcastSurface(world, uuid, sel)
            world.method_8396(null, sel.blocks.first(), ModSounds.BEAM_START, class_3419.field_15248, 0.4f, if (delta > 0) 1.5f else 1.9f)
            updateSurfaceBillboard(world, uuid, sel)
        }

        /**
         * The text is a clone command from the base blocks' bounding box to that box's minimum
         * corner shifted by the offset; depth is not shown.
         */
        private fun updateSurfaceBillboard(world: class_3218, uuid: UUID, sel: SurfaceSelection) {
            val d = sel.axis.method_10163()
            val ox = d.method_10263() * sel.offset
            val oy = d.method_10264() * sel.offset
            val oz = d.method_10260() * sel.offset
            val minX = sel.blocks.minOf { it.method_10263() }
            val minY = sel.blocks.minOf { it.method_10264() }
            val minZ = sel.blocks.minOf { it.method_10260() }
            val maxX = sel.blocks.maxOf { it.method_10263() }
            val maxY = sel.blocks.maxOf { it.method_10264() }
            val maxZ = sel.blocks.maxOf { it.method_10260() }
            val text = colorizeBillboard("clone $minX $minY $minZ $maxX $maxY $maxZ ${minX + ox} ${minY + oy} ${minZ + oz} replace move")
            // Anchor the billboard above the selected block nearest to the bounding-box centre.
            val avgX = (minX + maxX) / 2.0 + 0.5
            val avgY = (minY + maxY) / 2.0 + 0.5
            val avgZ = (minZ + maxZ) / 2.0 + 0.5
            var aX = avgX
            var aZ = avgZ
            var bestD = Double.MAX_VALUE
            // Ties keep the first block found; the anchor's height comes from the box top plus
            // 1.6, not from the chosen block, and everything is shifted by the offset.
            for (b in sel.blocks) {
                val bx = b.method_10263() + 0.5
                val by = b.method_10264() + 0.5
                val bz = b.method_10260() + 0.5
                val dd = (bx - avgX) * (bx - avgX) + (by - avgY) * (by - avgY) + (bz - avgZ) * (bz - avgZ)
                if (dd < bestD) {
                    bestD = dd
                    aX = bx
                    aZ = bz
                }
            }
            val pos = class_243(aX + ox, maxY + 1.6 + oy, aZ + oz)
            val id = sel.billboardId
            if (id == null) {
                sel.billboardId = billboardSystem.createBillboard(world, pos, text)
            } else {
                billboardSystem.updateBillboardPosition(id, pos)
                billboardSystem.updateBillboardText(id, world, text)
            }
        }

        /** Keeps the staff in use for players with an active surface selection. */
        private fun tickSurfaceHold(world: class_3218) {
            // Restarts main-hand use whenever it has stopped, so the held use lasts as long as the
            // selection.
            if (surfaceSelections.isEmpty()) return
            for (uuid in surfaceSelections.keys.toList()) {
                val player = world.method_18470(uuid) as? class_3222 ?: continue
                if (StaffUtil.getItemInStaff(player.method_6047()) == class_1802.field_8866 && !player.method_6115()) {
                    player.method_6019(class_1268.field_5808)
                }
            }
        }

        // ===== Fill Region State =====

        fun fillSecondPos(world: class_3218, user: class_3222, clickedPos: class_2338): class_1269 {
            // Remove mode works without a selected block; a normal fill needs one.
            val removeMode = isFillRemoveMode(user.method_5667())
            val selectedBlock = getSelectedBlock(user.method_5667())
            if (!removeMode && selectedBlock == null) {
                user.method_7353(class_2561.method_43470("§7[§aFill§7] §cNo block selected! Press V to choose."), true)
                return class_1269.field_5814
            }

            val pos1 = fillPos1[user.method_5667()]
            if (pos1 == null) {
                user.method_7353(class_2561.method_43470("§7[§aFill§7] §eLeft-click to set Pos1 first"), true)
                return class_1269.field_5814
            }

            val minX = minOf(pos1.method_10263(), clickedPos.method_10263())
            val maxX = maxOf(pos1.method_10263(), clickedPos.method_10263())
            val minY = minOf(pos1.method_10264(), clickedPos.method_10264())
            val maxY = maxOf(pos1.method_10264(), clickedPos.method_10264())
            val minZ = minOf(pos1.method_10260(), clickedPos.method_10260())
            val maxZ = maxOf(pos1.method_10260(), clickedPos.method_10260())

            // Computed as Long so huge corners cannot overflow. Example: corners 10 apart on each
            // axis give 11 * 11 * 11 = 1331; a 33-block cube gives 35937 and is refused.
            val volume = (maxX - minX + 1).toLong() *
                    (maxY - minY + 1).toLong() *
                    (maxZ - minZ + 1).toLong()

            if (volume > MAX_FILL_VOLUME) {
                user.method_7353(
                    class_2561.method_43470("§7[§aFill§7] §cRegion too large: §f$volume§c (max 32768)"),
                    true
                )
                return class_1269.field_5814
            }

            // Air in remove mode, otherwise the selected block's default state.
            val fillState = if (removeMode) class_2246.field_10124.method_9564() else selectedBlock!!.method_7711().method_9564()
            // One mutable position reused for the whole loop instead of a new object per block.
            val pos = class_2338.class_2339()
            var placed = 0

            for (x in minX..maxX) {
                for (y in minY..maxY) {
                    for (z in minZ..maxZ) {
                        pos.method_10103(x, y, z)
                        val existingState = world.method_8320(pos)
                        // Blocks already in the target state are skipped and not counted in
                        // placed.
                        if (existingState == fillState) continue
                        // Unbreakable blocks (negative hardness) and block entities are left untouched
                        if (existingState.method_26214(world, pos) < 0) continue
                        if (world.method_8321(pos) != null) continue
                        world.method_8501(pos, fillState)
                        placed++
                    }
                }
            }

            val soundType = fillState.method_26231()
            world.method_8396(null, user.method_24515(), soundType.method_10598(), class_3419.field_15245, soundType.field_11540, soundType.field_11539)

            // The preview ends and Pos1 is cleared, so the next fill needs a new first corner.
            removeFillPreview(user.method_5667())
            fillPos1.remove(user.method_5667())

            // Show billboard with the fill command
            val blockId = if (removeMode) "air" else class_7923.field_41175.method_10221(selectedBlock!!.method_7711()).method_12832()
            val fillCmd = "fill $minX $minY $minZ $maxX $maxY $maxZ $blockId"
            val displayCmd = colorizeBillboard(fillCmd)
            // Billboard at the centre of the filled box.
            val center = class_243((minX + maxX) / 2.0 + 0.5, (minY + maxY) / 2.0 + 0.5, (minZ + maxZ) / 2.0 + 0.5)
            showCommandBillboardAt(world, user, center, displayCmd)

            val blockName = if (removeMode) "air §a(removed)" else selectedBlock!!.method_7848().string
            user.method_7353(
                class_2561.method_43470("§7[§aFill§7] §aFilled §f$placed§a blocks of $blockName"),
                true
            )
            return class_1269.field_5812
        }

        /**
         * One preview per Pos1 entry, redrawn each call.
         */
        private fun tickFillPreviews(world: class_3218) {
            if (fillPos1.isEmpty()) return

            for ((playerUuid, pos1) in fillPos1) {
                val player = world.method_18470(playerUuid) as? class_3222
                // A player in another world is skipped; one in no world has the billboard removed,
                // but their Pos1 entry stays in the map.
                if (player == null && world.method_8503().method_3738().any { it.method_18470(playerUuid) != null }) continue
                if (player == null) { removeFillPreview(playerUuid); continue }

                val staffStack = player.method_6047()
                val selectedAbility = staffStack.method_57825(
                    DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(ABILITY_BEAM)
                ).selectedAbility

                // The preview exists only while the main hand holds the staff on the build ability
                // in FILL mode.
                if (StaffUtil.getItemInStaff(staffStack) != class_1802.field_8866 || selectedAbility != ABILITY_BLOCK_PAINT || getPlacementMode(playerUuid) != PlacementMode.FILL) {
                    removeFillPreview(playerUuid)
                    continue
                }

                val pos2 = getLookTargetBlock(world, player)
                val blockItem = getSelectedBlock(playerUuid)
                // Translation key with its block prefixes removed, or 'block' with nothing
                // selected.
                val blockName = blockItem?.method_7711()?.method_9539()?.removePrefix("block.minecraft.")?.removePrefix("block.") ?: "block"

                // Counts both corners: Pos1 (0, 0, 0) while looking at (2, 1, 0) shows 3 * 2 * 1 =
                // 6.
                val volume = (abs(pos2.method_10263() - pos1.method_10263()) + 1).toLong() *
                        (abs(pos2.method_10264() - pos1.method_10264()) + 1) *
                        (abs(pos2.method_10260() - pos1.method_10260()) + 1)
                val text = "§bfill §6${pos1.method_10263()} ${pos1.method_10264()} ${pos1.method_10260()} §e${pos2.method_10263()} ${pos2.method_10264()} ${pos2.method_10260()} §a$blockName §8($volume)"

                val currentId = fillPreviewBillboards[playerUuid]
                // A dead preview billboard is replaced by a new one 2 blocks above the centre of
                // Pos1.
                if (currentId != null && billboardSystem.isBillboardAlive(currentId)) {
                    billboardSystem.updateBillboardText(currentId, world, text)
                } else {
                    currentId?.let { billboardSystem.removeBillboard(it) }
                    val billboardPos = pos1.method_46558().method_1031(0.0, 2.0, 0.0)
                    fillPreviewBillboards[playerUuid] = billboardSystem.createBillboard(world, billboardPos, text)
                }
            }
        }

        // ===== Advanced Control State =====

        fun setAdvancedControl(playerUuid: UUID, enabled: Boolean) {
            advancedControlEnabled[playerUuid] = enabled
        }

        fun isAdvancedControlEnabled(playerUuid: UUID): Boolean {
            return advancedControlEnabled[playerUuid] ?: false
        }

        /**
         * Choosing a built-in type clears any custom projectile.
         */
        fun setProjectileType(playerUuid: UUID, typeIndex: Int) {
            projectileTypes[playerUuid] = typeIndex
            customProjectiles.remove(playerUuid)
        }

        fun getProjectileType(playerUuid: UUID): ProjectileType {
            // Index 0 when unset.
            return ProjectileType.fromIndex(projectileTypes[playerUuid] ?: 0)
        }

        // ===== Custom Projectile State (entity id e.g. "minecraft:llama_spit") =====

        fun setCustomProjectile(playerUuid: UUID, entityId: String) {
            customProjectiles[playerUuid] = entityId
        }

        fun getCustomProjectile(playerUuid: UUID): String? = customProjectiles[playerUuid]

        fun clearCustomProjectile(playerUuid: UUID) { customProjectiles.remove(playerUuid) }

        /**
         * Cooldown counts world ticks. Example with a base of 5: held fire launches every 5 ticks,
         * single launches need 10. The time is stored before dispatch, so a failed custom launch
         * still uses the cooldown.
         */
        fun launchProjectile(player: class_3222, isHolding: Boolean) {
            val world = player.method_37908() as? class_3218 ?: return
            val currentTime = world.method_8510()
            val lastLaunch = lastProjectileLaunch[player.method_5667()] ?: 0L
            // At least one tick even when the config is 0 or negative.
            val baseCd = CommandBlockConfig.projectileFireCooldown.toLong().coerceAtLeast(1)
            // Holding fires at the base cooldown; single launches wait twice as long.
            val cooldown = if (isHolding) baseCd else baseCd * 2
            if (currentTime - lastLaunch < cooldown) return
            lastProjectileLaunch[player.method_5667()] = currentTime
            // A custom projectile overrides the built-in type.
            val custom = getCustomProjectile(player.method_5667())
            if (custom != null) { launchCustomProjectile(player, world, custom); return }
            when (getProjectileType(player.method_5667())) {
                ProjectileType.ARROW -> launchArrow(player, world)
                ProjectileType.FIREBALL -> launchFireball(player, world)
                ProjectileType.TNT -> launchTNT(player, world)
                ProjectileType.FOOD -> launchFood(player, world)
            }
        }

        /** Create an entity, returning null if it can't be instantiated from a bare world. */
        private fun safeCreate(type: class_1299<*>, world: class_3218): class_1297? =
            runCatching { type.method_5883(world) }.getOrNull()

        /**
         * An id that cannot be parsed returns silently; an unknown or unbuildable one is reported
         * on the action bar.
         */
        private fun launchCustomProjectile(player: class_3222, world: class_3218, entityId: String) {
            val id = class_2960.method_12829(entityId) ?: return
            val type = class_7923.field_41177.method_17966(id).orElse(null)
            if (type == null) {
                player.method_7353(class_2561.method_43470("§7[§cProjectile§7] §cUnknown entity: §f$entityId"), true)
                return
            }
            val entity = safeCreate(type, world)
            if (entity == null) {
                player.method_7353(class_2561.method_43470("§7[§cProjectile§7] §cThat entity can't be launched: §f$entityId"), true)
                return
            }
            val look = player.method_5828(1.0f)
            val spawn = getStaffTipPositionStatic(player)
            val speed = 1.6
            entity.method_5808(spawn.field_1352, spawn.field_1351, spawn.field_1350, player.method_36454(), player.method_36455())
            // Projectiles are owned by the player and launched at 1.6 along the look; other
            // entities just get the same velocity.
            if (entity is class_1676) {
                entity.method_7432(player)
                entity.method_7485(look.field_1352, look.field_1351, look.field_1350, speed.toFloat(), 1.0f)
            } else {
                // Non-projectile (mob etc.): give it the same launch velocity.
                entity.method_18799(look.method_1021(speed))
                entity.field_6037 = true
            }
            world.method_8649(entity)
            world.method_8396(null, player.method_24515(), class_3417.field_14873, class_3419.field_15248, 0.7f, 1.0f)
        }

		/**
		 * Start controlling a projectile (arrow/fireball/tnt/food) or the player's custom entity
		 */
		private fun handleControlledEntityStart(staffStack: class_1799, world: class_3218, user: class_3222, hand: class_1268): class_1271<class_1799> {
			// One controlled entity at a time; a second start is refused.
			val playerUUID = user.method_5667()

			if (controlledEntities.containsKey(playerUUID)) {
				user.method_7353(class_2561.method_43470("§7[§6Controlled§7] §cAlready active!"), true)
				return class_1271.method_22431(staffStack)
			}

			// Get selected projectile type
			val projectileType = getProjectileType(user.method_5667())

			// Custom entity type, if one is set
			val customEntityId = getCustomProjectile(user.method_5667())

			// Summon 3 blocks in front (EyeY + Vector * 3)
			val lookVec = user.method_5720()
			val spawnPos = user.method_33571().method_1019(lookVec.method_1021(3.0))

			// A custom entity id takes precedence over the built-in type.
			val projectile: class_1297 = when {
				customEntityId != null -> {
					// Try to summon custom entity
					val id = class_2960.method_12829(customEntityId)
					val type = id?.let { class_7923.field_41177.method_17966(it).orElse(null) }
					val ent = type?.let { safeCreate(it, world) }
					if (ent == null) {
						user.method_7353(class_2561.method_43470("§7[§cProjectile§7] §cThat entity can't be launched: §f$customEntityId"), true)
						return class_1271.method_22431(staffStack)
					}
					// Set owner if possible
					if (ent is class_1676) {
						ent.method_7432(user)
					}
					ent.method_5875(true)
					ent.method_5780("controlled")
					ent
				}
				else -> when (projectileType) {
					ProjectileType.ARROW -> class_1667(world, user, class_1799(class_1802.field_8107), null).apply {
						method_33574(spawnPos)
						this.method_5875(true)
						this.method_5780("controlled")
						field_7572 = class_1665.class_1666.field_7594
					}
					ProjectileType.FIREBALL -> class_1677(world, user, class_243.field_1353).apply {
						method_5875(true)
						this.method_5780("controlled")
					}
					ProjectileType.TNT -> class_1541(world, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, user).apply {
						// Fuse 100, which the billboard text repeats.
						method_6967(100)
						this.method_5780("controlled")
					}
					ProjectileType.FOOD -> {
						// Pick one of a few food items at random
						val foodItem = listOf(class_1802.field_8279, class_1802.field_8229, class_1802.field_8176).random()
						class_1542(world, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, class_1799(foodItem)).apply {
							method_5875(true)
							this.method_5780("controlled")
						}
					}
				}
			}

			// Place the entity at the spawn point before summoning it
			projectile.method_33574(spawnPos)
			world.method_8649(projectile)



			// Billboard showing the matching summon command
			val displayCommand = when {
				customEntityId != null -> "§bsummon §e$customEntityId §6^^^2 §8{NoGravity:1b,Tags:[controlled]}"
				else -> when(projectileType) {
					ProjectileType.ARROW -> "§bsummon §earrow §6^^^2 §8{NoGravity:1b,Tags:[controlled]}"
					ProjectileType.FIREBALL -> "§bsummon §esmall_fireball §6^^^2 §8{NoGravity:1b,Tags:[controlled]}"
					ProjectileType.TNT -> "§bsummon §etnt §6^^^2 §8{Fuse:100,Tags:[controlled]}"
					ProjectileType.FOOD -> "§bsummon §eitem §6^^^2 §8{NoGravity:1b,Tags:[controlled]}"
				}
			}

			// Billboard one block above the spawn point; its id is kept with the entity so
			// handleControlledEntityTick can refresh it and onStoppedUsing can remove it.
			val billboardId = billboardSystem.createBillboard(
				world = world,
				position = spawnPos.method_1031(0.0, 1.0, 0.0),
				initialText = displayCommand
			)

			controlledEntities[playerUUID] = ControlledEntityData(
				entityUUID = projectile.method_5667(),
				entityType = projectile.method_5864(),
				billboardId = billboardId
			)

			// Custom entities share one sound; built-in types each have their own.
			val sound = if (customEntityId != null) class_3417.field_14873 else when(projectileType) {
				ProjectileType.ARROW -> class_3417.field_14600
				ProjectileType.FIREBALL -> class_3417.field_14970
				ProjectileType.TNT -> class_3417.field_15079
				ProjectileType.FOOD -> class_3417.field_15197
			}

			world.method_8396(null, user.method_24515(), sound, class_3419.field_15248, 0.5f, 1.0f)
			user.method_7353(class_2561.method_43470("§7[§6Controlled§7] §bMove cursor to control!"), true)
			// Starts using the staff in this hand.
			user.method_6019(hand)
			return class_1271.method_22428(staffStack)
		}

		// ==================== PROJECTILES ====================
		private fun launchArrow(player: class_3222, world: class_3218) {
			val dir = player.method_5720()
			val arrow = class_1667(
				world,
				player,
				class_1799(class_1802.field_8107),
				null
			)
			// Spawned at the known or approximate staff tip.
			arrow.method_33574(getStaffTipPositionStatic(player))
			// Config speed times the player's throw setting
			val arrowSpeed = CommandBlockConfig.projectileArrowSpeed * getProjectileThrow(player.method_5667())
			// Example: a config speed of 3.0 with a throw multiplier of 1.5 launches at 4.5.
			arrow.method_7485(dir.field_1352, dir.field_1351, dir.field_1350, arrowSpeed.toFloat(), 0f)
			arrow.field_7572 = class_1665.class_1666.field_7594
			world.method_8649(arrow)
			world.method_8396(null, player.method_24515(), class_3417.field_14600, class_3419.field_15248, 1.0f, 1.0f)
		}

		private fun launchFireball(player: class_3222, world: class_3218) {
			val lookVec = player.method_5720()
			val startPos = getStaffTipPositionStatic(player)
			// Config speed times the player's throw setting
			val fireballSpeed = CommandBlockConfig.projectileFireballSpeed * getProjectileThrow(player.method_5667())
			// The scaled look vector goes into the constructor and is set again as the velocity
			// below.
			val fireball = class_1677(world, player, lookVec.method_1021(fireballSpeed))
			fireball.method_33574(startPos)
			fireball.method_18799(lookVec.method_1021(fireballSpeed))
			world.method_8649(fireball)
			world.method_8396(null, player.method_24515(), class_3417.field_14970, class_3419.field_15248, 1.0f, 1.0f)
			player.method_7353(class_2561.method_43470("§6🔥 Fireball!"), true)
		}

		private fun launchTNT(player: class_3222, world: class_3218) {
			val lookVec = player.method_5720()
			val tip = getStaffTipPositionStatic(player)
			val tnt = class_1541(world, tip.field_1352, tip.field_1351, tip.field_1350, player)
			// Config speed times the player's throw setting
			val tntSpeed = CommandBlockConfig.projectileTntSpeed * getProjectileThrow(player.method_5667())
			// Velocity is the look vector times config speed times the throw multiplier.
			tnt.method_18800(lookVec.field_1352 * tntSpeed, lookVec.field_1351 * tntSpeed, lookVec.field_1350 * tntSpeed)
			world.method_8649(tnt)
			world.method_8396(null, player.method_24515(), class_3417.field_15079, class_3419.field_15245, 1.0f, 1.0f)
			player.method_7353(class_2561.method_43470("§c☄ TNT Launched!"), true)
		}

		private fun launchFood(player: class_3222, world: class_3218) {
			val lookVec = player.method_5720()
			val foodTypes = listOf(
				class_1802.field_8279, class_1802.field_8229, class_1802.field_8176,
				class_1802.field_8179, class_1802.field_8567, class_1802.field_8497,
				class_1802.field_8423, class_1802.field_17534
			)
			// One of eight foods at random.
			val randomFood = foodTypes.random()
			val tip = getStaffTipPositionStatic(player)
			val foodEntity = class_1542(
				world, tip.field_1352, tip.field_1351, tip.field_1350,
				class_1799(randomFood)
			)
			foodEntity.method_6988()
			// Config speed times the player's throw setting
			val foodSpeed = CommandBlockConfig.projectileFoodSpeed * getProjectileThrow(player.method_5667())
			// A constant 0.3 upward boost and up to ±0.1 of random sideways jitter are added to
			// the scaled look.
			foodEntity.method_18800(
				lookVec.field_1352 * foodSpeed + (Math.random() - 0.5) * 0.2,
				lookVec.field_1351 * foodSpeed + 0.3,
				lookVec.field_1350 * foodSpeed + (Math.random() - 0.5) * 0.2
			)
			world.method_8649(foodEntity)
			world.method_14199(class_2398.field_11246, player.method_23317(), player.method_23320(), player.method_23321(), 10, 0.3, 0.3, 0.3, 0.1)
			world.method_8396(null, player.method_24515(), class_3417.field_15197, class_3419.field_15248, 0.5f, 1.5f)
			player.method_7353(class_2561.method_43470("§e🍖 ${randomFood.method_7848().string}!"), true)
		}

		// ==================== SHIELD WHITELIST ====================

		// Entity whitelist for the shield
		fun isShieldEntity(owner: UUID, entity: UUID): Boolean {
			// False when the owner has no entity set.
			return shieldAllowedEntities[owner]?.contains(entity) ?: false
		}

		fun getShieldEntities(owner: UUID): Set<UUID> {
			return shieldAllowedEntities[owner]?.toSet() ?: emptySet()
		}

		/**
		 * Returns true when the entity is now allowed, false when it was removed.
		 */
		fun toggleShieldEntity(owner: UUID, entity: UUID): Boolean {
			val set = shieldAllowedEntities.getOrPut(owner) { mutableSetOf() }
			return if (set.remove(entity)) {
				false
			} else {
				set.add(entity)
				true
			}
		}

		/**
		 * Friends are checked before entities; either list admits the target.
		 */
		fun isAllowedInShield(owner: UUID, target: class_1297): Boolean {
			if (isShieldFriend(owner, target.method_5667())) return true
			if (isShieldEntity(owner, target.method_5667())) return true
			return false
		}

		// Joining is on unless the owner is listed in shieldJoiningOff
		fun setShieldJoining(owner: UUID, enabled: Boolean) {
			if (enabled) {
				shieldJoiningOff.remove(owner)
			} else {
				shieldJoiningOff.add(owner)
			}
		}

		fun isShieldFriend(owner: UUID, friend: UUID): Boolean {
			return shieldAllowed[owner]?.contains(friend) ?: false
		}

		fun getShieldFriends(owner: UUID): Set<UUID> {
			return shieldAllowed[owner]?.toSet() ?: emptySet()
		}

		/**
		 * Creates the owner's set on first use; the staff component is not touched, so
		 * refreshShieldWhitelist replaces this state with the staff's list when it next runs.
		 */
		fun setShieldFriend(owner: UUID, friend: UUID, allowed: Boolean) {
			val set = shieldAllowed.getOrPut(owner) { mutableSetOf() }
			if (allowed) {
				set.add(friend)
			} else {
				set.remove(friend)
			}
		}

		/**
		 * Toggle a friend's whitelist status.
		 * Returns true if now whitelisted, false if removed.
		 */
		fun toggleShieldFriend(owner: UUID, friend: UUID): Boolean {
			// Same in-memory-only rule as setShieldFriend.
			val set = shieldAllowed.getOrPut(owner) { mutableSetOf() }
			return if (set.remove(friend)) {
				false // Removed
			} else {
				set.add(friend)
				true // Added
			}
		}

		/**
		 * Resolved on each access.
		 */
		private val whitelistComponentType: class_9331<ShieldWhitelistComponent> get() {
			return DataComponentTypes.SHIELD_WHITELIST.get()
		}

		private fun staffWhitelist(stack: class_1799): ShieldWhitelistComponent =
			stack.method_57825(whitelistComponentType, ShieldWhitelistComponent())

		/**
		 * Refresh shield whitelist from the main-hand staff's data component to the in-memory sets.
		 */
		fun refreshShieldWhitelist(player: class_3222) {
			// Replaces both in-memory sets with the lists on the main-hand staff; with no staff in
			// the main hand nothing changes. tickShieldDomes calls this every 20 ticks while a
			// dome is up.
			val stack = player.method_6047()
			if (StaffUtil.getItemInStaff(stack) == class_1802.field_8866) {
				val wl = staffWhitelist(stack)
				shieldAllowed[player.method_5667()] = wl.players.mapTo(mutableSetOf()) { it.id }
				shieldAllowedEntities[player.method_5667()] = wl.entities.mapTo(mutableSetOf()) { it.id }
			}
		}

        // --- Shield whitelist: per-player set stored on the staff stack. "Allowed" (true) = on;
        //     "disabled" (false) = off. These also update the shared allowed sets. ---

        /** Toggle a player in the shield whitelist (on the held staff). Returns the new state
         *  (true = now allowed), or null when the main hand holds no such staff. */
        fun toggleShieldFriendOnStaff(player: class_3222, friend: UUID, name: String): Boolean? {
            // The staff component is written first and the in-memory set is mirrored to the same
            // state.
            val stack = player.method_6047()
            if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return null
            val wl = staffWhitelist(stack)
            val now = !wl.hasPlayer(friend)
            stack.method_57379(whitelistComponentType, wl.withPlayer(friend, name, now))
            val set = shieldAllowed.getOrPut(player.method_5667()) { mutableSetOf() }
            if (now) set.add(friend) else set.remove(friend)
            return now
        }

        /** Explicitly set a player's shield state on the staff: true = on, false = off. */
        fun setShieldFriendOnStaff(player: class_3222, friend: UUID, name: String, allowed: Boolean) {
            val stack = player.method_6047()
            if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return
            stack.method_57379(whitelistComponentType, staffWhitelist(stack).withPlayer(friend, name, allowed))
            val set = shieldAllowed.getOrPut(player.method_5667()) { mutableSetOf() }
            if (allowed) set.add(friend) else set.remove(friend)
        }

        /** Toggle an entity in the shield whitelist on the held staff. Returns the new state
         *  (true = on). A mount that is being ridden stays whitelisted. */
        fun toggleShieldEntityOnStaff(player: class_3222, entity: UUID, name: String, type: String): Boolean {
            // A mount being ridden is reported as on and added if missing, so it cannot be toggled
            // off while ridden.
            val stack = player.method_6047()
            if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return false
            val wl = staffWhitelist(stack)
            if (isShieldMount(player, entity)) {
                if (!wl.hasEntity(entity)) addShieldEntityOnStaff(player, entity, name, type)
                return true
            }
            val now = !wl.hasEntity(entity)
            stack.method_57379(whitelistComponentType, wl.withEntity(entity, name, type, now))
            val set = shieldAllowedEntities.getOrPut(player.method_5667()) { mutableSetOf() }
            if (now) set.add(entity) else set.remove(entity)
            return now
        }

        private fun addShieldEntityOnStaff(player: class_3222, entity: UUID, name: String, type: String) {
            val stack = player.method_6047()
            if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return
            val wl = staffWhitelist(stack)
            // Already present: nothing changes.
            if (wl.hasEntity(entity)) return
            stack.method_57379(whitelistComponentType, wl.withEntity(entity, name, type, true))
            shieldAllowedEntities.getOrPut(player.method_5667()) { mutableSetOf() }.add(entity)
        }

        /** True while the player is actively riding this entity. Mounts are removable from the shield
         *  whitelist only after the player gets off. */
        fun isShieldMount(player: class_3222, entity: UUID): Boolean =
            player.method_5854()?.method_5667() == entity

        /** Explicitly set an entity's shield state on the staff: true = on, false = off. Active mounts
         *  cannot be switched off. */
        fun setShieldEntityOnStaff(player: class_3222, entity: UUID, allowed: Boolean) {
            // Switching off an active mount is ignored; the stored name and type are kept, or '?'
            // and '' when the entity had no entry.
            if (!allowed && isShieldMount(player, entity)) return
            val stack = player.method_6047()
            if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return
            val wl = staffWhitelist(stack)
            val e = wl.entities.firstOrNull { it.id == entity }
            val name = e?.name ?: "?"
            val type = e?.type ?: ""
            stack.method_57379(whitelistComponentType, wl.withEntity(entity, name, type, allowed))
            val set = shieldAllowedEntities.getOrPut(player.method_5667()) { mutableSetOf() }
            if (allowed) set.add(entity) else set.remove(entity)
        }

        /** Server tick: if the player holds a staff with ability 5 and is riding a non-player living mount,
         *  whitelist that mount on the staff and tell the player. */
        fun tickShieldMountWhitelist(world: class_3218) {
            // Only players in this world holding a staff on the shield ability; player mounts are
            // skipped, and a mount already in the in-memory set is not added again.
            for (player in world.method_18456()) {
                if (heldStaffAbility(player) != ABILITY_SHIELD) continue
                val mount = player.method_5854() as? class_1309 ?: continue
                if (mount is class_1657) continue
                val owner = player.method_5667()
                val mountUuid = mount.method_5667()
                if (isShieldEntity(owner, mountUuid)) continue
                val typeId = class_7923.field_41177.method_10221(mount.method_5864()).toString()
                val name = mount.method_5477().string
                addShieldEntityOnStaff(player, mountUuid, name, typeId)
                player.method_7353(
                    class_2561.method_43470("§7[§9Shield§7] §aWhitelisted your mount §f${mount.method_5477().string}§a while you ride it."),
                    true
                )
            }
        }

        /** Server: when an entity dies, remove its uuid from every player's shield entity set and from
         *  the whitelist on their held staff. */
        fun onEntityDeathForWhitelist(world: class_3218, deadUuid: UUID) {
            // Goes through every player on the server; only their main-hand staff is rewritten,
            // and only when it lists the dead entity.
            for (p in world.method_8503().method_3760().method_14571()) {
                shieldAllowedEntities[p.method_5667()]?.remove(deadUuid)
                val stack = p.method_6047()
                if (StaffUtil.getItemInStaff(stack) == class_1802.field_8866) {
                    val wl = staffWhitelist(stack)
                    if (wl.hasEntity(deadUuid)) {
                        stack.method_57379(whitelistComponentType, wl.withEntity(deadUuid, "", "", false))
                    }
                }
            }
        }

        /** True when the player is a whitelisted friend inside another player's active dome. */
        fun isProtectedByFriendShield(player: class_3222): Boolean {
            // Distance is compared squared: with radius 4 a friend within 16 squared blocks of the
            // owner is protected. Owners in other worlds are skipped.
            for ((ownerUuid, dome) in shieldDomes) {
                if (dome.active && ownerUuid != player.method_5667()) {
                    if (isShieldFriend(ownerUuid, player.method_5667())) {
                        val owner = player.method_51469().method_18470(ownerUuid) ?: continue
                        if (owner.method_5858(player) <= dome.radius * dome.radius) return true
                    }
                }
            }
            return false
        }

        /**
         * Configured default kept within 1.5..8.0.
         */
        private val defaultDomeRadius: Double
            get() = CommandBlockConfig.defaultDomeRadius.coerceIn(MIN_DOME_RADIUS, MAX_DOME_RADIUS)

        /**
         * Does nothing when disabled in config, for undamageable stacks or for non-positive
         * amounts.
         */
        fun chipStaffDurability(user: class_3222, stack: class_1799, amount: Int) {
            if (!CommandBlockConfig.staffDurabilityOnUse) return
            if (stack.method_7936() > 0 && amount > 0) {
                stack.method_7970(amount, user, class_1304.field_6173)
            }
        }

        // ── Shield Dome helpers ────────────────────────────────────────────────

        fun adjustDomeRadius(playerUUID: UUID, delta: Double) {
            // Example: a default of 3.0 plus 0.5 gives 3.5; the result stays within 1.5..8.0.
            val data = shieldDomes.getOrPut(playerUUID) { ShieldDomeData(defaultDomeRadius, false) }
            data.radius = (data.radius + delta).coerceIn(MIN_DOME_RADIUS, MAX_DOME_RADIUS)
        }

        fun getDomeRadius(playerUUID: UUID): Double =
            shieldDomes.getOrPut(playerUUID) { ShieldDomeData(defaultDomeRadius, false) }.radius

        /**
         * Durability is refilled only when turning on; turning off leaves the pool as it was.
         */
        fun toggleShieldDome(playerUUID: UUID): Boolean {
            val data = shieldDomes.getOrPut(playerUUID) { ShieldDomeData(defaultDomeRadius, false) }
            data.active = !data.active
            // Entering the on state always starts from full durability.
            if (data.active) {
                val max = CommandBlockConfig.shieldMaxDamage
                data.maxDurability = max
                data.durabilityLeft = max
            }
            return data.active
        }

        /**
         * False without a dome entry, and reading does not create one, unlike getDomeRadius.
         */
        fun isShieldDomeActive(playerUUID: UUID): Boolean = shieldDomes[playerUUID]?.active ?: false

        /**
         * Reads without inserting.
         */
        fun getShieldDomeRadius(playerUUID: UUID): Double = shieldDomes[playerUUID]?.radius ?: defaultDomeRadius

        /** 0..1 remaining dome durability. 1 when durability is off / unused. */
        fun getShieldDurabilityFraction(playerUUID: UUID): Float {
            // Example: 30 left of 40 gives 0.75. Disabled durability, no dome or a zero maximum
            // all read as full.
            if (!CommandBlockConfig.shieldDurabilityEnabled) return 1f
            val d = shieldDomes[playerUUID] ?: return 1f
            if (d.maxDurability <= 0.0) return 1f
            return (d.durabilityLeft / d.maxDurability).toFloat().coerceIn(0f, 1f)
        }

        /** Route damage taken by a shielded player through the dome's health pool. Returns true when
         *  the dome absorbed the hit, false if the dome is off. */
        fun absorbShieldDamage(player: class_3222, amount: Float): Boolean {
            // An active dome absorbs every hit, and with durability disabled it never breaks. A
            // pool that reaches 0 or below breaks the dome on this hit.
            val data = shieldDomes[player.method_5667()] ?: return false
            if (!data.active) return false
            if (CommandBlockConfig.shieldDurabilityEnabled && amount > 0f) {
                data.durabilityLeft -= amount
                if (data.durabilityLeft <= 0.0) breakShieldDome(player)
            }
            return true
        }

        /** Shatter the dome: deactivate, start the 10s cooldown, and burst particles. */
        private fun breakShieldDome(player: class_3222) {
            // Turns the dome off, starts the cooldown read by shieldCooldownRemaining, removes the
            // size billboard, then shows the burst at half the radius above the player.
            val data = shieldDomes[player.method_5667()] ?: return
            data.active = false
            data.durabilityLeft = 0.0
            setShieldActive(player.method_5667(), false)
            shieldBrokenUntil[player.method_5667()] = System.currentTimeMillis() + SHIELD_BREAK_COOLDOWN_MS
            val bid = shieldBillboards.remove(player.method_5667())
            if (bid != null) billboardSystem.removeBillboard(bid)
            val world = player.method_37908() as? class_3218 ?: return
            val c = player.method_19538().method_1031(0.0, data.radius * 0.5, 0.0)
            world.method_14199(
                class_2398.field_11236, c.field_1352, c.field_1351, c.field_1350,
                12, data.radius * 0.4, data.radius * 0.4, data.radius * 0.4, 0.0
            )
            world.method_8396(
                null, player.method_24515(), class_3417.field_15081,
                class_3419.field_15248, 1.0f, 0.7f
            )
            CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§9Shield§7] §cShattered!"))
        }

        private fun getDefaultBeamDistance(): Double =
            CommandBlockConfig.defaultBeamDistance.coerceIn(minBeamDistance, maxBeamDistance)

        /**
         * Each axis changes only for a non-zero delta and stays within 1..10.
         */
        fun adjustPlacementScale(playerUuid: UUID, deltaX: Int, deltaY: Int, deltaZ: Int) {
            if (deltaX != 0) {
                val currentX = placementScalesX.getOrPut(playerUuid) { DEFAULT_SCALE }
                placementScalesX[playerUuid] = (currentX + deltaX).coerceIn(MIN_SCALE, MAX_SCALE)
            }
            if (deltaY != 0) {
                val currentY = placementScalesY.getOrPut(playerUuid) { DEFAULT_SCALE }
                placementScalesY[playerUuid] = (currentY + deltaY).coerceIn(MIN_SCALE, MAX_SCALE)
            }
            if (deltaZ != 0) {
                val currentZ = placementScalesZ.getOrPut(playerUuid) { DEFAULT_SCALE }
                placementScalesZ[playerUuid] = (currentZ + deltaZ).coerceIn(MIN_SCALE, MAX_SCALE)
            }
        }

        /**
         * Missing axes read as 1.
         */
        fun getPlacementScale(playerUuid: UUID): Triple<Int, Int, Int> {
            val x = placementScalesX[playerUuid] ?: DEFAULT_SCALE
            val y = placementScalesY[playerUuid] ?: DEFAULT_SCALE
            val z = placementScalesZ[playerUuid] ?: DEFAULT_SCALE
            return Triple(x, y, z)
        }

        /**
         * Adds a -1.0 modifier to each of the two attributes read here, each at most once thanks
         * to its id check; clearPlayerElectrifyFreeze removes them by the same ids.
         */
        private fun applyPlayerElectrifyFreeze(player: class_1657) {
            val speed = player.method_5996(class_5134.field_23719)
            if (speed != null && !speed.method_6196(ELECTRIFY_SPEED_ID)) {
                speed.method_26835(
                    class_1322(ELECTRIFY_SPEED_ID, -1.0, class_1322.class_1323.field_6331)
                )
            }
            val jump = player.method_5996(class_5134.field_23728)
            if (jump != null && !jump.method_6196(ELECTRIFY_JUMP_ID)) {
                jump.method_26835(
                    class_1322(ELECTRIFY_JUMP_ID, -1.0, class_1322.class_1323.field_6331)
                )
            }
        }

        private fun clearPlayerElectrifyFreeze(player: class_1657) {
            player.method_5996(class_5134.field_23719)?.method_6200(ELECTRIFY_SPEED_ID)
            player.method_5996(class_5134.field_23728)?.method_6200(ELECTRIFY_JUMP_ID)
        }

        /** Set a player's shield color and wobble. */
        fun setShieldVisuals(uuid: UUID, color: Int, wobble: Double) {
            // Colour is cut to its low 24 bits; wobble is kept within 0..3.
            shieldVisualColor[uuid] = color and 0xFFFFFF
            shieldVisualWobble[uuid] = wobble.coerceIn(0.0, 3.0)
        }

        fun getShieldVisualColor(uuid: UUID): Int = shieldVisualColor[uuid] ?: CommandBlockConfig.shieldColor

        fun getShieldVisualWobble(uuid: UUID): Double = shieldVisualWobble[uuid] ?: CommandBlockConfig.shieldWobble

        /**
         * Per dome: inactive domes lose their billboard; active ones turn off when neither hand
         * holds the staff, and otherwise push out entities not allowed in, bounce foreign
         * projectiles and keep the size billboard. Afterwards dome state goes to all clients.
         */
        fun tickShieldDomes(world: class_3218) {
            // Manage shield indicators
            shieldDomes.forEach { (playerUUID, domeData) ->

            // If shield deactivated, remove its indicators
            if (!domeData.active) {
                shieldBillboards.remove(playerUUID)?.let { billboardSystem.removeBillboard(it) }
                return@forEach  // Skip processing if inactive
            }

            // Shield is active - maintain indicators and block enemies
            val player = world.method_18470(playerUUID) ?: return@forEach

            // Domes of players in other worlds are skipped without change; here the staff may be
            // in either hand.
            val heldInMain = StaffUtil.getItemInStaff(player.method_6047()) == class_1802.field_8866
            val heldInOff  = StaffUtil.getItemInStaff(player.method_6079())  == class_1802.field_8866
            if (!heldInMain && !heldInOff) {
                domeData.active = false
                setShieldActive(playerUUID, false)
                shieldBillboards.remove(playerUUID)?.let { billboardSystem.removeBillboard(it) }
                world.method_8396(null, player.method_24515(),
                    class_3417.field_19344, class_3419.field_15248, 1f, 0.8f)
                player.method_7353(class_2561.method_43470("§7[§9Shield§7] §cDeactivated (staff put away)"), true)
                return@forEach
            }

            // Refresh the whitelist every 20 ticks
            if (world.method_8510() % 20L == 0L) {
                (player as? class_3222)?.let { refreshShieldWhitelist(it) }
            }

                val radius = domeData.radius

                val pPos = player.method_19538()
                // Box around the player's position grown by the radius; entities in it are then
                // checked by real distance.
                val box = class_238(pPos, pPos).method_1014(radius)

                // Push entities that are not allowed in the shield out of the bubble horizontally.
                val nearby = world.method_8333(player, box) { it.method_5805() }
                for (entity in nearby) {
                    if (isAllowedInShield(playerUUID, entity)) continue
                    val toEntity = entity.method_19538().method_1020(pPos)
                    // Pushed horizontally away from the player with 0.6 strength and a 0.15 lift;
                    // an entity exactly above the player is pushed along +X.
                    if (toEntity.method_1033() < radius) {
                        val dir = class_243(toEntity.field_1352, 0.0, toEntity.field_1350)
                        val flat = if (dir.method_1033() < 1.0e-4) class_243(1.0, 0.0, 0.0)
                                   else dir.method_1029()
                        val pushStrength = 0.6
                        entity.method_5762(flat.field_1352 * pushStrength, 0.15, flat.field_1350 * pushStrength)
                        entity.field_6037 = true
                    }
                }

                // Projectiles entering the bubble are bounced outward.
                val projectiles = world.method_8390(
                    class_1676::class.java,
                    box
                ) { it.method_5805() && it.method_24921()?.method_5667() != playerUUID }
                // Projectiles owned by the dome's player are left alone.
                for (proj in projectiles) {
                    val projPos = proj.method_19538()
                    val d = pPos.method_1022(projPos)
                    if (d >= radius) continue
                    // Bounce direction = projectile position relative to the player's center.
                    val outward = projPos.method_1020(pPos)
                    val outLen = outward.method_1033()
                    val normal = if (outLen < 1.0e-4) class_243(0.0, 1.0, 0.0)
                                 else outward.method_1021(1.0 / outLen)
                    // Sent straight away from the player's position at its own speed clamped to
                    // 0.5..2.
                    val speed = proj.method_18798().method_1033().coerceIn(0.5, 2.0)
                    val reflected = normal.method_1021(speed)
                    proj.method_5875(false) // the reflected projectile falls under gravity again
                    proj.method_18799(reflected)
                    proj.field_6037 = true
                    // Arrows also get the reflected motion through their own launch call.
                    if (proj is class_1665) {
                        proj.method_7485(reflected.field_1352, reflected.field_1351, reflected.field_1350, speed.toFloat(), 0f)
                    }
                    // Particle burst + sound where the projectile was intercepted.
                    world.method_14199(class_2398.field_11205,
                        projPos.field_1352, projPos.field_1351, projPos.field_1350, 8, 0.1, 0.1, 0.1, 0.15)
                    world.method_14199(class_2398.field_11207,
                        projPos.field_1352, projPos.field_1351, projPos.field_1350, 3, 0.05, 0.05, 0.05, 0.02)
                    world.method_8396(null, proj.method_24515(), class_3417.field_15151,
                        class_3419.field_15248, 0.5f, 1.6f)
                }

                // Floating billboard above the dome shows the shield size (radius * 2).
                val pScale = player.method_5996(class_5134.field_47760)?.method_6194() ?: 1.0
                // Height scales with the radius and the player's attribute value read here (1.0
                // when missing); the text shows the diameter, e.g. radius 3.5 prints 7.
                val above = class_243(0.0, radius * pScale + 1.5, 0.0)
                val sizeText = "§7attribute §b@s §egeneric.shield_size §7base set §a" + "%.0f".format(radius * 2)

                val existing = shieldBillboards[playerUUID]
                if (existing == null) {
                    shieldBillboards[playerUUID] = billboardSystem.createBillboard(world, player,
                        sizeText, above)
                } else {
                    billboardSystem.setBillboardOffset(existing, above)
                    billboardSystem.updateBillboardText(existing, world, sizeText)
                }
            }

            // Broadcast shield state to all clients (change-only, plus a keepalive every 20 ticks)
            val server: MinecraftServer = world.method_8503()
            shieldDomes.forEach { (uuid, data) ->
                val changed = lastShieldBroadcast[uuid]?.let { it.first != data.active || it.second != data.radius } ?: true
                val keepalive = data.active && (world.method_8510() % 20L == 0L)
                if (changed || keepalive) {
                    lastShieldBroadcast[uuid] = Pair(data.active, data.radius)
                    ShieldStateS2CPacket(uuid, data.active, data.radius,
                        getShieldVisualColor(uuid), getShieldVisualWobble(uuid)).broadcast(server)
                }
            }
            // Broadcast allow-lists + visuals every 20 ticks
            if (world.method_8510() % 20L == 0L) broadcastShieldSocial(server)
        }

        /** Push shield allow-lists and visuals to every client. */
        private fun broadcastShieldSocial(server: MinecraftServer) {
            // Skipped only when all three sources are empty; owners with empty lists are left out
            // of the packet.
            if (shieldAllowed.isEmpty() && shieldVisualColor.isEmpty() && shieldJoiningOff.isEmpty()) return
            val lists = shieldAllowed.mapValues { it.value.toList() }.filterValues { it.isNotEmpty() }
            val colors = HashMap(shieldVisualColor)
            val off = shieldJoiningOff.toList()
            ShieldSocialS2CPacket(lists, colors, off).broadcast(server)
        }

        /** Adjust a player's beam cast distance (clamped) */
        fun adjustBeamDistance(playerUUID: UUID, delta: Double) {
            // Example: 14 plus 3 is clamped to 15; the first call seeds the entry with the
            // default.
            val currentDistance = beamDistances.getOrPut(playerUUID) { getDefaultBeamDistance() }
            beamDistances[playerUUID] = (currentDistance + delta).coerceIn(minBeamDistance, maxBeamDistance)
        }

        /** Get player's current beam cast distance */
        fun getBeamDistance(playerUUID: UUID): Double {
            return beamDistances.getOrPut(playerUUID) { getDefaultBeamDistance() }
        }

        /** Projectile throw strength multiplier, clamped. */
        fun adjustProjectileThrow(playerUUID: UUID, delta: Double) {
            // Example: 1.0 + 0.2 gives 1.2; the result stays within 0.3..2.5.
            val cur = projectileThrow.getOrPut(playerUUID) { 1.0 }
            projectileThrow[playerUUID] = (cur + delta).coerceIn(MIN_PROJECTILE_THROW, MAX_PROJECTILE_THROW)
        }

        fun getProjectileThrow(playerUUID: UUID): Double =
            projectileThrow.getOrPut(playerUUID) { 1.0 }

        /** Adjust placement rotation for a player by deltas in 90-degree steps. */
        fun adjustPlacementRotation(playerUuid: UUID, deltaX: Int, deltaY: Int, deltaZ: Int) {
            // Each changed axis wraps into 0..270: 270 + 90 gives 0, and 0 - 90 gives (-90 % 360 +
            // 360) % 360 = 270.
            val current = placementRotations.getOrPut(playerUuid) { Triple(0, 0, 0) }
            placementRotations[playerUuid] = Triple(
                if (deltaX != 0) ((current.first + deltaX * 90) % 360 + 360) % 360 else current.first,
                if (deltaY != 0) ((current.second + deltaY * 90) % 360 + 360) % 360 else current.second,
                if (deltaZ != 0) ((current.third + deltaZ * 90) % 360 + 360) % 360 else current.third
            )
        }

        /** Get the placement rotation (rotX, rotY, rotZ) in degrees for a player. */
        fun getPlacementRotation(playerUuid: UUID): Triple<Int, Int, Int> {
            return placementRotations[playerUuid] ?: Triple(0, 0, 0)
        }

        // --- Command Block Placement ---

        fun setPlacementBlock(playerUuid: UUID, block: class_1799) {
            // Stored as a copy, so later changes to the caller's stack do not reach it.
            placementBlocks[playerUuid] = block.method_7972()
        }

        fun getPlacementBlock(playerUuid: UUID): class_1799? = placementBlocks[playerUuid]

        // --- Electrify ---

        fun electrifyBlock(pos: class_2338, world: class_3218) {
            // Electrifying a position again just refreshes its tick.
            electrifiedBlocks[pos] = world.method_8510()
        }

        fun isBlockElectrified(pos: class_2338): Boolean = electrifiedBlocks.containsKey(pos)

        fun removeElectrifiedBlock(pos: class_2338) {
            electrifiedBlocks.remove(pos)
        }

        fun clearAllElectrifiedBlocks() {
            electrifiedBlocks.clear()
        }

        fun getElectrifiedBlockCount(): Int = electrifiedBlocks.size

        fun electrifyEntity(entityUUID: UUID) {
            electrifiedEntities.add(entityUUID)
        }

        fun isEntityElectrified(entityUUID: UUID): Boolean = electrifiedEntities.contains(entityUUID)

        /**
         * Rejects a disabled ability, a missing or non-living target, the player, dead targets,
         * entities for which method_7325 is true, and anything beyond 8 blocks (64 squared).
         */
        fun electrifyEntityFromPacket(player: class_3222, entityId: Int) {
            if (isAbilityDisabled(ABILITY_ELECTRIFY)) {
                player.method_7353(
                    class_2561.method_43470("§7[§eElectrify§7] §cDisabled on this server."), true
                )
                return
            }

            val world = player.method_51469()
            val target = (world.method_8469(entityId) as? class_1309) ?: run {
                player.method_7353(
                    class_2561.method_43470("§7[§eElectrify§7] §cNo entity in your aim."), true
                )
                return
            }

            if (target == player || !target.method_5805() || target.method_7325()) return
            if (player.method_5858(target) > 64.0) {
                player.method_7353(class_2561.method_43470("§7[§eElectrify§7] §cToo far away."), true)
                return
            }

            // Either the in-memory set or the tag counts, since the tag is copied into the set
            // only every 40 ticks.
            if (isEntityElectrified(target.method_5667()) || "avm_cb_electrified" in target.method_5752()) {
                player.method_7353(
                    class_2561.method_43470("§7[§eElectrify§7] §eAlready electrified"), true
                )
                return
            }

            electrifyEntity(target.method_5667())
            target.method_5780("avm_cb_electrified")

            // Non-players get gravity off and, for class_1308 entities, method_5977(true); players
            // get the attribute modifiers instead. removeElectrifiedEntity reverses both.
            if (target !is class_1657) {
                target.method_5875(true)
                if (target is class_1308) target.method_5977(true)
            } else {
                applyPlayerElectrifyFreeze(target)
            }
            target.method_18799(class_243.field_1353)
            target.field_6037 = true

            val center = target.method_19538().method_1031(0.0, target.method_17682() / 2.0, 0.0)
            world.method_14199(
                class_2398.field_29644,
                center.field_1352,
                center.field_1351,
                center.field_1350,
                28,
                0.35,
                0.5,
                0.35,
                0.12
            )
            world.method_14199(
                class_2398.field_11207,
                center.field_1352,
                center.field_1351,
                center.field_1350,
                6,
                0.25,
                0.4,
                0.25,
                0.02
            )
            world.method_8396(
                null,
                target.method_24515(),
                class_3417.field_14940,
                class_3419.field_15248,
                0.6f,
                1.5f
            )

            player.method_7353(
                class_2561.method_43470("§7[§eElectrify§7] §aElectrified §f${target.method_5477().string}"),
                true
            )

            // Undo reverses the electrify state.
            val tid = target.method_5667()
            // The undo captures the UUID and world, so it still works after the entity moved; an
            // entity that no longer exists is only dropped from the set.
            recordCommandUndo(player.method_5667(), "electrify ${target.method_5477().string}") {
                removeElectrifiedEntity(tid, world)
                (world.method_14190(tid) as? class_1309)?.method_5738("avm_cb_electrified")
            }

            // Visuals need the handler instance and are skipped while none exists; any failure
            // there is swallowed.
            runCatching { instance?.applyEntityElectrifyVisuals(player, target) }
        }

        fun unelectrifyEntityFromPacket(player: class_3222, entityId: Int) {
            val world = player.method_51469()
            val target = (world.method_8469(entityId) as? class_1309) ?: run {
                player.method_7353(
                    class_2561.method_43470("§7[§eElectrify§7] §cNo entity in your aim."), true
                )
                return
            }

            // Either the in-memory set or the tag counts as electrified.
            if (!isEntityElectrified(target.method_5667()) && "avm_cb_electrified" !in target.method_5752()) {
                player.method_7353(
                    class_2561.method_43470("§7[§eElectrify§7] §cThat isn't electrified."), true
                )
                return
            }

            removeElectrifiedEntity(target.method_5667(), world)
            target.method_5738("avm_cb_electrified")

            val center = target.method_19538().method_1031(0.0, target.method_17682() / 2.0, 0.0)
            world.method_14199(
                class_2398.field_11251,
                center.field_1352,
                center.field_1351,
                center.field_1350,
                18,
                0.3,
                0.4,
                0.3,
                0.05
            )
            world.method_8396(
                null,
                target.method_24515(),
                class_3417.field_15102,
                class_3419.field_15248,
                0.6f,
                1.2f
            )

            player.method_7353(
                class_2561.method_43470("§7[§eElectrify§7] §aUn-electrified §f${target.method_5477().string}"),
                true
            )
        }

        /**
         * Always drops the UUID. With a world, a living entity found there gets gravity back and
         * loses the tag; mobs and players have their freeze reversed, and players also lose two
         * status effects.
         */
        fun removeElectrifiedEntity(entityUUID: UUID, world: class_3218? = null) {
            electrifiedEntities.remove(entityUUID)
            world?.let { serverWorld ->
                val entity = serverWorld.method_14190(entityUUID) as? class_1309
                if (entity != null) {
                    entity.method_5875(false)
                    entity.method_5738("avm_cb_electrified")
                    if (entity is class_1308) entity.method_5977(false)
                    if (entity is class_1657) {
                        clearPlayerElectrifyFreeze(entity)
                        entity.method_6016(class_1294.field_5909)
                        entity.method_6016(class_1294.field_5901)
                    }
                }
            }
        }

        fun getElectrifiedEntityCount(): Int = electrifiedEntities.size

        /**
         * Knocks the player horizontally away from the block centre (0.5 strength, 0.3 lift) and
         * deals 1 damage.
         */
        fun onElectrifiedBlockHit(player: class_3222, pos: class_2338) {
            val world = player.method_51469()
            val blockCenter = class_243.method_24953(pos)
            val dir = player.method_19538().method_1020(blockCenter).method_1029()
            player.method_5762(dir.field_1352 * 0.5, 0.3, dir.field_1350 * 0.5)
            player.field_6037 = true
            player.method_5643(world.method_48963().method_48831(), 1.0f)
            // Particles
            world.method_14199(
                class_2398.field_29644,
                pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                20, 0.5, 0.5, 0.5, 0.2
            )
            world.method_8396(
                null, pos, class_3417.field_14940,
                class_3419.field_15248, 1.0f, 1.5f
            )
        }

        /**
         * Server-tick loop: damages entities near electrified conductive blocks,
         * keeps electrified entities frozen and periodically syncs state to all clients.
         */
        fun tickElectrifiedEntities(world: class_3218) {
            // Four jobs: state sync every 10 ticks, shocks near conductive blocks every 10 ticks,
            // tag resync every 40 ticks, and holding electrified entities still every tick.
            val server = world.method_8503()
            // Sync state to all clients every 10 ticks
            if (world.method_8510() % 10L == 0L) {
                // Only the world returned by method_30002 sends the packet, so it goes out once
                // per period rather than once per world; entity ids are looked up in every world.
                if (world == server.method_30002()) {
                    val entityIds = electrifiedEntities.mapNotNull { uuid ->
                        server.method_3738().firstNotNullOfOrNull { w ->
                            (w.method_14190(uuid) as? class_1309)?.method_5628()
                        }
                    }.toIntArray()
                    ElectrifiedStateS2CPacket(
                        entityIds,
                        electrifiedBlocks.keys.toList()
                    ).broadcast(server)
                }
            }
            // Damage entities near electrified conductive blocks (copper or water) every 10 ticks
            if (world.method_8510() % 10L == 0L && electrifiedBlocks.isNotEmpty()) {
                for ((pos, _) in electrifiedBlocks) {
                    val state = world.method_8320(pos)
                    val blockId = class_7923.field_41175.method_10221(state.method_26204()).method_12832()
                    // Conductivity is tested on every pulse, so a block that stops conducting
                    // stops shocking while staying in the map.
                    val isConductive = blockId.contains("copper") || state.method_26227().method_15767(class_3486.field_15517)
                    if (!isConductive) continue

                    val cx = pos.method_10263() + 0.5
                    val cy = pos.method_10264() + 0.5
                    val cz = pos.method_10260() + 0.5

                    // Search box is the block grown by 5; the squared check below trims it to a
                    // 5-block sphere around the block centre.
                    val nearby = world.method_8390(
                        class_1309::class.java,
                        class_238(pos).method_1014(5.0)
                    ) { entity ->
                        entity.method_5805() && entity.method_5667() != null
                    }

                    for (entity in nearby) {
                        val dx = entity.method_23317() - cx; val dy = entity.method_23318() - cy; val dz = entity.method_23321() - cz
                        if (dx * dx + dy * dy + dz * dz > 25.0) continue
                        entity.field_6008 = 0
                        entity.method_5643(world.method_48963().method_48831(), 1.0f)
                        world.method_14199(
                            class_2398.field_29644,
                            entity.method_23317(), entity.method_23318() + entity.method_17682() / 2.0, entity.method_23321(),
                            5, 0.2, 0.3, 0.2, 0.05
                        )
                    }
                }
            }

            // Sync newly electrified entities from scoreboard tags
            if (world.method_8510() % 40L == 0L) {
                // Tagged entities missing from the set are added, so the tag alone is enough to
                // electrify.
                for (entity in world.method_27909()) {
                    if (entity !is class_1309 || !entity.method_5805()) continue
                    if ("avm_cb_electrified" in entity.method_5752() && !isEntityElectrified(entity.method_5667())) {
                        electrifyEntity(entity.method_5667())
                    }
                }
            }

            // Keep electrified entities frozen in place; drop those that are gone or dead
            for (uuid in electrifiedEntities.toSet()) {
                // An entity held by another world is skipped; any UUID that no world can resolve to
                // a living entity is dropped from the set and cleaned up.
                val entity = world.method_14190(uuid) as? class_1309
                // Entities held by another world are skipped; a UUID no world resolves, or a dead
                // entity, is removed with full cleanup.
                if (entity == null && server.method_3738().any { it.method_14190(uuid) != null }) continue
                if (entity == null || !entity.method_5805()) {
                    removeElectrifiedEntity(uuid, world)
                    continue
                }
                // Players keep gravity and are slowed through the attribute modifiers; other
                // entities are pinned in place every tick with zero velocity and fall distance.
                if (entity is class_1657) {
                    entity.method_5875(false)
                    applyPlayerElectrifyFreeze(entity)
                } else {
                    entity.method_18799(class_243.field_1353)
                    entity.field_6037 = true
                    entity.field_6017 = 0f
                    entity.method_5875(true)
                    entity.method_33574(entity.method_19538())
                    if (entity is class_1308) entity.method_5977(true)
                }
                // Sparks
                val entityCenter = entity.method_19538().method_1031(0.0, entity.method_17682() / 2.0, 0.0)
                world.method_14199(
                    class_2398.field_29644,
                    entityCenter.field_1352, entityCenter.field_1351, entityCenter.field_1350,
                    3, 0.3, 0.3, 0.3, 0.08
                )
                if (world.method_8510() % 3L == 0L) {
                    world.method_14199(
                        class_2398.field_11207,
                        entityCenter.field_1352, entityCenter.field_1351, entityCenter.field_1350,
                        1, 0.2, 0.2, 0.2, 0.02
                    )
                }
            }
        }

        /**
         * Nearest living entity, other than the user and entities for which method_7325 is true,
         * whose centre lies along the ray within 2 blocks of it. Example: centres 3 along and 1
         * off and 2 along and 1.9 off: the second wins, being nearer along the ray.
         */
        private fun findEntityInElectrifyBeam(
            world: class_3218,
            user: class_3222,
            start: class_243,
            end: class_243,
        ): class_1309? {
            val direction = end.method_1020(start).method_1029()
            val distance = start.method_1022(end)

            val box = class_238(start, end).method_1014(2.0)
            val entities = world.method_8390(class_1309::class.java, box) { entity ->
                entity != user && !entity.method_7325() && entity.method_5805()
            }

            var closestEntity: class_1309? = null
            var closestDistance = Double.MAX_VALUE

            for (entity in entities) {
                val entityPos = entity.method_19538().method_1031(0.0, entity.method_17682() / 2.0, 0.0)
                val toEntity = entityPos.method_1020(start)
                val projection = toEntity.method_1026(direction)

                // Centres behind the start or past the end are ignored.
                if (projection < 0 || projection > distance) continue

                val closestPoint = start.method_1019(direction.method_1021(projection))
                val distanceToBeam = entityPos.method_1022(closestPoint)

                // Within 2 blocks of the beam center
                if (distanceToBeam < 2.0 && projection < closestDistance) {
                    closestDistance = projection
                    closestEntity = entity
                }
            }

            return closestEntity
        }

        /**
         * Shaper state for one hold. blocks collects wall and stair positions; stairPlaced is the
         * set the staircase reconciles against each tick.
         */
        private class ShaperBuild(
            val blockType: class_2248,
            val origin: class_2338,
            val facing: class_2350,
            val blocks: MutableList<class_2338> = mutableListOf(),
            /** Current number of placed layers of [blocks]. */
            var growHeight: Int = 0,
            /** Server tick of the last grow step. */
            var lastGrowTick: Long = 0L,
            /** Base blocks of the build. */
            var baseColumns: List<class_2338>? = null,
            /** Anchor position of the staircase. */
            var stairAnchor: class_2338? = null,
            /** Facing of the staircase. */
            var stairFacing: class_2350? = null,
            /** Yaw of the staircase. */
            var stairYaw: Float? = null,
            /** Positions at which blocks are already placed. */
            val stairPlaced: MutableSet<class_2338> = mutableSetOf(),
        )

        /**
         * Dome state; radius is kept within 1.5..8.0 by the adjusting functions, and durability is
         * refilled on every activation.
         */
        data class ShieldDomeData(
            var radius: Double,
            var active: Boolean,
            /** Remaining durability of the shield. */
            var durabilityLeft: Double = 0.0,
            var maxDurability: Double = 0.0,
        )

        /**
         * pos follows the tip; level stays as set.
         */
        private data class StaffLight(
            var pos: class_2338,
            val level: Int,
        )

        /**
         * Controlled entity of the advanced projectile mode, with its billboard id, which is
         * replaced each time the billboard is recreated.
         */
        data class ControlledEntityData(
            val entityUUID: UUID,
            val entityType: class_1299<*>,
            var billboardId: UUID,
        )

        /**
         * Tip position with the world tick of the report.
         */
        private data class KnownTip(
            val pos: class_243,
            val time: Long,
        )

        /**
         * A surface move selection. blocks and states are parallel lists of base positions and
         * their captured states; offset shifts every layer along axis, and depth adds layers on
         * its signed side, 0 meaning one layer.
         */
        class SurfaceSelection(
            var blocks: List<class_2338>,
            var states: List<class_2680>,
            var axis: class_2350,
            var offset: Int,
            var depth: Int = 0,
            var billboardId: UUID? = null,
        )
    }

    // The most recently constructed handler is exposed through the companion
    init {
        instance = this
    }

    /**
     * Beam search length along the look ray, clipped at the first block.
     */
    private val beamRange = 50.0

    /**
     * Player to held entity; an entry means a grab is active.
     */
    private val heldEntities = mutableMapOf<UUID, UUID>()

    /**
     * Held entity's position on the previous beam tick, used to derive its swing.
     */
    private val lastHeldEntityPos = mutableMapOf<UUID, class_243>()

    /**
     * Smoothed per-tick movement of the held entity, used as the throw velocity on release.
     */
    private val heldEntitySwing = mutableMapOf<UUID, class_243>()

    /**
     * World tick each grab started, for the minimum hold before a throw.
     */
    private val beamGrabStartTick = mutableMapOf<UUID, Long>()

    /**
     * A grab must last at least 4 ticks before release can throw.
     */
    private val MIN_THROW_HOLD_TICKS = 4L

    /**
     * World tick until which a new grab is refused, set after launching.
     */
    private val beamGrabCooldown = mutableMapOf<UUID, Long>()

    /**
     * Entity to (impact speed, world tick thrown) for entities in flight after a throw or launch.
     */
    private val thrownEntities = mutableMapOf<UUID, Pair<Double, Long>>()

    /**
     * Players with a bound grab; tickToggleBeamsInternal sustains these, handleBeamTick skips
     * them, and stopping use does not release them.
     */
    private val toggleBound = mutableSetOf<UUID>()

    override val attributeModifiers: class_9285 = StaffAttributeModifiersComponentBuilder()
        .addDefault(class_5134.field_23721)
        .addDefault(class_5134.field_23723)
        .build()

    /**
     * Cleared on stop using and tracker deactivation.
     */
    private val trackedProjectiles = mutableSetOf<UUID>()

    /**
     * Last world tick a 'No block selected' warning was shown, so painting warns at most once per
     * 20 ticks.
     */
    private val lastNoBlockWarn = mutableMapOf<UUID, Long>()

    /**
     * Extra drop below the tip for a bound entity, on top of half its height.
     */
    private val BOUND_TIP_DROP = 0.5

    private val stairBuildingActive = mutableSetOf<UUID>()

    /**
     * Last block painted in the current hold, so holding on one spot does not repaint every tick.
     */
    private val lastPaintPos = mutableMapOf<UUID, class_2338>()

    /**
     * Approximate tip only, unlike getStaffTipPositionStatic, which prefers a fresh known tip.
     */
    private fun getStaffTipPosition(user: class_1309) =
        StaffUtil.getApproximateStaffTipPosition(user)

    /**
     * An active shield can always be turned off; turning on waits out the cooldown. Example: 4500
     * ms left shows 5 s.
     */
    private fun handleShieldToggle(user: class_3222): class_1271<class_1799> {
        val uuid = user.method_5667()
        
        val cd = shieldCooldownRemaining(uuid)
        val isCurrentlyActive = isShieldActive(uuid)
        
        if (!isCurrentlyActive && cd > 0) {
            user.method_7353(class_2561.method_43470("§7[§9Shield§7] §cRecharging (${cd/1000 + 1}s)"), true)
            return class_1271.method_22431(user.method_6047())
        }
        
        // toggleShieldDome flips the dome and refills durability on activation; the shield flag
        // follows it.
        val isNowActive = toggleShieldDome(uuid)
        
        if (isNowActive) {
            setShieldActive(uuid, true)
            val radius = getShieldDomeRadius(uuid)
            user.method_37908().method_8396(null, user.method_24515(), class_3417.field_14703, class_3419.field_15248, 1.0f, 1.5f)
            user.method_7353(class_2561.method_43470("§7[§9Shield§7] §aActivated §8(Radius: ${"%.1f".format(radius)})"), true)
        } else {
            setShieldActive(uuid, false)
            user.method_37908().method_8396(null, user.method_24515(), class_3417.field_19344, class_3419.field_15248, 1.0f, 0.8f)
            user.method_7353(class_2561.method_43470("§7[§9Shield§7] §cDeactivated"), true)
        }
        
        return class_1271.method_22427(user.method_6047())
    }

    /**
     * Long enough that a held use effectively never runs out.
     */
    override fun getMaxUseTime(staffStack: class_1799, world: class_1937, user: class_1309): Int = 72000

    override fun use(staffStack: class_1799, world: class_1937, user: class_1309, hand: class_1268): class_1271<class_1799> {
        // Off-hand use always passes.
        if (hand == class_1268.field_5810) {
            return class_1271.method_22430(staffStack)
        }

        // Client side only decides whether to start the held use: block tracker mode, or
        // single-block mode with the paint modifier down.
        if (world.field_9236) {
            val comp = staffStack.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(ABILITY_BEAM))
            val ability = comp.selectedAbility
            val placementMode = ClientPlacementState.placementMode
            if (ability == ABILITY_BLOCK_PAINT) {
                if (placementMode == PlacementMode.BLOCK_TRACKER || (placementMode == PlacementMode.SINGLE_BLOCK && CommandBlockKeyBindingHandler.isPaintModifierDown())) {
                    user.method_6019(hand)
                }
            }
            return class_1271.method_22427(staffStack)
        }

        if (user !is class_3222) return class_1271.method_22430(staffStack)

        val uuid = user.method_5667()
        // Riding may block abilities, depending on config.
        if (abilitiesBlockedByRiding(uuid)) return class_1271.method_22430(staffStack)

        val comp = staffStack.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(ABILITY_BEAM))
        val ability = comp.selectedAbility

        // Ability and mode checks run before durability is taken, so refused uses cost nothing.
        if (isAbilityDisabled(ability)) {
            user.method_7353(class_2561.method_43470("§7[§6Staff§7] §cThat ability is disabled on this server."), true)
            return class_1271.method_22430(staffStack)
        }

        if (disabledModeForUse(user, ability) != null) {
            user.method_7353(class_2561.method_43470("§7[§6Staff§7] §cThat mode is disabled on this server."), true)
            return class_1271.method_22430(staffStack)
        }

        // Durability is chipped once, before dispatch, so the beam, projectile and shield handlers
        // must not chip it again. A use refused by the checks above costs nothing.
        chipStaffDurability(user, staffStack, 3)

        when (ability) {
            // Beam, projectile and shield abilities are all dispatched by the beam handler
            ABILITY_BEAM, ABILITY_PROJECTILE, ABILITY_SHIELD -> return handleBeamAbility(staffStack, world as class_3218, user, hand)
            // Electrify only starts the held use; usageTick does the ray work each tick.
            ABILITY_ELECTRIFY -> {
                user.method_6019(hand)
                return class_1271.method_22428(staffStack)
            }
            ABILITY_BLOCK_PAINT -> {
                val paintMode = getPlacementMode(user.method_5667())
                return when (paintMode) {
                    PlacementMode.SINGLE_BLOCK -> {
                        // Cleared so the first paint of a new use is never skipped as a repeat.
                        lastPaintPos.remove(user.method_5667())
                        paintSingleBlock(world as class_3218, user, true)
                        user.method_6019(hand)
                        class_1271.method_22428(staffStack)
                    }
                    PlacementMode.FILL -> {
                        val serverWorld = world as class_3218
                        val targetPos = getLookTargetBlock(serverWorld, user)
                        // Right-click in the air sets Pos2 at the block looked at.
                        val result = fillSecondPos(serverWorld, user, targetPos)
                        if (result == class_1269.field_5812) class_1271.method_22427(staffStack) else class_1271.method_22430(staffStack)
                    }
                    PlacementMode.ATTACK_TRACKER -> handleAttackTrackerStart(staffStack, world as class_3218, user, hand)
                    PlacementMode.BLOCK_TRACKER -> {
                        val blockTrackerMode = getBlockTrackerMode(user.method_5667())
                        // Modifier plus use cycles the shaper shape instead of building.
                        if (blockTrackerMode == BlockTrackerMode.SHAPER && isPaintModifierHeld(user.method_5667())) {
                            val next = cycleShaperShape(user.method_5667())
                            user.method_7353(class_2561.method_43470("§7[§dShaper§7] Shape: §f${next.displayName}"), true)
                            world.method_8396(null, user.method_24515(), ModSounds.BEAM_START, class_3419.field_15248, 0.5F, 1.4F)
                            return class_1271.method_22427(staffStack)
                        }
                        if (blockTrackerMode == BlockTrackerMode.DEFENSE_WALL) {
                            val existing = defenseWallTrackers[user.method_5667()]
                            // A wall still held only drops its footprint and push target, so the
                            // coming ticks rebuild it at the aim; a released or absent wall has
                            // all its placement state reset and starts fresh.
                            if (existing != null && !defenseWallReleased.contains(user.method_5667())) {
                                // Wall still held: clear its footprint and push target
                                defenseWallReleased.remove(user.method_5667())
                                defenseWallFootprints.remove(user.method_5667())
                                defenseWallPushTarget.remove(user.method_5667())
                            } else {
                                // Otherwise reset the wall's placement state
                                defenseWallReleased.remove(user.method_5667())
                                defenseWallPush.remove(user.method_5667())
                                defenseWallPushTarget.remove(user.method_5667())
                                defenseWallFootprints.remove(user.method_5667())
                                defenseWallFeetAnchor.remove(user.method_5667())
                            }
                        }
                        // Floor maker does not start the held use here.
                        if (blockTrackerMode != BlockTrackerMode.FLOOR_MAKER) {
                            user.method_6019(hand)
                            val modeLabel = when (getBlockTrackerMode(user.method_5667())) {
                                BlockTrackerMode.SHAPER -> "§dShaper §7(§f${getShaperShape(user.method_5667()).displayName}§7)"
                                else -> "§e${getBlockTrackerMode(user.method_5667()).displayName.string}"
                            }
                            user.method_7353(class_2561.method_43470("§7[§eBlock Tracker§7] $modeLabel §aActivated"), true)
                        }
                        class_1271.method_22428(staffStack)
                    }
                    PlacementMode.SURFACE_MOVE -> {
                        // Surface Move mode: right-click toggles surface selection
                        val serverWorld = world as class_3218
                        // Right-click toggles: release with undo, or select from the face aimed
                        // at.
                        if (hasSurfaceSelection(user.method_5667())) {
                            releaseSurface(user, serverWorld)
                        } else {
                            selectSurface(user, serverWorld)
                        }
                        class_1271.method_22427(staffStack)
                    }
                }
            }
        }

        return class_1271.method_22430(staffStack)
    }

    /**
     * Dispatch for the beam, projectile and shield abilities. A player already holding an entity
     * has it released by this click; otherwise an entity in the beam is grabbed, unless the short
     * cooldown after a launch is still running.
     */
    private fun handleBeamAbility(
        staffStack: class_1799,
        world: class_3218,
        user: class_3222,
        hand: class_1268
    ): class_1271<class_1799> {
        val playerUUID = user.method_5667()
        val comp = staffStack.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(ABILITY_BEAM))
        val ability = comp.selectedAbility

        if (ability == ABILITY_PROJECTILE) {
            // While a controlled entity is active, further projectile clicks are swallowed as
            // success without starting anything new.
            if (isControlModeActive(playerUUID)) return class_1271.method_22427(staffStack)
            // Advanced control summons one controlled entity; normal mode fires once and starts
            // the held use for continuous fire.
            return if (isAdvancedControlEnabled(playerUUID)) {
                handleControlledEntityStart(staffStack, world, user, hand)
                // Note: use() already chips durability before calling this
            } else {
                launchProjectile(user, true)
                user.method_6019(hand)
                class_1271.method_22428(staffStack)
            }
        }

        if (ability == ABILITY_SHIELD) {
            return handleShieldToggle(user)
            // Note: durability chip already handled by use() before reaching here
        }

        if (heldEntities.containsKey(playerUUID)) {
            // Release clears the grab, bound flag and beam history, then plays the end sound.
            val entityUUID = heldEntities[playerUUID] ?: return class_1271.method_22431(staffStack)
            findEntityByUUID(world, entityUUID)?.let { billboardHandler.releaseGrab(it) }
            user.method_6075()
            releaseEntity(playerUUID, world)
            toggleBound.remove(playerUUID)
            lastBeamDistances.remove(playerUUID)
            lastBeamHeights.remove(playerUUID)
            lastBeamPlayerPos.remove(playerUUID)
            lastBeamMoveSpeed.remove(playerUUID)
            world.method_8396(null, user.method_24515(), ModSounds.BEAM_END, class_3419.field_15248, 1.0F, 0.8F)
            user.method_7353(class_2561.method_43470("§7[§bBeam§7] Released entity"), true)
            return class_1271.method_22427(staffStack)
        }

        val now = world.method_8510()
        // Still cooling down from a launch: the click fails.
        if (now < (beamGrabCooldown[playerUUID] ?: 0L)) {
            return class_1271.method_22431(staffStack)
        }

        val targetEntity = findEntityInBeam(world, user)
        if (targetEntity != null) {
            val mode = getBeamMode(playerUUID)
            heldEntities[playerUUID] = targetEntity.method_5667()
            beamGrabStartTick[playerUUID] = world.method_8510()

            // Without pulling, keep the grab distance fixed at the clicked distance (2 to 15 blocks)
            if (!CommandBlockConfig.beamGrabPullsToYou) {
                val tip = getStaffTipPosition(user)
                // Example: an entity 20 blocks from the tip is held at 15, one 1 block away at 2.
                beamDistances[playerUUID] = tip.method_1022(targetEntity.method_19538()).coerceIn(minBeamDistance, maxBeamDistance)
            }

            broadcastBeamState(world, playerUUID, targetEntity.method_5628())
            billboardHandler.startGrab(user, world, targetEntity, mode)
            world.method_8396(null, user.method_24515(), ModSounds.BEAM_START, class_3419.field_15248, 1.0F, 0.9F + (Math.random() * 0.2F).toFloat())
            user.method_7353(class_2561.method_43470("§7[§bBeam§7] Grabbed: §f${targetEntity.method_5477().string}"), true)

            val item = StaffUtil.getItemInStaff(staffStack)
            StatUtil.incrementStaffItemUseStat(user, item!!)

            // Both modes start the held use; BOUND also adds the player to toggleBound, which
            // makes handleBeamTick return early and hands the entity to tickToggleBeamsInternal.
            return if (mode == BeamMode.BOUND) {
                toggleBound.add(playerUUID)
                user.method_6019(hand)
                class_1271.method_22427(staffStack)
            } else {
                user.method_6019(hand)
                class_1271.method_22428(staffStack)
            }
        }

        return class_1271.method_22431(staffStack)
    }

    /**
     * Starts an attack tracker, a chain of blocks whose head follows a point 3 blocks ahead of the
     * eyes. The ATTACK_MASTER level sets the chain length (5, 7 or 9) and block scale (1.0, 1.5 or
     * 2.0).
     */
    private fun handleAttackTrackerStart(
        staffStack: class_1799,
        world: class_3218,
        user: class_3222,
        hand: class_1268
    ): class_1271<class_1799> {
        if (activeBlockTrackers.containsKey(user.method_5667())) {
            user.method_7353(class_2561.method_43470("§7[§aTracker§7] §cAlready active!"), true)
            return class_1271.method_22431(staffStack)
        }

        val selectedBlock = getSelectedBlock(user.method_5667())
        if (selectedBlock == null) {
            user.method_7353(
                class_2561.method_43470("§7[§aTracker§7] §cNo block selected! Press V to choose."),
                true
            )
            return class_1271.method_22431(staffStack)
        }

        // Start tracker in front of player
        val lookVec = user.method_5720()
        val spawnPos = user.method_33571().method_1019(lookVec.method_1021(3.0))
        val startPos = class_2338.method_49638(spawnPos)

        // Get enchantment levels
        val registryManager = world.method_30349()
        val attackMaster = EnchantmentUtil.getEnchantmentLevel(staffStack, Enchantments.ATTACK_MASTER, registryManager)

        // Calculate max length and scale based on enchantment
        val maxLength = when (attackMaster) {
            0 -> 5   // Normal: 5 blocks, 1x scale
            1 -> 7   // Level I: 7 blocks, 1.5x scale
            2 -> 9   // Level II: 9 blocks, 2x scale
            else -> 9
        }

        // Scale 1.5 still places single blocks, since placeScaledBlock uses radius (1.5 /
        // 2).toInt() = 0; only 2.0 gives a 3x3x3 cube.
        val blockScale = when (attackMaster) {
            0 -> 1.0
            1 -> 1.5
            2 -> 2.0
            else -> 2.0
        }

        val blockTypeForTracker = selectedBlock.method_7711()
        val blockName = blockTypeForTracker.method_9539()
            .removePrefix("block.minecraft.")
            .lowercase()

        val blocks = mutableListOf<class_2338>()

        // Place first block at spawn position (scaled)
        placeScaledBlock(world, startPos, blockScale, blockTypeForTracker)
        blocks.add(startPos)

        // Spawn particles at tracker start
        world.method_14199(
            class_2398.field_11240,
            startPos.method_10263() + 0.5, startPos.method_10264() + 0.5, startPos.method_10260() + 0.5,
            10, 0.3, 0.3, 0.3, 0.0
        )

        // Create billboard with length info
        val enchantText = when (attackMaster) {
            1 -> " §6[I] §e1.5x"
            2 -> " §6[II] §e2x"
            else -> ""
        }

        val entityTag = blockName + "_attack_tracker"
        val commandText =
            "§btp §e@e[tag=$entityTag]§6^^^2$enchantText §8(1/$maxLength)"
        val billboardId = billboardSystem.createBillboard(
            world, startPos.method_46558().method_1031(0.0, 1.0, 0.0), commandText
        )

        // Store tracker data
        activeBlockTrackers[user.method_5667()] = BlockTrackerData(
            blocks = blocks,
            blockType = blockTypeForTracker,
            blockName = blockName,
            blockScale = blockScale,
            maxLength = maxLength,
            billboardId = billboardId,
            BlockTrackerMode.FLOOR_MAKER
        )

        val pitch = 0.9f + (Math.random() * 0.2f).toFloat()
        val enchantPitch = when (attackMaster) { 1 -> 1.3f; 2 -> 1.6f; else -> 1.0f }
        world.method_8396(
            null,
            user.method_24515(),
            ModSounds.BEAM_START,
            class_3419.field_15248,
            0.8f,
            pitch * enchantPitch
        )

        user.method_7353(class_2561.method_43470("§7[§aTracker§7] §bMove cursor to grow!"), true)

                user.method_6019(hand)

                return class_1271.method_22428(staffStack)

            }



            /**
             * Attack tracker tick: tears the tracker down when the staff leaves the inventory, the
             * ability changes or the mode changes, then draws the beam and moves the chain.
             */
            private fun handleAttackTrackerTick(world: class_3218, user: class_3222) {

                val tracker = activeBlockTrackers[user.method_5667()] ?: return



                // Check if staff in inventory

                val hasStaff = user.method_31548().field_7547.any { StaffUtil.getItemInStaff(it) == class_1802.field_8866 }

                // Each teardown removes only blocks still of the tracker's type, then the
                // billboard and the entry.
                if (!hasStaff) {

                    tracker.blocks.forEach { blockPos -> removeScaledBlock(world, blockPos, tracker.blockScale, tracker.blockType) }

                    billboardSystem.removeBillboard(tracker.billboardId)

                    activeBlockTrackers.remove(user.method_5667())

                    user.method_7353(class_2561.method_43470("§7[§aTracker§7] §cDeactivated (no staff in inventory)"), true)

                    return

                }



                // Check if player still has the tracker ability selected

                val staffStack = user.method_6047()

                val currentAbility = staffStack.method_57825(

                    DataComponentTypes.SELECTED_ABILITY.get(),

                    AbilityDataComponent(ABILITY_BEAM)

                ).selectedAbility

                if (currentAbility != ABILITY_BLOCK_PAINT) {

                    tracker.blocks.forEach { blockPos -> removeScaledBlock(world, blockPos, tracker.blockScale, tracker.blockType) }

                    billboardSystem.removeBillboard(tracker.billboardId)

                    activeBlockTrackers.remove(user.method_5667())

                    user.method_7353(class_2561.method_43470("§7[§aTracker§7] §cDeactivated (switched ability)"), true)

                    return

                }



                // Check placement mode

                val currentMode = getPlacementMode(user.method_5667())

                if (currentMode != PlacementMode.ATTACK_TRACKER) {

                    tracker.blocks.forEach { blockPos -> removeScaledBlock(world, blockPos, tracker.blockScale, tracker.blockType) }

                    billboardSystem.removeBillboard(tracker.billboardId)

                    activeBlockTrackers.remove(user.method_5667())

                    user.method_7353(class_2561.method_43470("§7[§aTracker§7] §cDeactivated (switched placement mode)"), true)

                    return

                }



                // Beam anchor: staff tip always, target follows crosshair

                val lookVec = user.method_5720()
                // Head target: the block containing the point 3 blocks ahead of the eyes.
                val targetPos = user.method_33571().method_1019(lookVec.method_1021(3.0))
                val newHeadPos = class_2338.method_49638(targetPos)

                val currentHeadPos = tracker.blocks[0]
                val staffTip = getStaffTipPosition(user)
                val beamTarget = currentHeadPos.method_46558()
                spawnBeamParticles(world, staffTip, beamTarget)

                // Pitch rises with height
                val minHeight = 0.0
                val maxHeight = 320.0
                // Height maps Y 0..320 to 0..1, e.g. Y 160 gives 0.5 and a pitch value of 1.25.
                val normalizedHeight = ((currentHeadPos.method_10264() - minHeight) / (maxHeight - minHeight)).toFloat().coerceIn(0f, 1f)
                val pitch = 0.5f + normalizedHeight * 1.5f

                // Humming loop: repeating tone while aiming
                if (world.method_8510() % 20L == 0L) {
                    world.method_8396(null, currentHeadPos, ModSounds.BEAM_LOOP, class_3419.field_15248, 0.3f, 1.0f)
                }

                // Only update if head moved
                if (newHeadPos != currentHeadPos) {
                    // Add new head (scaled)
                    // At max length, shift the chain so every block follows the one ahead of it
                    if (tracker.blocks.size < tracker.maxLength) {
                        // Below the max length the new head is added at the front and the chain
                        // grows.
                        placeScaledBlock(world, newHeadPos, tracker.blockScale, tracker.blockType)
                        tracker.blocks.add(0, newHeadPos)
                        world.method_8396(null, newHeadPos, class_3417.field_14788, class_3419.field_15245, 0.3f, 1.5f)
                    } else {
                        // At max length each later slot takes the previous slot's old position,
                        // its old block removed and the new one placed. Example: [A, B, C] with
                        // new head D becomes [D, A, B].
                        val oldPositions = tracker.blocks.toList()
                        tracker.blocks[0] = newHeadPos
                        val size = tracker.blocks.size
                        for (i in 1 until size) {
                            val oldPos = tracker.blocks[i]
                            val newPos = oldPositions[i - 1]
                            if (oldPos != newPos) {
                                removeScaledBlock(world, oldPos, tracker.blockScale, tracker.blockType)
                                placeScaledBlock(world, newPos, tracker.blockScale, tracker.blockType)
                                tracker.blocks[i] = newPos
                            }
                        }
                    }

                    // Remove old billboard
                    val billboardId = tracker.billboardId

                    // Create new billboard showing the relative offset of the head's move
                    // Calculate relative offset in ~~~ format
                    val deltaX = newHeadPos.method_10263() - currentHeadPos.method_10263()
                    val deltaY = newHeadPos.method_10264() - currentHeadPos.method_10264()
                    val deltaZ = newHeadPos.method_10260() - currentHeadPos.method_10260()

                    // Use single-axis format for command compatibility
                    val localCoords = when {
                        // Only the first changed axis is shown. Example: a move of (0, -2, 0)
                        // prints '~~-2~'; a move of (3, 0, 0) prints '~3~~'.
                        deltaX != 0 -> "~" + (if (deltaX > 0) "" else "-") + Math.abs(deltaX) + "~~"
                        deltaY != 0 -> "~" + (if (deltaY > 0) "~" else "~-") + Math.abs(deltaY) + "~"
                        deltaZ != 0 -> "~~" + (if (deltaZ > 0) "" else "-") + Math.abs(deltaZ)
                        else -> "^^^2"
                    }

                    billboardSystem.removeBillboard(billboardId)

                    val enchantText = when {
                        tracker.blockScale >= 2.0 -> " §6[II] §e2x"
                        tracker.blockScale >= 1.5 -> " §6[I] §e1.5x"
                        else -> ""
                    }

                    val entityTag = tracker.blockName + "_attack_tracker"
                    val commandText =
                        "§btp §e@e[tag=$entityTag]§6$localCoords$enchantText §8(" + tracker.blocks.size + "/" + tracker.maxLength + ")"

                    // Billboard sits above the tail of the chain.
                    val startBlock = tracker.blocks.lastOrNull() ?: newHeadPos
                    tracker.billboardId = billboardSystem.createBillboard(
                        world, startBlock.method_46558().method_1031(0.0, 1.0, 0.0), commandText
                    )

                    // Particles at new position
                    world.method_14199(
                        class_2398.field_29644,
                        newHeadPos.method_10263() + 0.5, newHeadPos.method_10264() + 0.5, newHeadPos.method_10260() + 0.5,
                        3, 0.2, 0.2, 0.2, 0.05
                    )
                }
            }

    // Steps the floor maker while active; clears the tracker when deactivated.
    fun floorMakeStepInternal(player: class_3222, active: Boolean) {
        // Deactivation removes the tracker entry and billboard but leaves placed blocks.
        if (!active) {
            activeBlockTrackers.remove(player.method_5667())?.let {
                billboardSystem.removeBillboard(it.billboardId)
            }
            return
        }
        // Runs only for the build ability in Block Tracker's floor maker mode, and only when
        // riding does not block abilities.
        if (heldStaffAbility(player) != ABILITY_BLOCK_PAINT) return
        if (getPlacementMode(player.method_5667()) != PlacementMode.BLOCK_TRACKER) return
        if (getBlockTrackerMode(player.method_5667()) != BlockTrackerMode.FLOOR_MAKER) return
        if (abilitiesBlockedByRiding(player.method_5667())) return
        tickFloorMaker(player.method_51469(), player)
    }

    private fun tickFloorMaker(world: class_3218, player: class_3222) {
        // First call creates the tracker with a fresh random billboard id; that id is replaced at
        // the first billboard refresh.
        var tracker = activeBlockTrackers[player.method_5667()]

        // Initialize tracker if this is the first call
        if (tracker == null) {
            val selectedBlock = getSelectedBlock(player.method_5667())
            if (selectedBlock == null) {
                player.method_7353(
                    class_2561.method_43470("§7[§aFloor Maker§7] §cNo block selected! Press V to choose."),
                    true
                )
                player.method_6075()
                return
            }

            val block = selectedBlock.method_7711()
            val blocks = mutableListOf<class_2338>()
            val blockName = block.method_9518().string
            val billboardId = UUID.randomUUID()

            tracker = BlockTrackerData(
                blocks = blocks,
                blockType = block,
                blockName = blockName,
                blockScale = 1.0,
                maxLength = 5,
                billboardId = billboardId,
                BlockTrackerMode.FLOOR_MAKER,
                0
            )
            activeBlockTrackers[player.method_5667()] = tracker

            world.method_8396(null, player.method_24515(), ModSounds.BEAM_START, class_3419.field_15248, 0.8f, 1.2f)
            player.method_7353(class_2561.method_43470("§7[§aBuilder§7] §eActivated! Walk forward to build a bridge."), true)
        }

        // Try to build one block under the player
        buildBridgeForward(world, player, tracker)

        // Create or update billboard showing the last placed block
        if (world.method_8510() % 5 == 0L && tracker.blocks.isNotEmpty()) {
            // Every 5 ticks the billboard is recreated for the newest block.
            val lastBlock = tracker.blocks.last()
            billboardSystem.removeBillboard(tracker.billboardId)

            val blockId = class_7923.field_41175.method_10221(tracker.blockType).method_12832()
            val commandText = "setblock ${lastBlock.method_10263()} ${lastBlock.method_10264()} ${lastBlock.method_10260()} $blockId"

            // If block below is solid, place billboard on top. If air, place at waist.
            val belowPos = lastBlock.method_10074()
            val belowState = world.method_8320(belowPos)
            // On top of the block when the block below has a collision shape, otherwise just above
            // the feet; moved 1.3 blocks along the facing so it does not sit where the next block
            // goes.
            val belowIsSolid = !belowState.method_26220(world, belowPos).method_1110()
            val billboardY = if (belowIsSolid) {
                lastBlock.method_10264().toDouble() + 1.0  // on top of block
            } else {
                lastBlock.method_10264().toDouble() + 0.2  // just above feet
            }
            // Offset along player's look direction so billboard never blocks placement
            val yawRad = Math.toRadians(player.method_36454().toDouble())
            val dirX = -Math.sin(yawRad)
            val dirZ = Math.cos(yawRad)
            val lookOffset = 1.3
            val billboardPos = class_243(
                lastBlock.method_10263() + 0.5 + dirX * lookOffset,
                billboardY,
                lastBlock.method_10260() + 0.5 + dirZ * lookOffset
            )

            tracker.billboardId = billboardSystem.createBillboard(
                world, billboardPos, colorizeBillboard(commandText)
            )
        }
    }

    /**
     * Places one block under the feet per call over whatever is there, except the block tested by
     * method_27852 and positions already holding the build block or already tracked.
     */
    private fun buildBridgeForward(world: class_3218, player: class_3222, tracker: BlockTrackerData) {
        val standPos = player.method_24515()
        val floorPos = standPos.method_10074()

        // Always place bridge under the player's feet
        val currentFloor = world.method_8320(floorPos)
        if (currentFloor.method_26204() == tracker.blockType || floorPos in tracker.blocks) return
        if (currentFloor.method_27852(class_2246.field_9987)) return

        world.method_8501(floorPos, tracker.blockType.method_9564())
        // Blocks accumulate in order, so tracker.blocks.last() is the newest.
        tracker.blocks.add(floorPos)

        val soundGroup = tracker.blockType.method_9564().method_26231()
        world.method_8396(null, floorPos, soundGroup.method_10598(), class_3419.field_15245,
            soundGroup.field_11540 * 0.5f, soundGroup.field_11539)
        world.method_14199(class_2398.field_29644,
            floorPos.method_10263() + 0.5, floorPos.method_10264() + 0.5, floorPos.method_10260() + 0.5,
            5, 0.3, 0.1, 0.3, 0.05)
    }
    /**
     * Returns the first Y from feetY + 2 down to feetY - 3 that is open with solid ground below,
     * own blocks counting as open but never as ground. Example: feet at 64, blocks 63 and 62 air,
     * 61 solid: returns 62.
     */
    private fun defenseWallGroundY(world: class_3218, x: Int, z: Int, feetY: Int, ownBlocks: Set<class_2338>): Int {
        // Scan from two above the feet down to three below for the first open spot
        // (own blocks count as open) with solid, non-own ground under it.
        for (y in (feetY + 2) downTo (feetY - 3)) {
            val pos = class_2338(x, y, z)
            val below = class_2338(x, y - 1, z)
            val headAir = if (pos in ownBlocks) true else {
                val s = world.method_8320(pos)
                s.method_26215() || s.method_45474()
            }
            val floorSolid = if (below in ownBlocks) false else {
                val s = world.method_8320(below)
                !s.method_26215() && !s.method_45474()
            }
            if (headAir && floorSolid) return y
        }
        // No drop to ground found -> stay at feetY (flat terrain assumed)
        return feetY
    }

    /**
     * Per-tick defense wall: creates the tracker on the first tick, slides toward any push target,
     * then rebuilds a 3x3 wall across the look direction in front of the eyes, but only when its
     * footprint changed.
     */
    private fun tickDefenseWallProtection(world: class_3218, player: class_3222) {
        val uuid = player.method_5667()
        val blockItem = getSelectedBlock(uuid)
        if (blockItem == null) {
            player.method_7353(class_2561.method_43470("§7[§cDefense Wall§7] §cNo block selected! Press V to choose."), true)
            player.method_6075()
            return
        }

        // getOrPut creates the tracker once per wall; the sound and message play only on that
        // first tick.
        val tracker: BlockTrackerData = defenseWallTrackers.getOrPut(uuid) {
            val blocksList = mutableListOf<class_2338>()

            BlockTrackerData(
                blocksList,
                blockItem.method_7711(),
                blockItem.method_7711().method_9518().string,
                1.0,
                9,
                UUID.randomUUID(),
                BlockTrackerMode.DEFENSE_WALL
            ).also {
                world.method_8396(
                    null, player.method_24515(),
                    ModSounds.BEAM_START,
                    class_3419.field_15248,
                    0.8f, 0.9f
                )
                player.method_7353(
                    class_2561.method_43470("§7[§cDefense Wall§7] §eGuard up — the wall follows where you aim."),
                    true
                )
            }
        }

        // Slide the wall towards its push target; the target is dropped once reached.
        val pushTarget = defenseWallPushTarget[uuid]
        if (pushTarget != null) {
            val cur = defenseWallPush[uuid] ?: 0.0
            // Example: push 0 toward target 3 moves 0.6 per tick: 0.6, 1.2, 1.8, 2.4, 3.0, and the
            // following tick drops the target. Each moving tick clears the footprint to force a
            // rebuild.
            if (cur < pushTarget - 0.001) {
                defenseWallPush[uuid] = (cur + DEFENSE_WALL_PUSH_SPEED).coerceAtMost(pushTarget)
                defenseWallFootprints.remove(uuid)
            } else if (cur > pushTarget + 0.001) {
                defenseWallPush[uuid] = (cur - DEFENSE_WALL_PUSH_SPEED).coerceAtLeast(pushTarget)
                defenseWallFootprints.remove(uuid)
            } else {
                defenseWallPushTarget.remove(uuid)
            }
        }

        // True until the tick after the target is reached.
        val sliding = defenseWallPushTarget.containsKey(uuid)
        if (defenseWallReleased.contains(uuid) && !sliding) {
            // Released and the slide is over: only the billboard is removed.
            defenseWallTrackers[uuid]?.let { billboardSystem.removeBillboard(it.billboardId) }
            return
        }

        // Horizontal facing direction from the player's yaw.
        val yaw = Math.toRadians(player.method_36454().toDouble())
        val fx = -sin(yaw)
        val fz = cos(yaw)

        // On the ground the feet Y is recorded; in the air the last recorded value is reused.
        val feetY = if (player.method_24828()) {
            player.method_24515().method_10264().also { defenseWallFeetAnchor[uuid] = it }
        } else {
            defenseWallFeetAnchor[uuid] ?: player.method_24515().method_10264()
        }

        // Wall distance from the player along the look axis.
        val dist = DEFENSE_WALL_DISTANCE + (defenseWallPush[uuid] ?: 0.0)

        // Tracked block nearest to the mean position of all tracked blocks.
        val blocks = tracker.blocks
        // Tracked block nearest to the mean of all tracked blocks, null with none; sent to the
        // client only when it changes.
        val wallCentre: class_2338? = if (blocks.isEmpty()) {
            null
        } else {
            val cx = blocks.sumOf { it.method_10263() }.toDouble() / blocks.size
            val cy = blocks.sumOf { it.method_10264() }.toDouble() / blocks.size
            val cz = blocks.sumOf { it.method_10260() }.toDouble() / blocks.size
            blocks.minByOrNull { b ->
                val dx = b.method_10263() - cx
                val dy = b.method_10264() - cy
                val dz = b.method_10260() - cz
                dx * dx + dy * dy + dz * dz
            }
        }

        if (lastWallCentre[uuid] != wallCentre) {
            lastWallCentre[uuid] = wallCentre
            PlacementStateS2CPacket(
                PlacementMode.BLOCK_TRACKER.ordinal,
                BlockTrackerMode.DEFENSE_WALL.ordinal,
                wallCentre,
            ).sendTo(player)
        }

        // Horizontal point dist blocks along the yaw from the feet, used only as where the
        // placement sound plays.
        val centerX = player.method_23317() + fx * dist
        val centerZ = player.method_23321() + fz * dist
        val half = 1

        // 3×3 wall perpendicular to the look direction, centred dist blocks in front
        // of the eyes. (rx, rz) is the horizontal right axis of the wall plane and
        // (vx, vy, vz) its up axis.
        val footprint = ArrayList<class_2338>()
        run {
            val look = player.method_5720()
            val cx = player.method_33571().field_1352 + look.field_1352 * dist
            val cy = player.method_33571().field_1351 + look.field_1351 * dist
            val cz = player.method_33571().field_1350 + look.field_1350 * dist
            // Right axis is (look.z, -look.x) normalised, and the up axis is built from look and
            // right. Looking along +Z gives right (1, 0) and up (0, 1, 0), a vertical wall;
            // looking straight down falls back to right (1, 0) and up becomes (0, 0, 1), a flat
            // wall below.
            var rx = look.field_1350
            var rz = -look.field_1352
            val rl = sqrt(rx * rx + rz * rz)
            if (rl < 0.0001) {
                rx = 1.0
                rz = 0.0
            } else {
                rx /= rl
                rz /= rl
            }
            var vx = look.field_1351 * rz
            var vy = rl
            var vz = -look.field_1351 * rx
            val vl = sqrt(vx * vx + vy * vy + vz * vz)
            if (vl < 0.0001) {
                vx = 0.0
                vy = 1.0
                vz = 0.0
            } else {
                vx /= vl
                vy /= vl
                vz /= vl
            }
            val hHalf = 1
            for (i in -half..half) {
                for (y in 0 until DEFENSE_WALL_HEIGHT) {
                    // k runs -1, 0, 1, so the rows sit one below, at and one above the aim point.
                    val k = (y - hHalf).toDouble()
                    val bx = floor(cx + rx * i + vx * k).toInt()
                    val by = floor(cy + vy * k).toInt()
                    val bz = floor(cz + rz * i + vz * k).toInt()
                    footprint.add(class_2338(bx, by, bz))
                }
            }
        }

        // Billboard above the wall showing the tracker command.
        run {
            val minX = footprint.minOf { it.method_10263() }
            val maxX = footprint.maxOf { it.method_10263() }
            val maxY = footprint.maxOf { it.method_10264() }
            val minZ = footprint.minOf { it.method_10260() }
            val maxZ = footprint.maxOf { it.method_10260() }
            val blockId = class_7923.field_41175.method_10221(tracker.blockType).method_12832()
            // Shows the current distance to one decimal, e.g. 2.0 before any push.
            val trackerText = "§7tp §b@e[tag=" + blockId + "_attack_tracker] §6^ ^ ^" + String.format("%.1f", dist)
            val billboardPos = class_243((minX + maxX) / 2.0 + 0.5, maxY + 1.5, (minZ + maxZ) / 2.0 + 0.5)
            if (billboardSystem.isBillboardAlive(tracker.billboardId)) {
                billboardSystem.updateBillboardPosition(tracker.billboardId, billboardPos)
                billboardSystem.updateBillboardText(tracker.billboardId, world, trackerText)
            } else {
                tracker.billboardId = billboardSystem.createBillboard(world, billboardPos, trackerText)
            }
        }

        // Nothing to rebuild while the footprint is unchanged.
        if (defenseWallFootprints[uuid] == footprint) return
        defenseWallFootprints[uuid] = footprint

        // While sliding, knock back living entities around the new wall position.
        if (sliding) {
            // Knockback box: the footprint bounds grown by one block on the low sides and two on
            // the high sides.
            val bx0 = footprint.minOf { it.method_10263() } - 1.0
            val bx1 = footprint.maxOf { it.method_10263() } + 2.0
            val by0 = footprint.minOf { it.method_10264() } - 0.5
            val by1 = footprint.maxOf { it.method_10264() } + 2.0
            val bz0 = footprint.minOf { it.method_10260() } - 1.0
            val bz1 = footprint.maxOf { it.method_10260() } + 2.0
            val box = class_238(bx0, by0, bz0, bx1, by1, bz1)
            for (e in world.method_8390(class_1309::class.java, box) { it != player && it.method_5805() }) {
                // Pushed horizontally away from the player (1.1 strength, 0.42 lift) with 3
                // damage; an entity at the player's position is pushed along the facing.
                var ax = e.method_23317() - player.method_23317()
                var az = e.method_23321() - player.method_23321()
                val l = sqrt(ax * ax + az * az)
                if (l < 0.001) {
                    ax = fx
                    az = fz
                } else {
                    ax /= l
                    az /= l
                }
                e.method_5762(ax * 1.1, 0.42, az * 1.1)
                e.field_6037 = true
                e.method_5643(world.method_48963().method_48831(), 3.0f)
            }
        }

        // Remove the previous wall blocks that are still of the tracked type.
        tracker.blocks.forEach { pos ->
            if (world.method_8320(pos).method_26204() == tracker.blockType) {
                world.method_8650(pos, false)
            }
        }
        tracker.blocks.clear()

        // Place the new wall only where the world is air or replaceable.
        var placed = 0
        for (pos in footprint) {
            val state = world.method_8320(pos)
            if (!state.method_26215() && !state.method_45474()) {
                continue
            }
            world.method_8501(pos, tracker.blockType.method_9564())
            tracker.blocks.add(pos)
            placed++
        }
        // Foot-level block in front of the player where the placement sound plays.
        val centerPos = class_2338(
            floor(centerX).toInt(),
            feetY,
            floor(centerZ).toInt()
        )
        // Sound only when at least one block was placed.
        if (placed > 0) {
            val sg = tracker.blockType.method_9564().method_26231()
            world.method_8396(null, centerPos, sg.method_10598(), class_3419.field_15245, sg.field_11540 * 0.4f, sg.field_11539 * 1.1f)
        }
    }

    /**
     * Sneaking tears down blocks around the look target instead of building; otherwise the first
     * tick creates the build and each tick grows the chosen shape.
     */
    private fun tickShaper(world: class_3218, player: class_3222) {
        // Sneaking drops the current build and tears blocks down instead
        if (player.method_5715()) {
            shaperBuilds.remove(player.method_5667())
            tickShaperDestroy(world, player)
            return
        }

        var b = shaperBuilds[player.method_5667()]
        if (b == null) {
            val block = getSelectedBlock(player.method_5667())?.method_7711()
            if (block == null) {
                player.method_7353(class_2561.method_43470(
                    "§7[§dShaper§7] §cNo block selected! Press V to choose."), true)
                player.method_6075()
                return
            }
            // Origin and facing are taken once, at the first tick of the hold.
            val facing = player.method_5735()
            val base = player.method_24515()
            b = ShaperBuild(block, base, facing, lastGrowTick = world.method_8510())
            if (getShaperShape(player.method_5667()) == ShaperShape.WALL) {
                // Five columns across the view direction, two blocks ahead of the player
                val yawRad = Math.toRadians(player.method_36454().toDouble())
                val dirX = -sin(yawRad)
                val dirZ = cos(yawRad)
                // perp is the forward vector turned a quarter turn; k from -2 to 2 gives five
                // columns centred two blocks ahead.
                val perpX = -dirZ
                val perpZ = dirX
                val cx = player.method_23317() + dirX * 2.0
                val cz = player.method_23321() + dirZ * 2.0
                val cy = player.method_24515().method_10264()
                val cols = mutableListOf<class_2338>()
                for (k in -2..2) {
                    val wx = Math.floor(cx + perpX * k).toInt()
                    val wz = Math.floor(cz + perpZ * k).toInt()
                    val top = class_2338(wx, cy, wz)
                    // Each column starts on the ground found by groundBaseFor near the player's
                    // feet level.
                    cols.add(groundBaseFor(world, top))
                }
                b.baseColumns = cols
            }
            shaperBuilds[player.method_5667()] = b
            world.method_8396(null, player.method_24515(), ModSounds.BEAM_START, class_3419.field_15248, 0.8f, 0.7f)
            player.method_7353(class_2561.method_43470(
                "§7[§dShaper§7] §eShaping §f${getShaperShape(player.method_5667()).displayName}§e…"), true)
        }

        when (getShaperShape(player.method_5667())) {
            ShaperShape.WALL -> tickShaperWall(world, player, b)
            ShaperShape.STAIRS -> tickShaperStairs(world, player, b)
            ShaperShape.PLATFORM -> tickShaperPlatform(world, player, b)
        }
    }

    private fun tickShaperDestroy(world: class_3218, player: class_3222) {
        // Every third tick, breaks a 3x3x3 cube around the block looked at, skipping air and
        // unbreakable blocks.
        if (world.method_8510() % 3L != 0L) return
        val center = getLookTargetBlock(world, player)
        var broke = 0
        for (dx in -1..1) for (dy in -1..1) for (dz in -1..1) {
            val pos = center.method_10069(dx, dy, dz)
            val state = world.method_8320(pos)
            if (state.method_26215() || state.method_26214(world, pos) < 0f) continue
            world.method_22352(pos, false)
            broke++
        }
        if (broke > 0) {
            world.method_8396(null, center, class_3417.field_15026,
                class_3419.field_15245, 0.7f, 0.75f)
            world.method_14199(class_2398.field_11204, center.method_10263() + 0.5, center.method_10264() + 0.5,
                center.method_10260() + 0.5, 8, 0.5, 0.5, 0.5, 0.02)
        }
    }

    private fun tickShaperWall(world: class_3218, player: class_3222, b: ShaperBuild) {
        val cols = b.baseColumns ?: return
        // Stops at full height; layers are SHAPER_GROW_INTERVAL ticks apart.
        if (b.growHeight >= SHAPER_WALL_HEIGHT) return
        if (world.method_8510() - b.lastGrowTick < SHAPER_GROW_INTERVAL) return
        b.lastGrowTick = world.method_8510()
        var placed = 0
        for (base in cols) {
            val pos = base.method_10086(b.growHeight)
            // Only replaceable positions are filled, so terrain in the way leaves a gap in that
            // layer.
            if (world.method_8320(pos).method_45474()) {
                world.method_8501(pos, b.blockType.method_9564())
                b.blocks.add(pos)
                placed++
                world.method_14199(class_2398.field_29644, pos.method_10263() + 0.5, pos.method_10264() + 0.5,
                    pos.method_10260() + 0.5, 3, 0.25, 0.25, 0.25, 0.0)
            }
        }
        // Height advances even when nothing was placed, so blocked layers are skipped, not
        // retried.
        b.growHeight++
        if (placed > 0) {
            val st = b.blockType.method_9564().method_26231()
            // Sound pitch rises 0.06 per layer.
            world.method_8396(null, cols.first().method_10086(b.growHeight - 1),
                st.method_10598(), class_3419.field_15245,
                st.field_11540 * 0.6f, st.field_11539 * (0.8f + (b.growHeight - 1) * 0.06f))
        }
    }

    private fun tickShaperStairs(world: class_3218, player: class_3222, b: ShaperBuild) {
        // Looking straight up gives 8 steps and level or below gives 0; pitch -45 gives round(0.5
        // * 8) = 4. The scroll offset is added and the total clamped to 0..32.
        val lookUp = (-player.method_36455() / 90f).coerceIn(0f, 1f).let {
            Math.round(it * SHAPER_STAIRS_MAX)
        }
        val steps = (lookUp + getShaperStairSteps(player.method_5667())).coerceIn(0, SHAPER_STAIRS_SCROLL_MAX)

        // Anchor, facing and yaw are fixed on the first stair tick, so turning afterwards does not
        // rotate the staircase.
        if (b.stairAnchor == null) {
            b.stairAnchor = player.method_24515()
            b.stairFacing = player.method_5735()
            b.stairYaw = player.method_36454()
        }
        val anchor = b.stairAnchor!!
        val yaw = b.stairYaw ?: player.method_36454()
        val yawRad = Math.toRadians(yaw.toDouble())
        val fx = -sin(yawRad)
        val fz = cos(yawRad)
        val sx = -fz; val sz = fx
        val halfW = 1
        // Staircase style places only the top of each step (y = k); full style fills each column
        // from 0 up to k.
        val staircase = !CommandBlockConfig.fullStairs

        val desired = mutableSetOf<class_2338>()
        // Step k sits k + 1 blocks ahead of the anchor, three blocks wide. Example: 2 steps in
        // staircase style give row 1 at the anchor's Y and row 2 one higher.
        for (k in 0 until steps) {
            val along = (k + 1).toDouble()
            val cx = anchor.method_10263() + 0.5 + fx * along
            val cz = anchor.method_10260() + 0.5 + fz * along
            var y = if (staircase) k else 0
            while (y <= k) {
                for (w in -halfW..halfW) {
                    val bx = Math.floor(cx + sx * w).toInt()
                    val bz = Math.floor(cz + sz * w).toInt()
                    desired.add(class_2338(bx, anchor.method_10264() + y, bz))
                }
                y++
            }
        }

        // Positions no longer wanted, e.g. after looking lower, are taken down, but only if they
        // still hold the build block.
        val remove = b.stairPlaced.filter { it !in desired }
        for (pos in remove) {
            if (world.method_8320(pos).method_26204() == b.blockType) {
                world.method_8501(pos, class_2246.field_10124.method_9564())
            }
            b.stairPlaced.remove(pos)
            b.blocks.remove(pos)
        }
        if (remove.isNotEmpty()) {
            val st = b.blockType.method_9564().method_26231()
            world.method_8396(null, remove.first(), st.method_10595(),
                class_3419.field_15245, st.field_11540 * 0.6f, st.field_11539 * 0.9f)
            for (pos in remove.take(6)) {
                world.method_14199(class_2388(class_2398.field_11217, b.blockType.method_9564()),
                    pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, 4, 0.25, 0.25, 0.25, 0.02)
            }
        }

        // Zero steps only removes.
        if (steps <= 0) return
        val toPlace = desired.filter { it !in b.stairPlaced }
        placeShaperBlocks(world, b, toPlace)
        // Only positions that now hold the build block are recorded, so blocked ones are retried
        // next tick.
        b.stairPlaced.addAll(toPlace.filter { world.method_8320(it).method_26204() == b.blockType })
    }

    private fun tickShaperPlatform(world: class_3218, player: class_3222, b: ShaperBuild) {
        // Rows follow the current facing and feet every tick and earlier rows are never removed,
        // so walking lays a trail five wide reaching three ahead.
        val facing = player.method_5735()
        val side = facing.method_10170()
        val base = player.method_24515().method_10074()
        val halfW = 2
        val positions = ArrayList<class_2338>()
        for (f in 1..SHAPER_PLATFORM_REACH) {
            val row = base.method_10079(facing, f)
            for (w in -halfW..halfW) positions.add(row.method_10079(side, w))
        }
        placeShaperBlocks(world, b, positions)
    }

    /**
     * Fills only replaceable positions and plays one sound and particle at the last one placed.
     */
    private fun placeShaperBlocks(world: class_3218, b: ShaperBuild, positions: List<class_2338>) {
        var placed = 0
        var lastPos: class_2338? = null
        for (pos in positions) {
            if (world.method_8320(pos).method_45474()) {
                world.method_8501(pos, b.blockType.method_9564())
                lastPos = pos
                placed++
            }
        }
        if (placed > 0 && lastPos != null) {
            val st = b.blockType.method_9564().method_26231()
            world.method_8396(null, lastPos, st.method_10598(), class_3419.field_15245,
                st.field_11540 * 0.5f, st.field_11539 * 1.1f)
            world.method_14199(class_2398.field_29644, lastPos.method_10263() + 0.5, lastPos.method_10264() + 0.5,
                lastPos.method_10260() + 0.5, 3, 0.25, 0.25, 0.25, 0.0)
        }
    }

    /**
     * Starts one block above near and moves down while the block below is replaceable, at most 6
     * steps. Example: near at Y 64 on ground whose top block is Y 63 returns Y 64.
     */
    private fun groundBaseFor(world: class_3218, near: class_2338): class_2338 {
        var pos = near.method_10086(1)
        repeat(6) {
            val below = pos.method_10074()
            if (world.method_8320(below).method_45474()) pos = below else return pos
        }
        return pos
    }

    override fun usageTick(
        staffStack: class_1799,
        world: class_1937,
        user: class_1309,
        remainingUseTicks: Int
    ) {
        // Server side only; dispatches on the ability on each tick the use is held.
        if (world.field_9236) return
        if (user !is class_3222) return
        val serverWorld = world as class_3218

        val selectedAbility = staffStack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(ABILITY_BEAM)
        ).selectedAbility

        when (selectedAbility) {
            ABILITY_BEAM -> handleBeamTick(staffStack, serverWorld, user)
            ABILITY_ELECTRIFY -> handleElectrifyTick(serverWorld, user)
            ABILITY_BLOCK_PAINT -> {
                when (getPlacementMode(user.method_5667())) {
                    PlacementMode.SINGLE_BLOCK -> {
                        // Single-block paints continuously only while the paint modifier is held.
                        if (isPaintModifierHeld(user.method_5667())) paintSingleBlock(serverWorld, user, false)
                    }
                    PlacementMode.BLOCK_TRACKER -> when (getBlockTrackerMode(user.method_5667())) {
                        BlockTrackerMode.FLOOR_MAKER -> tickFloorMaker(serverWorld, user)
                        BlockTrackerMode.DEFENSE_WALL -> tickDefenseWallProtection(serverWorld, user)
                        BlockTrackerMode.SHAPER -> tickShaper(serverWorld, user)
                    }
                    else -> {}
                }
            }
            // Nothing runs here in control mode; tickControlledProjectiles handles it.
            ABILITY_PROJECTILE -> if (!isControlModeActive(user.method_5667())) {
                if (isAdvancedControlEnabled(user.method_5667())) {
                    handleControlledEntityTick(serverWorld, user)
                } else {
                    launchProjectile(user, isHolding = true)
                }
            }
        }
    }

    /**
     * HOLD grab tick: pulls the held entity toward a point at the hold distance along the look
     * from the staff tip, turns it to face the player and tracks its swing for a later throw.
     */
    private fun handleBeamTick(staffStack: class_1799, world: class_3218, user: class_3222) {
        val playerUUID = user.method_5667()

        if (toggleBound.contains(playerUUID)) return

        val entityUUID = heldEntities[playerUUID] ?: return
        val heldEntity = findEntityByUUID(world, entityUUID)

        // A lost or dead entity ends both the grab and the use.
        if (heldEntity == null || !heldEntity.method_5805()) {
            releaseEntity(playerUUID, world)
            user.method_6075()
            return
        }

        billboardHandler.updateGrabs(world)
        chokeHeldIfKeyHeld(world, user, heldEntity)

        val prevEntityPos = lastHeldEntityPos[playerUUID]
        if (prevEntityPos != null) {
            // Swing is an even blend of the previous swing and this tick's movement. Example:
            // previous (0, 0, 1) and no movement gives (0, 0, 0.5).
            val delta = heldEntity.method_19538().method_1020(prevEntityPos)
            val prevSwing = heldEntitySwing[playerUUID] ?: delta
            heldEntitySwing[playerUUID] = prevSwing.method_1021(0.5).method_1019(delta.method_1021(0.5))
        }
        lastHeldEntityPos[playerUUID] = heldEntity.method_19538()

        val staffPos = getStaffTipPosition(user)
        val holdDistance = getBeamDistance(playerUUID)
        val lookVec = user.method_5720()
        val targetPos = staffPos.method_1019(lookVec.method_1021(holdDistance))

        moveEntityToPosition(heldEntity, targetPos)

        // Turned 180 degrees from the player's yaw so it faces them; the same yaw is written to
        // each rotation field.
        val faceYaw = user.method_36454() + 180.0f
        heldEntity.method_36456(faceYaw)
        heldEntity.field_6283 = faceYaw
        heldEntity.field_6241 = faceYaw
        heldEntity.field_5982 = faceYaw
        heldEntity.field_6220 = faceYaw
        heldEntity.field_6259 = faceYaw

        // Beam state is resent every 20 ticks.
        if (world.method_8510() % 20L == 0L) {
            broadcastBeamState(world, playerUUID, heldEntity.method_5628())
        }

        val finalPitch = 1.0f
        val finalVolume = 0.6f
        if (world.method_8510() % 4L == 0L) {
            world.method_8396(null, user.method_24515(), ModSounds.BEAM_LOOP, class_3419.field_15248, finalVolume, finalPitch)
        }
    }

    /**
     * Bound beam toggle: releases a held entity, or grabs the one in the beam and marks it bound.
     */
    fun toggleBoundBeamInternal(player: class_3222) {
        val world = player.method_37908() as? class_3218 ?: return
        val playerUUID = player.method_5667()
        if (heldEntities.containsKey(playerUUID)) {
            heldEntities[playerUUID]?.let { billboardHandler.releaseGrab(findEntityByUUID(world, it) ?: return@let) }
            // This stops the item use; the stop-using callback runs at once, before toggleBound is
            // cleared below.
            player.method_6075()
            releaseEntity(playerUUID, world)
            toggleBound.remove(playerUUID)
            lastBeamDistances.remove(playerUUID)
            lastBeamHeights.remove(playerUUID)
            lastBeamPlayerPos.remove(playerUUID)
            lastBeamMoveSpeed.remove(playerUUID)
            world.method_8396(null, player.method_24515(), ModSounds.BEAM_END, class_3419.field_15248, 1.0f, 0.8f)
            player.method_7353(class_2561.method_43470("§7[§bBeam§7] Released entity"), true)
        } else {
            // Nothing in the beam: nothing happens.
            val target = findEntityInBeam(world, player) ?: return
            heldEntities[playerUUID] = target.method_5667()
            broadcastBeamState(world, playerUUID, target.method_5628())
            billboardHandler.startGrab(player, world, target, BeamMode.BOUND)
            toggleBound.add(playerUUID)
            player.method_6019(class_1268.field_5808)
            world.method_8396(null, player.method_24515(), ModSounds.BEAM_START, class_3419.field_15248, 1.0f, 1.0f)
            player.method_7353(class_2561.method_43470("§7[§bBeam§7] Grabbed: §f" + target.method_5477().string), true)
            StaffUtil.getItemInStaff(player.method_6047())?.let { StatUtil.incrementStaffItemUseStat(player, it) }
        }
    }

    /**
     * Releases without a throw; the grab visual is released only when the entity can still be
     * found.
     */
    fun releaseBeamGrab(player: class_3222, world: class_3218) {
        val playerUUID = player.method_5667()
        heldEntities[playerUUID]?.let { billboardHandler.releaseGrab(findEntityByUUID(world, it) ?: return@let) }
        player.method_6075()
        releaseEntity(playerUUID, world)
        toggleBound.remove(playerUUID)
    }

    /**
     * Keeps surface holds going, resolves thrown entities, drops grabs whose player changed item
     * or ability, and keeps bound entities at the tip.
     */
    fun tickToggleBeamsInternal(world: class_3218) {
        tickSurfaceHold(world)
        // --- Launched entities: detect landing and deal impact damage ---
        if (thrownEntities.isNotEmpty()) {
            val thrownIter = thrownEntities.iterator()
            while (thrownIter.hasNext()) {
                val (uuid, info) = thrownIter.next()
                val (speed, thrownAt) = info
                val ent = findEntityByUUID(world, uuid)
                if (ent == null && world.method_8503().method_3738().any { findEntityByUUID(it, uuid) != null }) continue
                // Entries whose entity is gone from every world or dead are removed here through the iterator;
                // removing from the map directly while looping would throw.
                if (ent == null || !ent.method_5805()) { thrownIter.remove(); continue }
                // Landing counts only from 2 ticks after the throw, so the throw tick itself
                // cannot trigger it.
                if ((ent.method_24828() || ent.field_5976 || ent.field_5992) && world.method_8510() - thrownAt >= 2) {
                    // Speed-scaled impact damage (faster throws hurt more when they land).
                    val dmg = (speed * 2.5).coerceIn(2.0, 20.0).toFloat()
                    // Example: speed 1.2 gives 3 damage; speed 10 gives 20, the cap.
                    ent.method_5643(world.method_48963().method_48828(), dmg)
                    world.method_8396(null, ent.method_24515(), class_3417.field_14840, class_3419.field_15248, 0.7f, 0.9f)
                    thrownIter.remove()
                } else if (world.method_8510() - thrownAt > 100) {
                    thrownIter.remove()
                }
            }
        }
        // ---- Drop any grab whose player no longer holds the staff on the beam ability ----
        heldEntities.keys.toList().forEach { uuid ->
            val player = world.method_18470(uuid) as? class_3222 ?: return@forEach
            // Checks only the main hand.
            val stillBeam = StaffUtil.getItemInStaff(player.method_6047()) == class_1802.field_8866 &&
                player.method_6047().method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(ABILITY_BEAM)).selectedAbility == ABILITY_BEAM
            if (!stillBeam) {
                heldEntities[uuid]?.let { billboardHandler.releaseGrab(findEntityByUUID(world, it) ?: return@let) }
                player.method_6075()
                releaseEntity(uuid, world)
                toggleBound.remove(uuid)
            }
        }
        // --- Sustain bound grabs: keep the held entity at the tip with a small drop ---
        if (toggleBound.isEmpty()) return
        toggleBound.toList().forEach { uuid ->
            val targetUuid = heldEntities[uuid] ?: run { toggleBound.remove(uuid); return@forEach }
            val p = world.method_18470(uuid) as? class_3222 ?: return@forEach
            val ent = findEntityByUUID(world, targetUuid)
            if (ent == null || !ent.method_5805()) {
                releaseEntity(uuid, world)
                toggleBound.remove(uuid)
                p.method_6075()
            } else {
                // Grab requires the staff in either hand on the beam ability — drop + tell the player whenever that ends.
                val held = if (class_1802.field_8866 == StaffUtil.getItemInStaff(p.method_6047())) p.method_6047()
                           else if (class_1802.field_8866 == StaffUtil.getItemInStaff(p.method_6079())) p.method_6079() else null
                val ability = held?.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(ABILITY_BEAM))?.selectedAbility
                if (held != null && ability == ABILITY_BEAM) {
                    val tip = getStaffTipPosition(p)
                    // Hangs with its top BOUND_TIP_DROP below the tip: tip Y minus half its height
                    // minus 0.5.
                    val hangPos = tip.method_1023(0.0, ent.method_17682() / 2.0 + BOUND_TIP_DROP, 0.0)
                    // Uses the nearest fitting spot toward the player's eyes, so the entity is not
                    // pushed into blocks.
                    stickEntityToTip(ent, boundSafePosition(world, ent, hangPos, p))
                    chokeHeldIfKeyHeld(world, p, ent)
                    // Periodic beam sync
                    if (world.method_8510() % 20L == 0L) {
                        broadcastBeamState(world, uuid, ent.method_5628())
                    }
                    return@forEach
                }
                billboardHandler.releaseGrab(ent); p.method_6075()
                releaseEntity(uuid, world); toggleBound.remove(uuid)
                world.method_8396(null, p.method_24515(), ModSounds.BEAM_END, class_3419.field_15248, 1.0f, 0.8f)
                p.method_7353(class_2561.method_43470("§7[§bBeam§7] Released entity (staff put away)"), true)
            }
        }
        billboardHandler.updateGrabs(world)
    }

    /**
     * Electrify tick: an entity in the beam takes precedence; otherwise a non-air block hit is
     * electrified. The billboard follows whichever was hit.
     */
    private fun handleElectrifyTick(world: class_3218, user: class_3222) {
        val eyePos = user.method_5836(1.0f)
        val lookVec = user.method_5828(1.0f)
        val endPos = eyePos.method_1019(lookVec.method_1021(ELECTRIFY_REACH))
        val blockHit = world.method_17742(class_3959(eyePos, endPos, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, user))
        val staffTip = getStaffTipPositionStatic(user)
        val entityHit = findEntityInElectrifyBeam(world, user, eyePos, endPos)

        if (entityHit != null) {
            val targetPos = entityHit.method_19538().method_1031(0.0, entityHit.method_17682() / 2.0, 0.0)
            spawnElectricBeam(world, staffTip, targetPos)

            // First contact electrifies; later ticks only draw the beam.
            if (!isEntityElectrified(entityHit.method_5667())) {
                electrifyEntity(entityHit.method_5667())
                entityHit.method_5780("avm_cb_electrified")
                world.method_14199(class_2398.field_29644, targetPos.field_1352, targetPos.field_1351, targetPos.field_1350, 20, 0.3, 0.3, 0.3, 0.1)
            }

            if (world.method_8510() % 5 == 0L) {
                world.method_8396(null, entityHit.method_24515(), class_3417.field_14940, class_3419.field_15248, 0.5f, 1.5f)
            }

            val command = electrifyText("data merge entity ${entityHit.method_5477().string} {Electrified:1b}")
            val billboardPos = entityHit.method_19538().method_1031(0.0, entityHit.method_17682() + 0.5, 0.0)
            updateElectrifyBillboard(world, user.method_5667(), billboardPos, command)
            return
        }

        if (blockHit.method_17783() != class_239.class_240.field_1332) return
        val blockPos = blockHit.method_17777()
        val blockState = world.method_8320(blockPos)
        if (blockState.method_26215()) return

        val blockCenterPos = class_243.method_24953(blockPos)
        spawnElectricBeam(world, staffTip, blockCenterPos)
        val command = electrifyText("data merge block ${blockPos.method_10263()} ${blockPos.method_10264()} ${blockPos.method_10260()} {Electrified:1b}")
        updateElectrifyBillboard(world, user.method_5667(), blockCenterPos, command)

        // Electrified once; its sound plays only if that tick is a multiple of 5.
        if (!isBlockElectrified(blockPos)) {
            electrifyBlock(blockPos, world)
            if (world.method_8510() % 5 == 0L) {
                world.method_8396(null, blockPos, class_3417.field_19199, class_3419.field_15245, 0.3f, 1.5f)
            }
        }

        // Sparks at every electrified block, not only this player's, while the use is held.
        for ((electrifiedPos, _) in electrifiedBlocks) {
            world.method_14199(class_2398.field_29644, electrifiedPos.method_10263() + 0.5, electrifiedPos.method_10264() + 0.5, electrifiedPos.method_10260() + 0.5, 2, 0.3, 0.3, 0.3, 0.05)
            if (world.method_8510() % 3 == 0L) {
                world.method_14199(class_2398.field_11207, electrifiedPos.method_10263() + 0.5, electrifiedPos.method_10264() + 0.5, electrifiedPos.method_10260() + 0.5, 1, 0.2, 0.2, 0.2, 0.02)
            }
        }
    }

    /**
     * Ends the held use: releases a HOLD grab with a throw allowed, and tears down the electrify
     * billboard, trackers, defense wall tracking, shaper build and controlled entity.
     */
    override fun onStoppedUsing(
        staffStack: class_1799,
        world: class_1937,
        user: class_1309,
        remainingUseTicks: Int
    ) {
        if (world.field_9236) return
        if (user !is class_3222) return
        val serverWorld = world as class_3218

        // Toggle-bound players keep their grab until they put the staff away
        // (handled by the per-tick check).
        if (!toggleBound.contains(user.method_5667())) {
            (heldEntities[user.method_5667()])?.let { billboardHandler.releaseGrab(findEntityByUUID(serverWorld, it) ?: return@let) }
            releaseEntity(user.method_5667(), serverWorld, true)
        }
        removeElectrifyBillboard(user.method_5667())
        lastBeamDistances.remove(user.method_5667())
        lastBeamHeights.remove(user.method_5667())
        lastBeamPlayerPos.remove(user.method_5667())
        lastBeamMoveSpeed.remove(user.method_5667())

        // A floor maker's bridge stays; other trackers' blocks are removed.
        activeBlockTrackers.remove(user.method_5667())?.apply {
            if (mode != BlockTrackerMode.FLOOR_MAKER) {
                blocks.forEach { removeScaledBlock(serverWorld, it, blockScale, blockType) }
            }
            billboardSystem.removeBillboard(billboardId)
            serverWorld.method_8396(null, user.method_24515(), ModSounds.BEAM_END, class_3419.field_15248, 0.8f, 0.8f)
            user.method_7353(class_2561.method_43470("§7[§eBlock Tracker§7] §cDeactivated"), true)
        }
        // The wall is marked released and keeps its blocks; its tracker entry stays for
        // reselectDefenseWall and deactivateBlockTracker.
        defenseWallTrackers[user.method_5667()]?.let { billboardSystem.removeBillboard(it.billboardId) }
        defenseWallFootprints.remove(user.method_5667())
        defenseWallPushTarget.remove(user.method_5667())
        defenseWallReleased.add(user.method_5667())
        if (shaperBuilds.remove(user.method_5667()) != null) {
            // The stair scroll offset resets when a stair build ends.
            if (getShaperShape(user.method_5667()) == ShaperShape.STAIRS) {
                resetShaperStairSteps(user.method_5667())
            }
            serverWorld.method_8396(null, user.method_24515(), ModSounds.BEAM_END, class_3419.field_15248, 0.6f, 1.0f)
        }
        trackedProjectiles.clear()

        // A live controlled entity is launched at 1.5 along the look with gravity back on.
        controlledEntities.remove(user.method_5667())?.apply {
            serverWorld.method_14190(entityUUID)?.takeIf { it.method_5805() }?.let { entity ->
                entity.method_18799(user.method_5720().method_1021(1.5))
                entity.field_6037 = true
                entity.method_5875(false)

                serverWorld.method_8396(null, entity.method_24515(), class_3417.field_14702, class_3419.field_15248, 1.0f, 1.2f)
                user.method_7353(class_2561.method_43470("§7[§6Controlled§7] §aLaunched!"), true)
            }
            billboardSystem.removeBillboard(billboardId)
        }
    }

    fun triggerStairBuilding(playerUuid: UUID) { stairBuildingActive.add(playerUuid) }
    fun isStairBuildingActive(playerUuid: UUID) = stairBuildingActive.contains(playerUuid)
    fun clearStairBuilding(playerUuid: UUID) { stairBuildingActive.remove(playerUuid) }
    
    /**
     * Called when the staff is used on a block.
     */
    override fun useOnBlock(
        staffStack: class_1799,
        world: class_1937,
        user: class_1309,
        target: class_2338,
        side: class_2350,
        hand: class_1268
    ): class_1269 {
        // Ignore off-hand
        if (hand == class_1268.field_5810) return class_1269.field_5811
        
        // Ability from the staff component, ABILITY_BEAM when missing.
        val selectedAbility = staffStack
            .method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(ABILITY_BEAM))
            .selectedAbility
        
        // Client side: electrify and build report success, except build in block tracker or
        // single-block mode, which passes.
        if (world.field_9236) {
            // Electrify (2) and Multi Block (3) succeed client-side unless Multi Block is in a paint mode
            val placementMode = ClientPlacementState.placementMode
            val isPaintMode = selectedAbility == ABILITY_BLOCK_PAINT && (placementMode == PlacementMode.BLOCK_TRACKER || placementMode == PlacementMode.SINGLE_BLOCK)
            return if ((selectedAbility == ABILITY_ELECTRIFY || selectedAbility == ABILITY_BLOCK_PAINT) && !isPaintMode) {
                class_1269.field_5812
            } else {
                class_1269.field_5811
            }
        }
        
        // Ride / disable gating
        if (user is class_3222 &&
            abilitiesBlockedByRiding(user.method_5667())) return class_1269.field_5811
        if (isAbilityDisabled(selectedAbility)) return class_1269.field_5811
        if (user is class_3222 &&
            disabledModeForUse(user, selectedAbility) != null) return class_1269.field_5811
        
        // Only electrify and build act on a clicked block.
        return when (selectedAbility) {
            ABILITY_ELECTRIFY -> handleElectrifyBlock(world as class_3218, user, target, hand)
            ABILITY_BLOCK_PAINT -> handleMultiBlockPlacement(staffStack, world as class_3218, user, target, side)
            else -> class_1269.field_5811
        }
    }
    
    /**
     * Handles Electrify ability: electrifies the clicked block.
     */
    private fun handleElectrifyBlock(
        world: class_3218,
        user: class_1309,
        target: class_2338,
        hand: class_1268
    ): class_1269 {
        if (user !is class_3222) return class_1269.field_5811
        
        // Electrifies the clicked block and starts the held use, so usageTick keeps electrifying
        // what the player sweeps over.
        electrifyBlock(target, world)
        
        // Fun sound + particle burst
        world.method_8396(null, target, class_3417.field_19199,
            class_3419.field_15245, 1.0f, 1.5f)
        
        // 21 separate one-particle spawns at the block centre.
        for (i in 0 until 21) {
            world.method_14199(
                class_2398.field_29644,
                target.method_10263() + 0.5, target.method_10264() + 0.5, target.method_10260() + 0.5,
                1, 0.3, 0.3, 0.3, 0.1
            )
        }
        
        StatUtil.incrementStaffItemUseStat(user, class_1802.field_8866)
        // Costs 2 durability from the main-hand stack.
        chipStaffDurability(
            user,
            user.method_6047(),
            2
        )
        // Starts the held use with the hand that actually used the staff.
        user.method_6019(hand)

        // Confirmation on the action bar
        user.method_7353(
            class_2561.method_43470("§7[§eElectrify§7] Hold to paint blocks!"),
            true
        )
        return class_1269.field_5812
    }
    
    /**
     * Handles Multi Block Placement based on the current placement mode.
     */
    private fun handleMultiBlockPlacement(
        staffStack: class_1799,
        world: class_3218,
        user: class_1309,
        target: class_2338,
        side: class_2350
    ): class_1269 {
        if (user !is class_3222) return class_1269.field_5811
        
        // Single-block does nothing on a clicked block, fill sets Pos2, tracker cycles the shaper
        // shape with the modifier, and surface move toggles the selection.
        val placementMode = getPlacementMode(user.method_5667())
        
        return when (placementMode) {
            PlacementMode.SINGLE_BLOCK -> {
                // Use-on-block is a no-op for single block
                class_1269.field_5811
            }
            PlacementMode.FILL -> {
                // Click on a block sets the second fill position
                return fillSecondPos(world, user, target)
            }
            PlacementMode.ATTACK_TRACKER -> {
                user.method_7353(
                    class_2561.method_43470("§7[§aTracker§7] §eHold right-click in air to spawn!"),
                    true
                )
                class_1269.field_5811
            }
            PlacementMode.BLOCK_TRACKER -> {
                // Paint modifier + right-click cycles the shaper shape
                if (getBlockTrackerMode(user.method_5667()) == BlockTrackerMode.SHAPER && isPaintModifierHeld(user.method_5667())) {
                    val next = cycleShaperShape(user.method_5667())
                    user.method_7353(
                        class_2561.method_43470("§7[§dShaper§7] Shape: §f${next.displayName}"),
                        true
                    )
                    world.method_8396(
                        null,
                        user.method_24515(),
                        ModSounds.BEAM_START,
                        class_3419.field_15248,
                        0.5f,
                        1.4f
                    )
                    class_1269.field_5812
                } else class_1269.field_5811
            }
            PlacementMode.SURFACE_MOVE -> {
                if (hasSurfaceSelection(user.method_5667())) releaseSurface(user, world)
                else selectSurface(user, world)
                class_1269.field_5812
            }
        }
    }
    
    /**
     * Computes the state the block would take if placed by the player against [clickSide].
     * Falls back to the default state when placement yields none or fails.
     */
    private fun computePlacementState(
        world: class_3218,
        user: class_3222,
        blockItem: class_1747,
        blockPos: class_2338,
        clickSide: class_2350
    ): class_2680 {
        // Builds a placement context as if the player clicked the face the new block rests
        // against. Example: clickSide up puts the hit at the bottom centre of the new block, on
        // top of the block below. Null or any exception gives the default state.
        val block = blockItem.method_7711()
        return try {
            // Simulated hit on the face the new block is placed against
            val hitVec = class_243(
                blockPos.method_10263() + 0.5 - clickSide.method_10148() * 0.5,
                blockPos.method_10264() + 0.5 - clickSide.method_10164() * 0.5,
                blockPos.method_10260() + 0.5 - clickSide.method_10165() * 0.5
            )
            val hit = class_3965(hitVec, clickSide, blockPos, false)
            val ctx = class_1750(class_1838(user, class_1268.field_5808, hit))
            block.method_9605(ctx) ?: block.method_9564()
        } catch (e: Exception) {
            block.method_9564()
        }
    }
    
    /**
     * Paints one block along the player's 5-block look ray according to the single block mode;
     * AIR mode breaks the targeted block instead.
     */
    private fun paintSingleBlock(world: class_3218, player: class_3222, showBillboard: Boolean) {
        // NORMAL places against the face of the hit block, REPLACE overwrites the hit block and
        // AIR breaks it.
        val mode = getSingleBlockMode(player.method_5667())
        val sel: class_1747? = if (mode == SingleBlockMode.AIR) {
            null
        } else {
            getSelectedBlock(player.method_5667())
        }
        
        // Without a selection only a throttled warning is shown, at most once per 20 ticks.
        if (mode != SingleBlockMode.AIR && sel == null) {
            val now = world.method_8510()
            if (now - (lastNoBlockWarn[player.method_5667()] ?: -100L) >= 20L) {
                lastNoBlockWarn[player.method_5667()] = now
                player.method_7353(
                    class_2561.method_43470("§7[§aPlacement§7] §cNo block selected! Press V to choose."),
                    true
                )
            }
            return
        }
        
        val start = player.method_33571()
        val look = player.method_5720()
        val end = start.method_1019(look.method_1021(SINGLE_BLOCK_RANGE))
        val hit = world.method_17742(
            class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)
        )
        
        val placePos: class_2338
        val side: class_2350
        if (hit.method_17783() == class_239.class_240.field_1332) {
            placePos = if (mode == SingleBlockMode.NORMAL) {
                hit.method_17777().method_10093(hit.method_17780())
            } else {
                hit.method_17777()
            }
            side = hit.method_17780()
        } else {
            // A ray that hits nothing places only in NORMAL mode, at the ray end, treated as
            // clicked from above.
            if (mode != SingleBlockMode.NORMAL) return
            placePos = class_2338.method_49638(end)
            side = class_2350.field_11036
        }
        
        // The same position as the last paint of this hold is skipped, so a held use does not
        // repaint each tick.
        if (lastPaintPos[player.method_5667()] == placePos) return
        
        if (mode == SingleBlockMode.AIR) {
            val existing = world.method_8320(placePos)
            if (existing.method_26215()) return
            // Negative hardness means unbreakable
            if (existing.method_26214(world, placePos) < 0.0f) return
            // Recorded before breaking.
            lastPaintPos[player.method_5667()] = placePos
            world.method_22352(placePos, false)
            world.method_8396(null, placePos, ModSounds.BEAM_START, class_3419.field_15248, 0.5f, 0.9f)
            if (showBillboard) {
                showCommandBillboardAt(
                    world,
                    player,
                    placePos.method_46558(),
                    colorizeBillboard(
                        "setblock ${placePos.method_10263()} ${placePos.method_10264()} ${placePos.method_10260()} air"
                    )
                )
            }
            return
        }
        
        val target = world.method_8320(placePos)
        // NORMAL needs a replaceable target; REPLACE overwrites anything breakable.
        if (mode == SingleBlockMode.NORMAL) {
            if (!target.method_45474()) return
        } else if (target.method_26214(world, placePos) < 0.0f) {
            return
        }
        
        lastPaintPos[player.method_5667()] = placePos
        // State comes from the simulated click, so directional blocks face as if placed by hand.
        val state = computePlacementState(world, player, sel!!, placePos, side)
        world.method_8501(placePos, state)
        val sg = state.method_26231()
        world.method_8396(null, placePos, sg.method_10598(), class_3419.field_15245, sg.field_11540, sg.field_11539)
        world.method_8396(null, placePos, ModSounds.BEAM_START, class_3419.field_15248, 0.5f, 1.2f)
        
        if (showBillboard) {
            val id = class_7923.field_41175.method_10221(sel.method_7711()).method_12832()
            showCommandBillboardAt(
                world,
                player,
                placePos.method_46558(),
                colorizeBillboard(
                    "setblock ${placePos.method_10263()} ${placePos.method_10264()} ${placePos.method_10260()} $id"
                )
            )
        }
    }
    
    /**
     * Handles Single Block placement at [placeAt], or 5 blocks along the player's look direction
     * when no position is given.
     */
    private fun handleSingleBlockPlacement(
        world: class_3218,
        user: class_3222,
        placeAt: class_2338? = null,
        clickSide: class_2350? = null
    ): class_1269 {
        // Places at placeAt, or at the block containing the point 5 blocks ahead of the eyes; the
        // spot must be replaceable.
        val selectedBlock = getSelectedBlock(user.method_5667())
        
        if (selectedBlock == null) {
            user.method_7353(
                class_2561.method_43470("§7[§aPlacement§7] §cNo block selected! Press V to choose."),
                true
            )
            return class_1269.field_5814
        }
        
        // Use explicit position or fall back to a point 5 blocks ahead
        val blockPos = placeAt ?: run {
            val startPos = user.method_33571()
            val lookDir = user.method_5720()
            val endPos = startPos.method_1019(lookDir.method_1021(SINGLE_BLOCK_RANGE))
            class_2338.method_49638(endPos)
        }
        
        val currentState = world.method_8320(blockPos)
        if (!currentState.method_45474()) {
            user.method_7353(
                class_2561.method_43470("§7[§aPlacement§7] §cPosition blocked!"),
                true
            )
            return class_1269.field_5814
        }
        
        val side: class_2350 = clickSide ?: class_2350.field_11036
        val blockToPlace = computePlacementState(world, user, selectedBlock, blockPos, side)
        world.method_8501(blockPos, blockToPlace)
        
        val blockSoundGroup = blockToPlace.method_26231()
        world.method_8396(null, blockPos, blockSoundGroup.method_10598(),
            class_3419.field_15245, blockSoundGroup.field_11540, blockSoundGroup.field_11539)
        
        world.method_8396(null, user.method_24515(), ModSounds.BEAM_START,
            class_3419.field_15248, 0.5f, 1.2f)
        
        world.method_14199(class_2398.field_29644,
            blockPos.method_10263() + 0.5, blockPos.method_10264() + 0.5, blockPos.method_10260() + 0.5,
            10, 0.3, 0.3, 0.3, 0.0)
        
        val staffTip = getStaffTipPosition(user)
        val targetPos = blockPos.method_46558()
        spawnBeamParticles(world, staffTip, targetPos)
        
        val blockName = selectedBlock.method_7711().method_9539()
            .removePrefix("block.minecraft.").removePrefix("block.")
        val commandText = "§bsetblock §6${blockPos.method_10263()} ${blockPos.method_10264()} ${blockPos.method_10260()} §e$blockName"
        val billboardPos = blockPos.method_46558().method_1031(0.0, 1.0, 0.0)
        val billboardId = billboardSystem.createBillboard(world, billboardPos, commandText)
        // Records the billboard with the tick at which its display time ends.
        singleBlockBillboards[billboardId] = world.method_8510() + CommandBlockConfig.billboardDurationTicks()
        
        user.method_7353(
            class_2561.method_43470("§7[§aPlacement§7] §bPlaced ${selectedBlock.method_7848().string}!"),
            true
        )
        
        return class_1269.field_5812
    }

    // ===== Entity right-click =====

    override fun useOnEntity(
        staffStack: class_1799,
        world: class_1937,
        user: class_1309,
        target: class_1309,
        hand: class_1268
    ): class_1269 {
        // Server side, main hand and player users only.
        if (hand == class_1268.field_5810) return class_1269.field_5811
        if (world.field_9236) return class_1269.field_5811
        if (user !is class_3222) return class_1269.field_5811

        if (abilitiesBlockedByRiding(user.method_5667())) return class_1269.field_5811
        val abilityComp = staffStack.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(ABILITY_BEAM))
        val selectedAbility = abilityComp.selectedAbility
        if (isAbilityDisabled(selectedAbility)) return class_1269.field_5811

        // Electrify
        if (selectedAbility == ABILITY_ELECTRIFY) {
            val serverWorld = world as class_3218
            // Right-clicking an electrified entity clears it; otherwise it is electrified.
            if (isEntityElectrified(target.method_5667())) {
                removeElectrifiedEntity(target.method_5667(), serverWorld)
                serverWorld.method_14199(
                    class_2398.field_11251,
                    target.method_19538().field_1352,
                    target.method_19538().field_1351 + target.method_17682() / 2.0,
                    target.method_19538().field_1350,
                    15, 0.3, 0.3, 0.3, 0.05
                )
                serverWorld.method_8396(
                    null,
                    target.method_24515(),
                    class_3417.field_15102,
                    class_3419.field_15248,
                    0.5f,
                    1.2f
                )
                user.method_7353(class_2561.method_43470("§7[§eElectrify§7] Entity un-electrified"), true)
            } else {
                electrifyEntity(target.method_5667())
                target.method_5780("avm_cb_electrified")
                if (target !is class_1657) {
                    target.method_5875(true)
                    if (target is class_1308) target.method_5977(true)
                }

                val targetPos = target.method_19538()
                    .method_1031(0.0, target.method_17682() / 2.0, 0.0)
                val shootPos = getStaffTipPositionStatic(user)
                spawnElectricBeam(serverWorld, shootPos, targetPos)

                serverWorld.method_14199(
                    class_2398.field_29644,
                    targetPos.field_1352,
                    targetPos.field_1351,
                    targetPos.field_1350,
                    20, 0.3, 0.3, 0.3, 0.1
                )
                serverWorld.method_8396(
                    null,
                    target.method_24515(),
                    class_3417.field_14940,
                    class_3419.field_15248,
                    0.5f,
                    1.5f
                )

                // Example: 2.5 seconds gives 50 ticks; anything under 1 second is raised to 20
                // ticks.
                val durationTicks = (CommandBlockConfig.billboardSeconds * 20).toLong().coerceAtLeast(20L)
                billboardSystem.createTimedBillboard(
                    serverWorld,
                    target,
                    electrifyText("data merge entity ${target.method_5477().string} {Electrified:1b}"),
                    durationTicks
                )
                user.method_7353(class_2561.method_43470("§7[§eElectrify§7] Entity electrified"), true)
            }
            return class_1269.field_5812
        }

        // Select target player
        if (selectedAbility == 6) {
            // The commands ability (6) only records the clicked entity as the selected target.
            SelectTargetPlayerC2SPacket.setSelectedTarget(user.method_5667(), target.method_5667())
            user.method_7353(
                class_2561.method_43470("§7[§6Commands§7] §bSelected: §f" + target.method_5477().string),
                true
            )
            return class_1269.field_5812
        }

        return class_1269.field_5811
    }

    /**
     * Beam and timed billboard for an electrify started elsewhere.
     */
    fun applyEntityElectrifyVisuals(player: class_3222, target: class_1309) {
        val world = player.method_51469()
        val targetPos = target.method_19538()
            .method_1031(0.0, target.method_17682() / 2.0, 0.0)
        val shootPos = getStaffTipPositionStatic(player)
        spawnElectricBeam(world, shootPos, targetPos)

        val durationTicks = (CommandBlockConfig.billboardSeconds * 20).toLong().coerceAtLeast(20L)
        billboardSystem.createTimedBillboard(
            world,
            target,
            electrifyText("data merge entity ${target.method_5477().string} {Electrified:1b}"),
            durationTicks
        )
    }

    // ===== Attack handler =====

    override fun attackEntity(
        staffStack: class_1799,
        world: class_1937,
        attacker: class_1309,
        target: class_1297,
        hand: class_1268
    ): EventResult {
        // Attacks are never intercepted.
        return EventResult.pass()
    }

    // ===== Beam grab =====

    private fun findEntityInBeam(world: class_3218, user: class_3222): class_1309? {
        // Picks the entity nearest along the look ray, clipped at the first block hit; an entity
        // counts when its centre lies within 2 blocks of the ray.
        val startPos = user.method_5836(1.0f)
        val lookVec = user.method_5720()
        val endPos = startPos.method_1019(lookVec.method_1021(beamRange))
        val blockHit = world.method_17742(
            class_3959(startPos, endPos, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, user)
        )
        val actualEnd = blockHit.method_17784()
        val beamDir = actualEnd.method_1020(startPos).method_1029()
        val beamLen = startPos.method_1022(actualEnd)
        // Box around the clipped ray grown by 1.5.
        val searchBox = class_238(startPos, actualEnd).method_1014(1.5)

        var best: class_1309? = null
        var bestDist = Double.MAX_VALUE
        for (e in world.method_8390(class_1309::class.java, searchBox) { it !== user }) {
            val center = e.method_19538().method_1031(0.0, e.method_17682() / 2.0, 0.0)
            val proj = center.method_1020(startPos).method_1026(beamDir)
            if (proj in 0.0..beamLen) {
                val closest = startPos.method_1019(beamDir.method_1021(proj))
                if (center.method_1022(closest) < 2.0 && proj < bestDist) {
                    bestDist = proj; best = e
                }
            }
        }
        return best
    }

    private fun findEntityByUUID(world: class_3218, uuid: UUID): class_1309? =
        world.method_14190(uuid) as? class_1309

    /**
     * Pin an entity to the staff tip with no velocity.
     */
    private fun stickEntityToTip(entity: class_1309, targetPos: class_243) {
        // Fall distance and velocity are cleared each tick, so the pinned entity builds up no fall
        // damage.
        entity.field_6017 = 0f
        entity.method_18799(class_243.field_1353)
        entity.field_6037 = true
        entity.method_5859(targetPos.field_1352, targetPos.field_1351, targetPos.field_1350)
    }

    /**
     * Returns [desired] if the entity fits there; otherwise steps from [desired] toward the player's
     * eyes until a fitting spot is found, falling back to the entity's current position.
     */
    private fun boundSafePosition(world: class_3218, entity: class_1309, desired: class_243, player: class_3222): class_243 {
        // A spot fits when the entity's box moved there collides with nothing.
        fun fits(p: class_243): Boolean =
            world.method_8587(entity, entity.method_5829().method_997(p.method_1020(entity.method_19538())))

        if (fits(desired)) return desired
        val toPlayer = player.method_33571().method_1020(desired)
        val dist = toPlayer.method_1033()
        if (dist < 0.0001) return entity.method_19538()
        val dir = toPlayer.method_1021(1.0 / dist)
        // Tries points every 0.2 blocks from desired toward the eyes. Example: with the eyes 1
        // block away about five points are tried before the entity is left where it is.
        var d = 0.2
        while (d <= dist) {
            val p = desired.method_1019(dir.method_1021(d))
            if (fits(p)) return p
            d += 0.2
        }
        return entity.method_19538()
    }

    /**
     * While the player is choking the held entity, deal 1 damage every 10 ticks
     * and spawn particles near its head.
     */
    private fun chokeHeldIfKeyHeld(world: class_3218, player: class_3222, held: class_1309) {
        // One damage every 10 ticks, with particles near the head at 72% of its height.
        if (!isChokingHeld(player.method_5667())) return
        if (world.method_8510() % 10L != 0L) return
        held.field_6008 = 0
        held.method_5643(world.method_48963().method_48831(), 1f)
        val cx = held.method_23317()
        val cy = held.method_23318() + held.method_17682() * 0.72
        val cz = held.method_23321()
        world.method_14199(class_2398.field_11251, cx, cy, cz, 6, 0.14, 0.12, 0.14, 0.01)
        world.method_14199(class_2398.field_11231, cx, cy + 0.2, cz, 1, 0.1, 0.1, 0.1, 0.0)
    }

    private fun moveEntityToPosition(entity: class_1309, targetPos: class_243) {
        // Velocity is 30% of the remaining distance per tick: 4 blocks away gives 1.2 per tick,
        // slowing as it closes; within 0.5 it stops. A small upward nudge each tick offsets
        // gravity.
        val currentPos = entity.method_19538()
        val distance = currentPos.method_1022(targetPos)
        if (distance > 0.5) {
            val direction = targetPos.method_1020(currentPos).method_1029()
            val moveStrength = 0.3
            entity.method_18799(direction.method_1021(distance * moveStrength))
            entity.field_6037 = true
        } else {
            entity.method_18799(class_243.field_1353)
            entity.field_6037 = true
        }
        entity.field_6017 = 0f
        // Counteract gravity
        entity.method_5762(0.0, 0.04, 0.0)
    }

    /**
     * Target id -1 tells clients the beam ended; colour -1 means no custom colour.
     */
    private fun broadcastBeamState(world: class_3218, playerUUID: UUID, targetId: Int) {
        val colorId = beamColors[playerUUID] ?: -1
        BeamStateS2CPacket(playerUUID, targetId, colorId).broadcast(world.method_8503())
    }

    // ===== Launch held entity =====

    /** Launches the entity held by the player's beam along their look direction. */
    fun launchHeldEntityInternal(player: class_3222) {
        // Not for bound grabs. Clears the grab, sets a 12-tick grab cooldown, stops the use, then
        // sets the launch velocity and records the entity for impact damage at a speed of at least
        // 1.2.
        val world = player.method_51469()
        val playerUUID = player.method_5667()
        if (playerUUID in toggleBound) return
        val targetUUID = heldEntities[playerUUID] ?: return
        val entity = findEntityByUUID(world, targetUUID) ?: return

        val strength = CommandBlockConfig.beamLaunchPower

        // Clean up grab state before launching
        heldEntities.remove(playerUUID)
        heldEntitySwing.remove(playerUUID)
        lastHeldEntityPos.remove(playerUUID)
        // Short cooldown before the next grab
        beamGrabCooldown[playerUUID] = world.method_8510() + 12
        billboardHandler.releaseGrab(entity)
        broadcastBeamState(world, playerUUID, -1)
        // Stops the player's use of the staff.
        player.method_6075()

        // Launch
        entity.method_18799(player.method_5720().method_1021(strength))
        entity.field_6037 = true
        entity.field_6017 = 0f
        // Track the launched entity
        thrownEntities[targetUUID] = strength.coerceAtLeast(1.2) to world.method_8510()

        world.method_8396(null, player.method_24515(), ModSounds.BEAM_END, class_3419.field_15248, 1.0f, 1.3f)
    }

    /**
     * Ends a grab. With a throw, the last smoothed swing becomes the velocity, minus any part
     * along the look direction when that part is positive, capped at length 8; otherwise the
     * entity is stopped.
     */
    private fun releaseEntity(playerUUID: UUID, world: class_3218, throwIt: Boolean = false) {
        val heldUUID = heldEntities.remove(playerUUID) ?: return
        broadcastBeamState(world, playerUUID, -1)
        val swing = heldEntitySwing.remove(playerUUID)
        lastHeldEntityPos.remove(playerUUID)
        val dur = world.method_8510() - (beamGrabStartTick.remove(playerUUID) ?: 0L)
        // A throw needs the caller's request, at least MIN_THROW_HOLD_TICKS (4) of holding, and
        // the config flag; otherwise the entity is dropped with zero velocity.
        val canThrow = throwIt && dur >= MIN_THROW_HOLD_TICKS && CommandBlockConfig.beamHoldReleaseThrow
        val entity = findEntityByUUID(world, heldUUID) ?: return
        billboardHandler.releaseGrab(entity)
        if (canThrow) {
            val maxT = 8.0
            var v = swing ?: class_243.field_1353
            world.method_18470(playerUUID)?.let { p ->
                val look = p.method_5720()
                val along = v.method_1026(look)
                // Example: swing (0, 0, 2) with look (0, 0, 1) has along 2 and leaves (0, 0, 0),
                // so motion straight along the look is dropped; a sideways swing (1, 0, 0) is
                // kept.
                if (along > 0) v = v.method_1020(look.method_1021(along))
            }
            val s = v.method_1033()
            if (s > maxT) v = v.method_1021(maxT / s)
            entity.method_18799(v)
            entity.field_6017 = 0f
            // Only throws faster than 0.1 are tracked for landing damage.
            if (s > 0.1) thrownEntities[heldUUID] = s.coerceAtLeast(1.2) to world.method_8510()
        } else {
            entity.method_18799(class_243.field_1353)
        }
        entity.field_6037 = true
    }

    // ===== Helper Methods =====

    private fun placeScaledBlock(world: class_3218, pos: class_2338, scale: Double, blockType: class_2248) {
        // Scale above 1 fills a cube of radius (scale / 2).toInt(): 2.0 gives radius 1, a 3x3x3
        // cube, while 1.5 gives radius 0, one block. Only replaceable positions are filled.
        if (scale > 1.0) {
            val radius = (scale / 2.0).toInt()
            for (x in -radius..radius) {
                for (y in -radius..radius) {
                    for (z in -radius..radius) {
                        val blockPos = pos.method_10069(x, y, z)
                        if (world.method_8320(blockPos).method_45474()) world.method_8501(blockPos, blockType.method_9564())
                    }
                }
            }
        } else {
            if (world.method_8320(pos).method_45474()) world.method_8501(pos, blockType.method_9564())
        }
    }

    /**
     * Mirror of placeScaledBlock; removes only blocks still of the given type, so blocks replaced
     * since are kept.
     */
    private fun removeScaledBlock(world: class_3218, pos: class_2338, scale: Double, blockType: class_2248) {
        if (scale > 1.0) {
            val radius = (scale / 2.0).toInt()
            for (x in -radius..radius) {
                for (y in -radius..radius) {
                    for (z in -radius..radius) {
                        val blockPos = pos.method_10069(x, y, z)
                        if (world.method_8320(blockPos).method_26204() == blockType) world.method_8650(blockPos, false)
                    }
                }
            }
        } else {
            if (world.method_8320(pos).method_26204() == blockType) world.method_8650(pos, false)
        }
    }

    private fun spawnBeamParticles(world: class_3218, start: class_243, end: class_243) {
        val distance = start.method_1022(end)
        // Five particles per block, at least five steps, both ends included: 3 blocks gives 15
        // steps and 16 particles.
        val steps = (distance * 5).toInt().coerceAtLeast(5)
        val direction = end.method_1020(start).method_1029()
        for (i in 0..steps) {
            val progress = i.toDouble() / steps
            val particlePos = start.method_1019(direction.method_1021(distance * progress))
            world.method_14199(ModParticles.BEAM_DOT, particlePos.field_1352, particlePos.field_1351, particlePos.field_1350, 1, 0.0, 0.0, 0.0, 0.0)
        }
    }

    /**
     * Tracker state: blocks in chain order, block type and name, scale, chain limit, billboard id
     * (replaced when the billboard is recreated) and mode.
     */
    data class BlockTrackerData(
        val blocks: MutableList<class_2338>,
        val blockType: class_2248,
        val blockName: String,
        val blockScale: Double,
        val maxLength: Int,
        var billboardId: UUID,
        var mode: BlockTrackerMode,
        var floorHeight: Int = 0
    )


    /**
     * Keeps the controlled entity 3 blocks ahead of the eyes with zero velocity, draws a beam to
     * it and recreates its summon billboard every 5 ticks; a gone or dead entity ends control and
     * drops the billboard.
     */
    private fun handleControlledEntityTick(world: class_3218, user: class_3222) {
        val data = controlledEntities[user.method_5667()] ?: return
        val entity = world.method_14190(data.entityUUID)
        if (entity != null && entity.method_5805()) {
            val lookVec = user.method_5720()
            val targetPos = user.method_33571().method_1019(lookVec.method_1021(3.0))
            entity.method_33574(targetPos)
            entity.method_18799(class_243.field_1353)
            entity.field_6037 = true
            val staffTip = getStaffTipPositionStatic(user)
            spawnBeamParticles(world, staffTip, entity.method_19538())
            val matched = matchedType(entity)
            // Refresh the /summon label above the entity every 5 ticks
            if (world.method_8510() % 5L == 0L) {
                billboardSystem.removeBillboard(data.billboardId)
                val summonName = class_7923.field_41177.method_10221(entity.method_5864()).method_12832()
                val noGravityNbt = "\u00a77{\u00a7eNoGravity\u00a77:\u00a7a1b\u00a77,\u00a7eTags\u00a77:[\u00a7acontrolled\u00a77]}"
                val fuseNbt = "\u00a77{\u00a7eFuse\u00a77:\u00a7a100\u00a77,\u00a7eTags\u00a77:[\u00a7acontrolled\u00a77]}"
                val nbt = if (entity is class_1541) fuseNbt else noGravityNbt
                val commandText = "\u00a7bsummon \u00a7e" + summonName + " \u00a76^^^2 " + nbt
                data.billboardId = billboardSystem.createBillboard(
                    world, entity.method_19538().method_1031(0.0, 1.0, 0.0), commandText
                )
            }
            // Particle by matched projectile type
            val particleType = when (matched?.ordinal) {
                null -> class_2398.field_11215
                0 -> class_2398.field_11205
                1 -> class_2398.field_11240
                2 -> class_2398.field_11251
                else -> class_2398.field_11246
            }
            world.method_14199(
                particleType, entity.method_23317(), entity.method_23318(), entity.method_23321(),
                3, 0.1, 0.1, 0.1, 0.02
            )
            return
        }
        billboardSystem.removeBillboard(data.billboardId)
        controlledEntities.remove(user.method_5667())
    }

    // Particle line from start to end, with a jittered spark every fourth step.
    private fun spawnElectricBeam(world: class_3218, start: class_243, end: class_243) {
        val distance = start.method_1022(end)
        val direction = end.method_1020(start).method_1029()
        // Five particles per block; at distance 0 the loop is skipped and only the end burst
        // shows.
        val particleCount = (distance * 5).toInt()
        for (i in 0 until particleCount) {
            val progress = i.toDouble() / particleCount
            val particlePos = start.method_1019(direction.method_1021(distance * progress))
            world.method_14199(
                class_2398.field_29644, particlePos.field_1352, particlePos.field_1351, particlePos.field_1350,
                1, 0.02, 0.02, 0.02, 0.0
            )
            if (i % 4 == 0) {
                val randomOffset = class_243(
                    (Math.random() - 0.5) * 0.15,
                    (Math.random() - 0.5) * 0.15,
                    (Math.random() - 0.5) * 0.15
                )
                world.method_14199(
                    class_2398.field_29644,
                    particlePos.field_1352 + randomOffset.field_1352,
                    particlePos.field_1351 + randomOffset.field_1351,
                    particlePos.field_1350 + randomOffset.field_1350,
                    1, 0.0, 0.0, 0.0, 0.0
                )
            }
        }
        world.method_14199(
            class_2398.field_29644, end.field_1352, end.field_1351, end.field_1350,
            5, 0.15, 0.15, 0.15, 0.08
        )
    }

    /**
     * Moving off the staff's slot tears down an active tracker or defense wall.
     */
    override fun tick(staffStack: class_1799, world: class_1937, holder: class_1297, slot: Int, selected: Boolean) {
        if (world.field_9236) return
        if (holder !is class_3222) return
        if (!selected && (activeBlockTrackers.containsKey(holder.method_5667())
                    || defenseWallTrackers.containsKey(holder.method_5667()))
        ) {
            deactivateBlockTracker(holder, world as class_3218)
        }
    }

    private fun deactivateBlockTracker(player: class_3222, world: class_3218) {
        // A released wall keeps its blocks; only its tracking state is dropped.
        if (defenseWallReleased.contains(player.method_5667())) {
            defenseWallTrackers.remove(player.method_5667())?.let { billboardSystem.removeBillboard(it.billboardId) }
            defenseWallFootprints.remove(player.method_5667())
            defenseWallPush.remove(player.method_5667())
            defenseWallPushTarget.remove(player.method_5667())
            defenseWallReleased.remove(player.method_5667())
            lastWallCentre.remove(player.method_5667())
            return
        }
        // A held wall's blocks are removed with it, and so are the attack or floor tracker's
        // blocks.
        val wall = defenseWallTrackers.remove(player.method_5667())
        defenseWallFootprints.remove(player.method_5667())
        defenseWallPush.remove(player.method_5667())
        defenseWallPushTarget.remove(player.method_5667())
        defenseWallReleased.remove(player.method_5667())
        if (wall != null) {
            wall.blocks.forEach { pos -> removeScaledBlock(world, pos, wall.blockScale, wall.blockType) }
            billboardSystem.removeBillboard(wall.billboardId)
        }
        val tracker = activeBlockTrackers.remove(player.method_5667())
        if (tracker != null) {
            tracker.blocks.forEach { pos -> removeScaledBlock(world, pos, tracker.blockScale, tracker.blockType) }
            billboardSystem.removeBillboard(tracker.billboardId)
            world.method_8396(null, player.method_24515(), ModSounds.BEAM_END, class_3419.field_15248, 0.8f, 0.8f)
            player.method_7353(class_2561.method_43470("\u00a77[\u00a7eBlock Tracker\u00a77] \u00a7cDeactivated"), true)
        }
        trackedProjectiles.clear()
    }

	// ==================== HELPER METHODS ====================
	
	/**
	 * Update and display the controlled entity billboard:
	 * stores the new summon command and refreshes the floating text.
	 */
	private fun updateControlledEntityDisplay(world: class_3218, data: ControlledEntityData, newDisplayText: String) {
		// Does nothing once the entity is gone; the billboard keeps its last text.
		val entity = world.method_14190(data.entityUUID)
		if (entity != null && entity.method_5805()) {
			// Get entity ID from registry
			val entityId = class_7923.field_41177.method_10221(entity.method_5864())?.method_12832() ?: entity.method_5864().toString().substringAfterLast(":")
			
			// Summon command with the display text as custom name
			val fullCommand = "§bsummon §e$entityId §6^^^2 §8{NoGravity:1b,Tags:[controlled],CustomName:'\"$newDisplayText\"'}"
			
			// Update the billboard's stored command
			billboardSystem.updateBillboard(
				data.billboardId,
				newCommand = fullCommand
			)
			
			// Refresh display text
			billboardSystem.refreshDisplayText(data.billboardId)
		}
	}

    /**
     * Offsets along a forward, left and up frame.
     */
    data class RelativePosition(
        val forward: Double,
        val left: Double,
        val up: Double,
    )
}
