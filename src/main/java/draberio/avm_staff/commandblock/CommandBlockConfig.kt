package draberio.avm_staff.commandblock

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.architectury.platform.Platform
import java.nio.file.Files
import java.nio.file.Path
import java.util.Locale
import kotlin.io.path.readText
import kotlin.io.path.writeText
import net.minecraft.class_1657
import net.minecraft.class_2561

/**
 * Tunable settings for the "Command Blocks" ability pack. Saved to the mod's config folder as
 * avm_staff_commandblock.json so changes persist between sessions; sensible defaults otherwise.
 *
 * Billboard lifetimes are stored in *seconds* (so the sliders are readable); [billboardDurationTicks] converts
 * them to game ticks (20 per second).
 */
object CommandBlockConfig {

    /** Show a small icon + label for the active block in the top-of-screen HUD. */
    var showAbilityHud: Boolean = true

    /** Show a small status line (actionbar) describing what an ability just did - differs from the [showAbilityHud] icon HUD. */
    var chatFeedback: Boolean = true

    /** Show the marker block's command text and the status/error billboard above a block. When false, only silent
     *  set-block/command actions run, with no floating text. Independent of [chatFeedback]. */
    var showBillboardText: Boolean = true

    /** Uniform size of all billboard text. */
    var billboardScale: Double = 0.5
    /**
     * This min/max pair is the bound load applies to billboardScale.
     */
    const val MIN_BILLBOARD_SCALE = 0.5; const val MAX_BILLBOARD_SCALE = 5.0

    /** How long the Basic placer pops its result/error text above the placed block, in seconds. */
    var billboardSeconds: Double = 1.5
    /**
     * With these bounds, billboardDurationTicks returns between 2 ticks (0.1 s × 20) and 30 ticks
     * (1.5 s × 20).
     */
    const val MIN_BILLBOARD_SECONDS = 0.1; const val MAX_BILLBOARD_SECONDS = 1.5

    /** Billboard lifetime in game ticks (20 per second). */
    fun billboardDurationTicks(): Long = (billboardSeconds * 20.0).toLong()

    /** Default range of the placer's Throw/Place/Semi-Solid beam, in blocks (also the "command block" beam distance). */
    var defaultBeamDistance: Double = 5.0
    /**
     * This is the bound load applies to defaultBeamDistance.
     */
    const val MIN_BEAM_DISTANCE = 2.0; const val MAX_BEAM_DISTANCE = 15.0

    /** Speed of a Grab-Launch throw. */
    var beamLaunchPower: Double = 2.0

    /** Launch-speed bounds shown in the config UI. */
    val MIN_BEAM_LAUNCH = 0.5; val MAX_BEAM_LAUNCH = 6.0

    /** When true, pressing the use key drops a held block instantly in a farther, faster throw - works
     *  for both pack abilities and plain command-block grabs. When false, a tap drops it in front. */
    var beamHoldReleaseThrow: Boolean = true

    /** Enables ride crashes. */
    var rideCrashEnabled: Boolean = true

    /** Default radius of the Geo Staff dome, in tile widths. */
    var defaultDomeRadius: Double = 2.0
    /**
     * This is the bound load applies to defaultDomeRadius.
     */
    const val MIN_DOME_RADIUS = 1.5; const val MAX_DOME_RADIUS = 4.0

    /** Allow placing stairs as all-four-corners "full" stairs (adds stair facings to the buildable list). */
    var fullStairs: Boolean = false

    /** When true, a thrown shield takes durability loss equal to the damage it absorbs and breaks once it runs
     *  out (capped at [shieldMaxDamage]). Off by default. */
    var shieldDurabilityEnabled: Boolean = false
    var shieldMaxDamage: Double = 20.0           // total absorbed damage a thrown shield holds before shattering
    /**
     * This is the range load enforces on shieldMaxDamage.
     */
    const val MIN_SHIELD_DAMAGE = 5.0; const val MAX_SHIELD_DAMAGE = 200.0

    /** When true, the staff itself loses durability whenever you use an ability (one use per fire). Off by default. */
    var staffDurabilityOnUse: Boolean = false

    /** Idle wobble amplitude (degrees) of a thrown shield's spin; 0 = locked to the exact facing angle; ramps up in combat. */
    var shieldWobble: Double = 1.0

    /** Thrown shields grow toward an adjacent shield and merge into one connected wall (Geo Staff dome-style). */
    var shieldJoining: Boolean = true

