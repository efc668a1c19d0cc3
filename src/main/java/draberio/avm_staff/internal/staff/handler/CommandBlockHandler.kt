package draberio.avm_staff.internal.staff.handler

import java.util.ArrayDeque
import java.util.UUID
import net.minecraft.class_1271
import net.minecraft.class_1309
import net.minecraft.class_1320
import net.minecraft.class_1747
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_5134
import net.minecraft.class_6880
import net.minecraft.class_9285
import opekope2.avm_staff.api.staff.StaffAttributeModifiersComponentBuilder
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.util.BlockTrackerMode
import draberio.avm_staff.util.ShaperShape

/**
 * Nearly all per-player state lives in companion maps keyed by player UUID, so it is shared by
 * every handler instance and persists until removed explicitly.
 */
class CommandBlockHandler : StaffHandler() {
    
    companion object {
        var instance: CommandBlockHandler? = null
        
        private val beamModes = mutableMapOf<UUID, BeamMode>()
        private val selectedProjectileTypes = mutableMapOf<UUID, ProjectileType>()
        
        
        private val controlModeActive = mutableSetOf<UUID>()
        private val controlSelectionIndex = mutableMapOf<UUID, Int>()
        private val lastControlPoolMask = mutableMapOf<UUID, Int>()
        private val loadedControlled = mutableMapOf<UUID, UUID>()
        
        private val controlBillboards = mutableMapOf<UUID, UUID>()
        private val controlCmdText = mutableMapOf<UUID, String>()
        
        private const val CONTROL_POOL_RADIUS = 26.0
        
        private val controlTargets = mutableMapOf<UUID, ControlTarget>()

      
        private val singleBlockBillboards = mutableMapOf<UUID, Long>()
        
        private val activeShields = mutableSetOf<UUID>()
        
        private val shieldBrokenUntil = mutableMapOf<UUID, Long>()
        /**
         * Ten seconds during which a broken shield cannot be reactivated; compared against
         * millisecond timestamps stored per player.
         */
        private const val SHIELD_BREAK_COOLDOWN_MS = 10000L
        
        private val selectedBlocks = mutableMapOf<UUID, class_1747>()
        
        private val favoriteBlocks = mutableMapOf<UUID, MutableSet<class_1747>>()
        
        private val lastBeamDistances = mutableMapOf<UUID, Float>()
        private val lastBeamHeights = mutableMapOf<UUID, Float>()
        private val lastBeamPlayerPos = mutableMapOf<UUID, class_243>()
        private val lastBeamMoveSpeed = mutableMapOf<UUID, Float>()
        
        private val controlledEntities = mutableMapOf<UUID, ControlledEntityData>()
        
        private val billboardHandler = draberio.avm_staff.internal.event_handler.ImmersiveBeamGrabHandler()
        private val billboardSystem = draberio.avm_staff.internal.event_handler.GenericBillboardSystem()

 
        private val electrifyBillboards = mutableMapOf<UUID, UUID>()
 
        private val shieldBillboards = mutableMapOf<UUID, UUID>()
       
        private val BILLBOARD_LITERALS = setOf(
            "tp", "fill", "give", "clear", "kill", "effect", "attribute", "damage",
            "summon", "place", "template", "data", "merge", "modify", "entity", "block",
            "set", "base", "add", "value", "levels", "points"
        )
        /**
         * Colour prefixes cycled through when highlighting command words from the literal set
         * above on billboards.
         */
        private val BILLBOARD_STYLES = arrayOf("§b", "§e", "§a", "§d", "§6")

        private val knownStaffTips = mutableMapOf<UUID, KnownTip>()

        private val staffLights = mutableMapOf<UUID, StaffLight>()

       
        private val placementModes = mutableMapOf<UUID, PlacementMode>()

      
        private val pushPullDepth = mutableMapOf<UUID, Int>()
        
     
        private const val SINGLE_BLOCK_RANGE = 5.0
        
        private val activeBlockTrackers = mutableMapOf<UUID, BlockTrackerData>()
      
        private val defenseWallTrackers = mutableMapOf<UUID, BlockTrackerData>()

        private val lastWallCentre = mutableMapOf<UUID, class_2338>()

        private val defenseWallFootprints = mutableMapOf<UUID, List<class_2338>>()

        private val defenseWallFeetAnchor = mutableMapOf<UUID, Int>()

        private val defenseWallPush = mutableMapOf<UUID, Double>()

      
        private val defenseWallPushTarget = mutableMapOf<UUID, Double>()

        
        private const val DEFENSE_WALL_PUSH_SPEED = 0.6

        private val defenseWallReleased = mutableSetOf<UUID>()
        
     
        private val ridingStaff = mutableSetOf<UUID>()
      
        private val ridingStaffMode = mutableMapOf<UUID, Int>()
      
        private val rideFallGraceUntil = mutableMapOf<UUID, Long>()

        /**
         * After a ride ends, fall damage is suppressed for three seconds, measured in milliseconds
         * like the other cooldowns.
         */
        private const val RIDE_FALL_GRACE_MS = 3_000L
    
        private val paintModifierHeld = mutableSetOf<UUID>()
    
        private val chokingHeld = mutableSetOf<UUID>()
      
        private val beamColors = mutableMapOf<UUID, Int>()
       
        /**
         * Each player's undo history holds a label and a closure that reverts one action; the
         * newest entry sits at the head of the deque.
         */
        private val undoStacks =
            mutableMapOf<UUID, ArrayDeque<Pair<String, () -> Unit>>>()
        
        /**
         * Timestamps of recent undos, paired with the burst size and cooldown below to limit how
         * many undos fire in quick succession.
         */
        private val undoTimes = mutableMapOf<UUID, ArrayDeque<Long>>()
        /**
         * Up to three undos are allowed before the five second cooldown applies.
         */
        private const val UNDO_BURST = 3
        private const val UNDO_COOLDOWN_MS = 5_000L
       
        private const val DEFENSE_WALL_WIDTH = 3
        private const val DEFENSE_WALL_HEIGHT = 3
        private const val DEFENSE_WALL_DISTANCE = 2.0
        
        private val blockTrackerModes = mutableMapOf<UUID, BlockTrackerMode>()
        
        private const val SHAPER_WALL_WIDTH = 5

        private const val SHAPER_WALL_HEIGHT = 5

        /**
         * Shaper builds grow by one step every four ticks rather than appearing all at once.
         */
        private const val SHAPER_GROW_INTERVAL = 4L

        private const val ELECTRIFY_REACH = 6.0

        private const val SHAPER_STAIRS_WIDTH = 3

        private const val SHAPER_STAIRS_MAX = 8

        private const val SHAPER_PLATFORM_WIDTH = 5

        private const val SHAPER_PLATFORM_REACH = 3
        
        private val shaperShapes = mutableMapOf<UUID, ShaperShape>()

        /**
         * Stair length can be scrolled up to 32 steps; the default of 0 leaves the count unset.
         */
        private const val SHAPER_STAIRS_SCROLL_MAX = 32
        
        private const val SHAPER_STAIRS_DEFAULT = 0
       
        private val shaperStairSteps = mutableMapOf<UUID, Int>()
        
        private val shaperBuilds = mutableMapOf<UUID, ShaperBuild>()

        private val surfaceSubmodes = mutableMapOf<UUID, SurfaceSubmode>()

        private val surfaceSelections = mutableMapOf<UUID, SurfaceSelection>()

        /**
         * Caps surface selections at 4000 blocks so a single flood across a large face stays
         * bounded.
         */
        private const val SURFACE_MAX_BLOCKS = 4000

        private const val SURFACE_BEHIND_MAX_DEPTH = 4

        /**
         * Depth taken behind a surface is limited both absolutely, at 4 blocks, and relative to
         * the selection size by this ratio.
         */
        private const val SURFACE_BEHIND_MAX_RATIO = 3

        private const val SURFACE_MAX_DEPTH = 32

        private val BEAM_REACH_ID: class_2960 =
            class_2960.method_60655("avm_staff", "commandblock_beam_reach")

        /**
         * Added to both reach attributes while the beam is active, under a fixed identifier so the
         * same modifier can be found and removed later.
         */
        private const val BEAM_REACH_BONUS = 50.0

        private val REACH_ATTRIBUTES: List<class_6880<class_1320>> = listOf(
            class_5134.field_47759,
            class_5134.field_47758
        )
    
        private val fillPos1 = mutableMapOf<UUID, class_2338>()
     
        private val fillPreviewBillboards = mutableMapOf<UUID, UUID>()
       
        /**
         * Largest fill region accepted, equal to 32 × 32 × 32 blocks.
         */
        private const val MAX_FILL_VOLUME = 32_768
   
        private val singleBlockModes = mutableMapOf<UUID, SingleBlockMode>()
      
        private val fillRemoveMode = mutableSetOf<UUID>()

        private val advancedControlEnabled = mutableMapOf<UUID, Boolean>()

        private val projectileTypes = mutableMapOf<UUID, Int>()

        private val lastProjectileLaunch = mutableMapOf<UUID, Long>()
        
        private val customProjectiles = mutableMapOf<UUID, String>()
        
        private val shieldDomes = mutableMapOf<UUID, ShieldDomeData>()
       
        private val shieldAllowed = mutableMapOf<UUID, MutableSet<UUID>>()
       
        private val shieldAllowedEntities = mutableMapOf<UUID, MutableSet<UUID>>()
     
        private val shieldJoiningOff = mutableSetOf<UUID>()

        private const val MIN_DOME_RADIUS = 1.5

        private const val MAX_DOME_RADIUS = 8.0
     
        private val lastShieldBroadcast = mutableMapOf<UUID, Pair<Boolean, Double>>()
    
        private val shieldVisualColor = mutableMapOf<UUID, Int>()
        private val shieldVisualWobble = mutableMapOf<UUID, Double>()

        private val beamDistances = mutableMapOf<UUID, Double>()
        
        /**
         * Beam distance is kept between these bounds, so scrolling cannot pull a held target
         * closer than 2 blocks or push it past 15.
         */
        private const val minBeamDistance = 2.0
        private const val maxBeamDistance = 15.0

        private val placementBlocks = mutableMapOf<UUID, class_1799>()
        private val placementScalesX = mutableMapOf<UUID, Int>()
        private val placementScalesY = mutableMapOf<UUID, Int>()
        private val placementScalesZ = mutableMapOf<UUID, Int>()
        
        /**
         * Per-axis placement scale stays within 1 to 10, giving at most a 10 × 10 × 10 footprint.
         */
        private const val MIN_SCALE = 1
        private const val MAX_SCALE = 10

        private const val DEFAULT_SCALE = 1
        
        /**
         * Maps each electrified block position to a time value, so entries can expire
         * independently of one another.
         */
        private val electrifiedBlocks = mutableMapOf<class_2338, Long>()

        private val electrifiedEntities = mutableSetOf<UUID>()

        private val ELECTRIFY_SPEED_ID: class_2960 =
            class_2960.method_60655("avm_staff", "commandblock_electrify_speed")

        private val ELECTRIFY_JUMP_ID: class_2960 =
            class_2960.method_60655("avm_staff", "commandblock_electrify_jump")

        private val projectileThrow = mutableMapOf<UUID, Double>()
        const val MIN_PROJECTILE_THROW = 0.3
        const val MAX_PROJECTILE_THROW = 2.5
        private val placementRotations = mutableMapOf<UUID, Triple<Int, Int, Int>>()
    }

    // The most recently constructed handler is exposed through the companion
    init {
        instance = this
    }

    /**
     * Beam reach in blocks; fixed per instance and separate from the adjustable hold distance in
     * the companion.
     */
    private val beamRange = 50.0

    private val heldEntities = mutableMapOf<UUID, UUID>()

    private val lastHeldEntityPos = mutableMapOf<UUID, class_243>()

    private val heldEntitySwing = mutableMapOf<UUID, class_243>()

    private val beamGrabStartTick = mutableMapOf<UUID, Long>()

    /**
     * A grab must last at least four ticks before a release counts as a throw, so a quick tap
     * drops the target instead of flinging it.
     */
    private val MIN_THROW_HOLD_TICKS = 4L

    private val beamGrabCooldown = mutableMapOf<UUID, Long>()

    /**
     * Holds a speed value and a time value for each thrown entity, keyed by that entity's UUID.
     */
    private val thrownEntities = mutableMapOf<UUID, Pair<Double, Long>>()

    private val toggleBound = mutableSetOf<UUID>()

    override val attributeModifiers: class_9285 = StaffAttributeModifiersComponentBuilder()
        .addDefault(class_5134.field_23721)
        .addDefault(class_5134.field_23723)
        .build()

    private val trackedProjectiles = mutableSetOf<UUID>()