    /** Faint blue crackle between shields that are connected or about to connect. */
    var shieldConnectParticles: Boolean = true
    /**
     * This is the bound load applies to shieldWobble. A wobble of 0 is allowed.
     */
    const val MIN_SHIELD_WOBBLE = 0.0; const val MAX_SHIELD_WOBBLE = 3.0

    /** RGB colour of the shield. Default 0x73CCFF. */
    var shieldColor: Int = 0x73CCFF

    /** Staff model tip position for the first-person view, in blocks from the eye. */
    var staffTipForward: Double = 1.82
    var staffTipRight: Double = -0.18
    var staffTipUp: Double = -0.06

    /** Staff model tip position for the third-person view, in blocks from the eye. */
    var staffTip3Forward: Double = 2.12
    var staffTip3Right: Double = -0.36
    var staffTip3Up: Double = 0.0

    /** When true, the command block in the staff is drawn with its back texture on all faces. */
    var allFacesBack: Boolean = false

    /** RGB colour of the command-block cast preview (Grab/Throw/beam/borrow). */
    var beamColor: Int = -1        // -1 = default colour; otherwise a 0-0xFFFFFF colour

    /** Colours for the Place/structure build preview: the frame outline and face tint. */
    var structurePreviewOutlineColor: Int = 0x66FF99            // green outline
    var structurePreviewFillColor: Int = 0x33FF66               // green face tint

    /** Most projectiles the control ability can hold at once. */
    var maxControlledProjectiles: Double = 30.0
    /**
     * The default of 30 already sits at the maximum.
     */
    const val MIN_CONTROLLED = 5.0; const val MAX_CONTROLLED = 30.0

    /** How fast picked-up blocks fly toward the staff each tick when recalled (0.5 = half-block steps). */
    var controlCollectSpeed: Double = 0.5
    /**
     * This is the bound load applies to controlCollectSpeed.
     */
    const val MIN_COLLECT_SPEED = 0.1; const val MAX_COLLECT_SPEED = 2.0

    /** When true, controlled arrows are consumed from the player's inventory. */
    var controlConsumeArrows: Boolean = true

    /** Columns in Basic Place's block-grid menu. */
    var blockSelectionColumns: Double = 9.0
    /**
     * These are plain vals rather than const, but load uses them as bounds just the same.
     */
    val MIN_BLOCK_COLS = 6.0; val MAX_BLOCK_COLS = 18.0

    /** Columns shared by Place, Place Structure, and Send targets. */
    var commandSelectionColumns: Double = 5.0
    /**
     * These are plain vals rather than const, but load uses them as bounds just the same.
     */
    val MIN_COMMAND_COLS = 3.0; val MAX_COMMAND_COLS = 8.0

    /** Launch-speed multipliers per launcher type. */
    var projectileArrowSpeed: Double = 3.0
    var projectileTntSpeed: Double = 1.5
    var projectileFoodSpeed: Double = 1.0
    var projectileFireballSpeed: Double = 1.0
    var projectileFireCooldown: Double = 5.0     // ticks between fire-charge launches (spam guard)
    /**
     * One shared range is applied to all four projectile speed multipliers.
     */
    const val MIN_PROJECTILE_SPEED = 0.5; const val MAX_PROJECTILE_SPEED = 3.0
    /**
     * This is the bound load applies to projectileFireCooldown, in ticks.
     */
    const val MIN_FIRE_COOLDOWN = 1.0; const val MAX_FIRE_COOLDOWN = 20.0

    /** Highlight/jump straight to the commands (Send) screen when opening Place/Place Structure, or the placement (Place) screen for Projectile Launch. */
    var quickChoosePlacement: Boolean = true
    var quickChooseProjectile: Boolean = true
    var quickChooseCommands: Boolean = true
    /** Show the "Recent" tab. Off hides the tab AND keeps your recent list from saving (it just empties). */
    var showRecentTab: Boolean = true
    /** Comma-separated keywords; a command containing any is refused. Case-insensitive, runs of whitespace count as one space; empty disables. */
    var customCommandBlacklist: String = ""
    /** How many command boxes can be chained together on one plate. */
    var maxCommandBoxes: Double = 4.0
    /**
     * This is the bound load applies to maxCommandBoxes.
     */
    const val MIN_COMMAND_BOXES = 2.0; const val MAX_COMMAND_BOXES = 10.0
    /** How many blocks one Basic Place can hold - its max block boxes plus the main one. */
    var maxBlocksPerPack: Double = 5.0
    /**
     * This is the bound load applies to maxBlocksPerPack.
     */
    const val MIN_BLOCKS_PER_PACK = 1.0; const val MAX_BLOCKS_PER_PACK = 20.0
    /** Cap on how long an applied effect can last, in seconds. Longer durations are clamped down; "infinite" (-1) becomes this too, so nothing lasts forever. */
    var maxEffectDuration: Double = 3600.0
    /**
     * This is the bound load applies to maxEffectDuration, in seconds.
     */
    const val MIN_EFFECT_DURATION = 1.0; const val MAX_EFFECT_DURATION = 100_000.0
    /** Cap on an applied effect's amplifier (level). 10 = level 10, the most vanilla config UIs show; the real limit is 256 (amplifier 255). */
    var maxEffectLevel: Double = 10.0
    /**
     * This is the bound load applies to maxEffectLevel. The same 1..256 range is used for the
     * per-effect level caps.
     */
    const val MIN_EFFECT_LEVEL = 1.0; const val MAX_EFFECT_LEVEL = 256.0
    /** Per-effect clamps, keyed by effect id (e.g. "minecraft:speed"). Override [maxEffectDuration]/[maxEffectLevel] for a specific effect. */
    val effectCapDurations: MutableMap<String, Int> = mutableMapOf()  // seconds, 0 = no effect
    /**
     * Load clamps the values in this map to 1..256.
     */
    val effectCapLevels: MutableMap<String, Int> = mutableMapOf()     // amplifier, 1 = level 1

    /** Duration cap for [effectId]: its own clamp if set, otherwise [maxEffectDuration]. */
    fun effectDurationCap(effectId: String): Int = effectCapDurations[effectId] ?: maxEffectDuration.toInt()

    /** Level cap for [effectId]: its own clamp if set, otherwise [maxEffectLevel]. */
    fun effectLevelCap(effectId: String): Int = effectCapLevels[effectId] ?: maxEffectLevel.toInt()

    /** Cap on the amount for give/storeBlocks/storeEntity/import commands; above is clamped. */
    var maxCommandAmount: Double = 64.0
    /**
     * This is the bound load applies to maxCommandAmount.
     */
    const val MIN_COMMAND_AMOUNT = 1.0; const val MAX_COMMAND_AMOUNT = 20000.0
    /** Rising per-fire delay for numeric-amount blocks (give/storeBlocks/storeEntity/import); resets when you pick a different block. */
    var autoCommandCooldown: Boolean = true
    /** Show the static light-blue command hints above Place's custom command input. */
    var showCommandHints: Boolean = true
    /** How many custom commands the player can save to the repeatable "custom commands" list. */
    var maxCustomCommands: Double = 50.0
    /**
     * This is the bound load applies to maxCustomCommands.
     */
    const val MIN_CUSTOM_COMMANDS = 1.0; const val MAX_CUSTOM_COMMANDS = 200.0
    /** Show the "Recent" tab at the end of the block list (your last-fired blocks, to repeat). */
    var showRecentBlocks: Boolean = true
    /** Rows the Basic Place block list shows per page - sized so it fits on screen; more blocks page through the < > arrows. */
    var blockSelectionRows: Double = 5.0
    /**
     * This is the bound load applies to blockSelectionRows.
     */
    const val MIN_BLOCK_ROWS = 2.0; const val MAX_BLOCK_ROWS = 12.0
    /** When true, using the held command-block key grabs the mob you're riding (pulls it to your hand so you can fling it) instead of opening the menu - matching the main command block. */
    var beamGrabPullsToYou: Boolean = true

    // --- Ride shield particles ---
    /** How many positional particles the ride shield emits per cast. */
    var rideParticleCount: Double = 6.0
    var rideParticleSpeed: Double = 0.06
    /** Extra lateral (left/right) offsets for the particle origin. */
    var rideParticleOffset: Double = 0.0
    var rideParticleOffUp: Double = 0.0
    var rideParticleShoot: Double = 0.0
    /** Longest wall the Geo Staff Walls tile can extend before it stops (it also stops at the first obstacle). */
    var defenseWallMaxDistance: Double = 30.0
    /**
     * This is the bound load applies to defenseWallMaxDistance.
     */
    const val MIN_WALL_DISTANCE = 3.0; const val MAX_WALL_DISTANCE = 60.0
    /** When true, pressing the FIRE key a second time while riding a mob switches to the command packs instead of
     *  opening the mount HUD. */
    var allowAbilitiesWhileRiding: Boolean = true