    private val lastNoBlockWarn = mutableMapOf<UUID, Long>()

    private val BOUND_TIP_DROP = 0.5

    private val stairBuildingActive = mutableSetOf<UUID>()

    private val lastPaintPos = mutableMapOf<UUID, class_2338>()

    private fun getStaffTipPosition(user: class_1309) =
        StaffUtil.getApproximateStaffTipPosition(user)

    private fun handleShieldToggle(user: class_3222): class_1271<class_1799> {
        val uuid = user.method_5667()
        
        val cd = shieldCooldownRemaining(uuid)
        val isCurrentlyActive = isShieldActive(uuid)
        
        // A running shield can always be switched off; only turning it on is blocked while the
        // break cooldown is still counting down.
        if (!isCurrentlyActive && cd > 0) {
            // Integer division floors, so one second is added to avoid showing zero; for example
            // 4300 ms remaining shows as 5s.
            user.method_7353(class_2561.method_43470("§7[§9Shield§7] §cRecharging (${cd/1000 + 1}s)"), true)
            // A refused activation returns a pass result, leaving the stack untouched and not
            // consuming the use.
            return class_1271.method_22431(user.method_6047())
        }
        
        // The toggle result decides the branch below, so the active flag is set from it rather
        // than flipped separately, keeping the dome state and the active set in agreement.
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
        
        // Both toggle directions return success with the held stack, so the use counts as handled
        // either way.
        return class_1271.method_22427(user.method_6047())
    }

    /**
     * 72000 ticks gives a one hour use duration, so holding use continues until released instead
     * of finishing on its own.
     */
    override fun getMaxUseTime(staffStack: class_1799, world: class_1937, user: class_1309): Int = 72000
    
}