    /** Staff keys the server has disabled (see [StaffTree]). */
    val disabledStaffKeys: MutableSet<String> = mutableSetOf()

    /** Pretty-printing Gson used to write the config file. */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    /** Draw the ability number on the HUD. */

    var showAbilityNumber: Boolean = true
    /** Fine X for the on-screen number HUD, as a percentage of (display width - text width). */
    var abilityNumberX: Double = 46.6
    /**
     * This is the upper bound on abilityNumberX. The lower bound is 0.
     */
    const val ABILITY_NUMBER_MAX_X = 60.0
    /** Fine Y for the same HUD, as a percentage of the available vertical range. */
    var abilityNumberY: Double = 24.3
    /**
     * This is the upper bound on abilityNumberY. The lower bound is 0.
     */
    const val ABILITY_NUMBER_MAX_Y = 40.0
    /** RGB colour of the number when its ability is the selected one - drawn opaque. */
    var abilityNumberColorSelected: Int = 0xFFAA00
    /** RGB colour of the number when a different ability is selected - drawn translucent. */
    var abilityNumberColorUnselected: Int = 0x888888
    var abilityTitleScale: Double = 1.0
    /**
     * This is the bound load applies to abilityTitleScale.
     */
    const val MIN_TITLE_SCALE = 0.5; const val MAX_TITLE_SCALE = 2.5
    /** Corner the selected-ability HUD anchors to. */
    var abilityHudAnchor: AbilityHudAnchor = AbilityHudAnchor.LEFT
    /** Bottom offset of the active-ability icon HUD (show-numbers off), as a percentage of screen height (0-90). */
    var abilityBarBottomOffset: Double = 3.0

    /**
     * The path is resolved on every access, so it follows whatever folder the platform reports at
     * that moment.
     */
    private val configPath: Path
        get() = Platform.getConfigFolder().resolve("avm_staff_commandblock.json")

    fun load() {
        try {

            val p = configPath
            // On first run there is no file, so the current in-memory values are written out as
            // the initial file and parsing is skipped.
            if (!Files.exists(p)) { save(); return }
            // A file whose root is not a JSON object throws here and is caught below, leaving
            // every setting unchanged.
            val j = JsonParser.parseString(p.readText()).asJsonObject

            showAbilityHud = j.bool("showAbilityHud", showAbilityHud)
            chatFeedback = j.bool("chatFeedback", chatFeedback)
            showBillboardText = j.bool("showBillboardText", showBillboardText)
            // Every numeric setting read from disk is forced into its MIN/MAX range, so a
            // hand-edited file can't push a value outside the range the UI offers.
            billboardScale = j.double("billboardScale", billboardScale).coerceIn(MIN_BILLBOARD_SCALE, MAX_BILLBOARD_SCALE)
            // The clamp keeps the lifetime between 2 and 30 ticks once converted by
            // billboardDurationTicks.
            billboardSeconds = j.double("billboardSeconds", billboardSeconds).coerceIn(MIN_BILLBOARD_SECONDS, MAX_BILLBOARD_SECONDS)
            defaultBeamDistance = j.double("defaultBeamDistance", defaultBeamDistance).coerceIn(MIN_BEAM_DISTANCE, MAX_BEAM_DISTANCE)
            beamLaunchPower = j.double("beamLaunchPower", beamLaunchPower).coerceIn(MIN_BEAM_LAUNCH, MAX_BEAM_LAUNCH)
            beamHoldReleaseThrow = j.bool("beamHoldReleaseThrow", beamHoldReleaseThrow)
            rideCrashEnabled = j.bool("rideCrashEnabled", rideCrashEnabled)
            fullStairs = j.bool("fullStairs", fullStairs)
            maxEffectDuration = j.double("maxEffectDuration", maxEffectDuration).coerceIn(MIN_EFFECT_DURATION, MAX_EFFECT_DURATION)
            maxEffectLevel = j.double("maxEffectLevel", maxEffectLevel).coerceIn(MIN_EFFECT_LEVEL, MAX_EFFECT_LEVEL)
            effectCapDurations.clear()
            effectCapLevels.clear()
            // Each entry has its own runCatching, so one malformed value is skipped without
            // aborting the rest of load. The maps are cleared first so that keys removed from the
            // file don't linger from a previous load. Values are clamped to 0..100000 seconds.
            j.get("effectCapDurations")?.let { if (it.isJsonObject) it.asJsonObject.entrySet().forEach { (k, v) -> runCatching { effectCapDurations[k] = v.asInt.coerceIn(0, 100_000) } } }
            // Same per-entry tolerance as the duration caps. Levels are clamped to 1..256, which
            // matches MIN_EFFECT_LEVEL and MAX_EFFECT_LEVEL.
            j.get("effectCapLevels")?.let { if (it.isJsonObject) it.asJsonObject.entrySet().forEach { (k, v) -> runCatching { effectCapLevels[k] = v.asInt.coerceIn(1, 256) } } }
            maxCommandAmount = j.double("maxCommandAmount", maxCommandAmount).coerceIn(MIN_COMMAND_AMOUNT, MAX_COMMAND_AMOUNT)
            autoCommandCooldown = j.bool("autoCommandCooldown", autoCommandCooldown)
            showCommandHints = j.bool("showCommandHints", showCommandHints)
            maxCustomCommands = j.double("maxCustomCommands", maxCustomCommands).coerceIn(MIN_CUSTOM_COMMANDS, MAX_CUSTOM_COMMANDS)
            showRecentBlocks = j.bool("showRecentBlocks", showRecentBlocks)
            defaultDomeRadius = j.double("defaultDomeRadius", defaultDomeRadius).coerceIn(MIN_DOME_RADIUS, MAX_DOME_RADIUS)
            shieldDurabilityEnabled = j.bool("shieldDurabilityEnabled", shieldDurabilityEnabled)
            staffDurabilityOnUse = j.bool("staffDurabilityOnUse", staffDurabilityOnUse)
            shieldMaxDamage = j.double("shieldMaxDamage", shieldMaxDamage).coerceIn(MIN_SHIELD_DAMAGE, MAX_SHIELD_DAMAGE)
            shieldWobble = j.double("shieldWobble", shieldWobble).coerceIn(MIN_SHIELD_WOBBLE, MAX_SHIELD_WOBBLE)
            shieldJoining = j.bool("shieldJoining", shieldJoining)
            shieldConnectParticles = j.bool("shieldConnectParticles", shieldConnectParticles)
            // The staff tip offsets are loaded without any clamp, so any number in the file is
            // accepted.
            staffTipForward = j.double("staffTipForward", staffTipForward)
            staffTipRight = j.double("staffTipRight", staffTipRight)
            staffTipUp = j.double("staffTipUp", staffTipUp)
            staffTip3Forward = j.double("staffTip3Forward", staffTip3Forward)
            staffTip3Right = j.double("staffTip3Right", staffTip3Right)
            staffTip3Up = j.double("staffTip3Up", staffTip3Up)
            maxControlledProjectiles = j.double("maxControlledProjectiles", maxControlledProjectiles).coerceIn(MIN_CONTROLLED, MAX_CONTROLLED)
            controlCollectSpeed = j.double("controlCollectSpeed", controlCollectSpeed).coerceIn(MIN_COLLECT_SPEED, MAX_COLLECT_SPEED)
            controlConsumeArrows = j.bool("controlConsumeArrows", controlConsumeArrows)
            blockSelectionColumns = j.double("blockSelectionColumns", blockSelectionColumns).coerceIn(MIN_BLOCK_COLS, MAX_BLOCK_COLS)
            commandSelectionColumns = j.double("commandSelectionColumns", commandSelectionColumns).coerceIn(MIN_COMMAND_COLS, MAX_COMMAND_COLS)
            projectileArrowSpeed = j.double("projectileArrowSpeed", projectileArrowSpeed).coerceIn(MIN_PROJECTILE_SPEED, MAX_PROJECTILE_SPEED)
            projectileTntSpeed = j.double("projectileTntSpeed", projectileTntSpeed).coerceIn(MIN_PROJECTILE_SPEED, MAX_PROJECTILE_SPEED)
            projectileFoodSpeed = j.double("projectileFoodSpeed", projectileFoodSpeed).coerceIn(MIN_PROJECTILE_SPEED, MAX_PROJECTILE_SPEED)
            projectileFireballSpeed = j.double("projectileFireballSpeed", projectileFireballSpeed).coerceIn(MIN_PROJECTILE_SPEED, MAX_PROJECTILE_SPEED)
            projectileFireCooldown = j.double("projectileFireCooldown", projectileFireCooldown).coerceIn(MIN_FIRE_COOLDOWN, MAX_FIRE_COOLDOWN)
            showAbilityNumber = j.bool("showAbilityNumber", showAbilityNumber)
            // X and Y are clamped to 0..ABILITY_NUMBER_MAX_X and 0..ABILITY_NUMBER_MAX_Y, so the
            // number can't be placed past those percentages.
            abilityNumberX = j.double("abilityNumberX", abilityNumberX).coerceIn(0.0, ABILITY_NUMBER_MAX_X)
            abilityNumberY = j.double("abilityNumberY", abilityNumberY).coerceIn(0.0, ABILITY_NUMBER_MAX_Y)
            // Masking to 0xFFFFFF drops any alpha or sign bits, so the stored colour is always a
            // plain RGB value.
            abilityNumberColorSelected = j.int("abilityNumberColorSelected", abilityNumberColorSelected) and 0xFFFFFF
            abilityNumberColorUnselected = j.int("abilityNumberColorUnselected", abilityNumberColorUnselected) and 0xFFFFFF
            abilityTitleScale = j.double("abilityTitleScale", abilityTitleScale).coerceIn(MIN_TITLE_SCALE, MAX_TITLE_SCALE)
            // An unknown or misspelled anchor name makes valueOf throw. That case falls back to
            // LEFT, not to the anchor held before loading.
            abilityHudAnchor = runCatching { AbilityHudAnchor.valueOf(j.string("abilityHudAnchor", abilityHudAnchor.name)) }.getOrDefault(AbilityHudAnchor.LEFT)
            // Clamped to the 0..90 percent range described on the field.
            abilityBarBottomOffset = j.double("abilityBarBottomOffset", abilityBarBottomOffset).coerceIn(0.0, 90.0)
            shieldColor = j.int("shieldColor", shieldColor) and 0xFFFFFF
            // Any negative stored value collapses to -1, the "default colour" sentinel.
            // Non-negative values are masked to 24 bits, so the sentinel survives a reload while
            // out-of-range colours are trimmed. For example, 0x1FF0000 loads as 0xFF0000.
            val b = j.int("beamColor", beamColor); beamColor = if (b < 0) -1 else b and 0xFFFFFF
            structurePreviewOutlineColor = j.int("structurePreviewOutlineColor", structurePreviewOutlineColor) and 0xFFFFFF
            structurePreviewFillColor = j.int("structurePreviewFillColor", structurePreviewFillColor) and 0xFFFFFF
            quickChoosePlacement = j.bool("quickChoosePlacement", quickChoosePlacement)
            quickChooseProjectile = j.bool("quickChooseProjectile", quickChooseProjectile)
            quickChooseCommands = j.bool("quickChooseCommands", quickChooseCommands)
            showRecentTab = j.bool("showRecentTab", showRecentTab)
            // The blacklist string is taken verbatim. Splitting and normalising happen only when a
            // command is checked.
            customCommandBlacklist = j.string("customCommandBlacklist", customCommandBlacklist)
            maxCommandBoxes = j.double("maxCommandBoxes", maxCommandBoxes).coerceIn(MIN_COMMAND_BOXES, MAX_COMMAND_BOXES)
            maxBlocksPerPack = j.double("maxBlocksPerPack", maxBlocksPerPack).coerceIn(MIN_BLOCKS_PER_PACK, MAX_BLOCKS_PER_PACK)
            blockSelectionRows = j.double("blockSelectionRows", blockSelectionRows).coerceIn(MIN_BLOCK_ROWS, MAX_BLOCK_ROWS)
            beamGrabPullsToYou = j.bool("beamGrabPullsToYou", beamGrabPullsToYou)
            // The ride particle values have inline bounds with no named constants. Count is 0..60,
            // speed is 0..1, the offsets are -3..3, and shoot is -2..2.
            rideParticleCount = j.double("rideParticleCount", rideParticleCount).coerceIn(0.0, 60.0)
            rideParticleSpeed = j.double("rideParticleSpeed", rideParticleSpeed).coerceIn(0.0, 1.0)
            rideParticleOffset = j.double("rideParticleOffset", rideParticleOffset).coerceIn(-3.0, 3.0)
            rideParticleOffUp = j.double("rideParticleOffUp", rideParticleOffUp).coerceIn(-3.0, 3.0)
            rideParticleShoot = j.double("rideParticleShoot", rideParticleShoot).coerceIn(-2.0, 2.0)
            defenseWallMaxDistance = j.double("defenseWallMaxDistance", defenseWallMaxDistance).coerceIn(MIN_WALL_DISTANCE, MAX_WALL_DISTANCE)
            allowAbilitiesWhileRiding = j.bool("allowAbilitiesWhileRiding", allowAbilitiesWhileRiding)
            allFacesBack = j.bool("allFacesBack", allFacesBack)

        } catch (_: Exception) { /* corrupt or unreadable file - keep the current values */ }
    }

    /** Write the current settings to the config file. */
    fun save() {
        // Save writes values exactly as held and applies none of the clamps used in load. A value
        // set outside its MIN/MAX range is persisted as-is and only brought back into range on the
        // next load.
        try {
            val j = JsonObject()
            j.addProperty("showAbilityHud", showAbilityHud)
            j.addProperty("chatFeedback", chatFeedback)
            j.addProperty("showBillboardText", showBillboardText)
            j.addProperty("billboardScale", billboardScale)
            j.addProperty("billboardSeconds", billboardSeconds)
            j.addProperty("defaultBeamDistance", defaultBeamDistance)
            j.addProperty("beamLaunchPower", beamLaunchPower)
            j.addProperty("beamHoldReleaseThrow", beamHoldReleaseThrow)
            j.addProperty("rideCrashEnabled", rideCrashEnabled)
            j.addProperty("fullStairs", fullStairs)
            j.addProperty("maxEffectDuration", maxEffectDuration)
            j.addProperty("maxEffectLevel", maxEffectLevel)
            // The per-effect maps are written as nested JSON objects keyed by effect id, which is
            // the shape load reads back.
            val effectDur = JsonObject(); effectCapDurations.forEach { (k, v) -> effectDur.addProperty(k, v) }; j.add("effectCapDurations", effectDur)
            val effectLvl = JsonObject(); effectCapLevels.forEach { (k, v) -> effectLvl.addProperty(k, v) }; j.add("effectCapLevels", effectLvl)
            j.addProperty("maxCommandAmount", maxCommandAmount)
            j.addProperty("autoCommandCooldown", autoCommandCooldown)
            j.addProperty("showCommandHints", showCommandHints)
            j.addProperty("maxCustomCommands", maxCustomCommands)
            j.addProperty("showRecentBlocks", showRecentBlocks)
            j.addProperty("defaultDomeRadius", defaultDomeRadius)
            j.addProperty("shieldDurabilityEnabled", shieldDurabilityEnabled)
            j.addProperty("staffDurabilityOnUse", staffDurabilityOnUse)
            j.addProperty("shieldMaxDamage", shieldMaxDamage)
            j.addProperty("shieldWobble", shieldWobble)
            j.addProperty("shieldJoining", shieldJoining)
            j.addProperty("shieldConnectParticles", shieldConnectParticles)
            j.addProperty("staffTipForward", staffTipForward)
            j.addProperty("staffTipRight", staffTipRight)
            j.addProperty("staffTipUp", staffTipUp)
            j.addProperty("staffTip3Forward", staffTip3Forward)
            j.addProperty("staffTip3Right", staffTip3Right)
            j.addProperty("staffTip3Up", staffTip3Up)
            j.addProperty("maxControlledProjectiles", maxControlledProjectiles)
            j.addProperty("controlCollectSpeed", controlCollectSpeed)
            j.addProperty("controlConsumeArrows", controlConsumeArrows)
            j.addProperty("blockSelectionColumns", blockSelectionColumns)
            j.addProperty("commandSelectionColumns", commandSelectionColumns)
            j.addProperty("projectileArrowSpeed", projectileArrowSpeed)
            j.addProperty("projectileTntSpeed", projectileTntSpeed)
            j.addProperty("projectileFoodSpeed", projectileFoodSpeed)
            j.addProperty("projectileFireballSpeed", projectileFireballSpeed)
            j.addProperty("projectileFireCooldown", projectileFireCooldown)
            j.addProperty("showAbilityNumber", showAbilityNumber)
            j.addProperty("abilityNumberX", abilityNumberX)
            j.addProperty("abilityNumberY", abilityNumberY)
            j.addProperty("abilityNumberColorSelected", abilityNumberColorSelected)
            j.addProperty("abilityNumberColorUnselected", abilityNumberColorUnselected)
            j.addProperty("abilityTitleScale", abilityTitleScale)
            j.addProperty("abilityHudAnchor", abilityHudAnchor.name)
            j.addProperty("abilityBarBottomOffset", abilityBarBottomOffset)
            j.addProperty("shieldColor", shieldColor)
            j.addProperty("beamColor", beamColor)
            j.addProperty("structurePreviewOutlineColor", structurePreviewOutlineColor)
            j.addProperty("structurePreviewFillColor", structurePreviewFillColor)
            j.addProperty("quickChoosePlacement", quickChoosePlacement)
            j.addProperty("quickChooseProjectile", quickChooseProjectile)
            j.addProperty("quickChooseCommands", quickChooseCommands)
            j.addProperty("showRecentTab", showRecentTab)
            j.addProperty("customCommandBlacklist", customCommandBlacklist)
            j.addProperty("maxCommandBoxes", maxCommandBoxes)
            j.addProperty("maxBlocksPerPack", maxBlocksPerPack)
            j.addProperty("blockSelectionRows", blockSelectionRows)
            j.addProperty("beamGrabPullsToYou", beamGrabPullsToYou)
            j.addProperty("rideParticleCount", rideParticleCount)
            j.addProperty("rideParticleSpeed", rideParticleSpeed)
            j.addProperty("rideParticleOffset", rideParticleOffset)
            j.addProperty("rideParticleOffUp", rideParticleOffUp)
            j.addProperty("rideParticleShoot", rideParticleShoot)
            j.addProperty("defenseWallMaxDistance", defenseWallMaxDistance)
            j.addProperty("allowAbilitiesWhileRiding", allowAbilitiesWhileRiding)
            j.addProperty("allFacesBack", allFacesBack)

            val p = configPath
            // Create the config folder if it is missing, so writeText doesn't fail on a fresh
            // install.
            p.parent?.let { Files.createDirectories(it) }
            // The whole file is rewritten on each save. Any keys in the file that this object
            // doesn't know about are dropped.
            p.writeText(gson.toJson(j))
        } catch (_: Exception) { /* config is best-effort */ }
    }

    /** Send a status message to the player if chat feedback is enabled; otherwise show nothing. Shown on the action bar unless [actionBar] is false. */
    fun feedback(player: class_1657, text: class_2561, actionBar: Boolean = true) {
        // When chatFeedback is false, nothing is sent at all, whatever the value of actionBar.
        if (chatFeedback) player.method_7353(text, actionBar)
    }

    /** The first comma-separated blacklist keyword found in [command], or null if it's clear to send. Matching is a case-insensitive substring check with runs of whitespace treated as one space; empty keywords are ignored. */
    fun blockedCustomCommandKeyword(command: String): String? {
        // Empty or blank pieces are discarded, so "a,,b, " yields ["a", "b"]. A blacklist made
        // only of commas and spaces therefore blocks nothing.
        val keywords = blacklistEntries(customCommandBlacklist)
        if (keywords.isEmpty()) return null
        // The command is lowercased and whitespace runs collapsed, so "GIVE   @p" becomes "give
        // @p". Leading whitespace is not trimmed and is reduced to a single space.
        val haystack = Regex("\\s+").replace(command.lowercase(Locale.ROOT), " ")
        // Each keyword is normalised the same way before a plain substring test, so the keyword
        // "op" also matches "stop". The first keyword in list order that matches is returned.
        return keywords.firstOrNull { haystack.contains(Regex("\\s+").replace(it.lowercase(Locale.ROOT), " ")) }
    }

    /** Splits a blacklist at its commas, except those inside brackets, braces or quotes, so a command such as
     *  `kill @e[type=zombie,limit=1]` stays one entry; entries are trimmed and blank ones dropped. */
    fun blacklistEntries(blacklist: String): List<String> {
        val entries = mutableListOf<String>()
        val current = StringBuilder()
        var depth = 0
        var quoted = false
        for (ch in blacklist) {
            when {
                ch == '"' -> quoted = !quoted
                quoted -> {}
                ch == '[' || ch == '{' -> depth++
                ch == ']' || ch == '}' -> depth = (depth - 1).coerceAtLeast(0)
                ch == ',' && depth == 0 -> { entries += current.toString(); current.clear(); continue }
            }
            current.append(ch)
        }
        return (entries + current.toString()).map { it.trim() }.filter { it.isNotEmpty() }
    }

    /**
     * These readers throw if a key holds the wrong JSON type, for example a string where a boolean
     * is expected. That exception skips every later assignment in load, so the fields assigned
     * earlier keep their new values and the later ones keep what they had before.
     */
    private fun JsonObject.bool(k: String, d: Boolean) = if (has(k)) get(k).asBoolean else d
    private fun JsonObject.double(k: String, d: Double) = if (has(k)) get(k).asDouble else d
    private fun JsonObject.int(k: String, d: Int) = if (has(k)) get(k).asInt else d
    private fun JsonObject.string(k: String, d: String) = if (has(k)) get(k).asString else d
}
