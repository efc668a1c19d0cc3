package draberio.avm_staff.internal.staff.handler

import kotlin.jvm.JvmOverloads
import net.minecraft.class_1268
import net.minecraft.class_1297
import net.minecraft.class_1747
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2338
import net.minecraft.class_238
import net.minecraft.class_243
import net.minecraft.class_2684
import net.minecraft.class_3218
import net.minecraft.class_3222
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.internal.networking.s2c.play.ControlPoolTypesS2CPacket
import draberio.avm_staff.util.BlockTrackerMode
import draberio.avm_staff.util.ShaperShape
import java.util.UUID

class CommandBlockHandler : StaffHandler() {

    /**
     * Keys are player UUIDs; values are the UUID of the entity the player currently holds.
     */
    private val heldEntities = mutableMapOf<UUID, UUID>()  // playerUuid -> entityUuid

    companion object {
        // The companion functions do nothing while no handler instance is set.
        private var instance: CommandBlockHandler? = null

        @JvmStatic
        fun launchHeldEntityForward(player: class_3222) {
            instance?.launchHeldEntityInternal(player)
        }

        @JvmStatic
        fun floorMakeStep(player: class_3222, active: Boolean) {
            instance?.floorMakeStepInternal(player, active)
        }

        @JvmStatic
        internal fun isBeamHeld(entityUuid: UUID): Boolean = instance?.heldEntities?.containsValue(entityUuid) ?: false

        internal fun hasActiveController(world: class_3218): Boolean =
            controlModeActive.any { world.method_18470(it) != null }

        private val beamModes = mutableMapOf<UUID, BeamMode>()
        private val selectedProjectileTypes = mutableMapOf<UUID, ProjectileType>()
        private val controlModeActive = mutableSetOf<UUID>()
        private val controlSelectionIndex = mutableMapOf<UUID, Int>()
        private val lastControlPoolMask = mutableMapOf<UUID, Int>()
        private val loadedControlled = mutableMapOf<UUID, UUID>()   // player -> currently loaded entity
        private val controlBillboards = mutableMapOf<UUID, UUID>()  // player -> billboard id
        private val controlCmdText = mutableMapOf<UUID, String>()
        private val controlTargets = mutableMapOf<UUID, ControlTarget>()
        private val selectedBlocks = mutableMapOf<UUID, class_1747>()
        private val favoriteBlocks = mutableMapOf<UUID, MutableSet<class_1747>>()
        private val lastBeamDistances = mutableMapOf<UUID, Float>()
        private val lastBeamHeights = mutableMapOf<UUID, Float>()
        private val lastBeamPlayerPos = mutableMapOf<UUID, class_243>()
        private val lastBeamMoveSpeed = mutableMapOf<UUID, Float>()
        private val billboardSystem = GenericBillboardSystem()
        private val electrifyBillboards = mutableMapOf<UUID, UUID>()
        private val shieldBillboards = mutableMapOf<UUID, UUID>()
        private val placementModes = mutableMapOf<UUID, PlacementMode>()
        private val pushPullDepth = mutableMapOf<UUID, Int>()
        private val defenseWallTrackers = mutableMapOf<UUID, BlockTrackerData>()
        private val defenseWallFootprints = mutableMapOf<UUID, List<class_2338>>()
        private val defenseWallFeetAnchor = mutableMapOf<UUID, Int>()
        private val defenseWallPush = mutableMapOf<UUID, Double>()
        private val defenseWallPushTarget = mutableMapOf<UUID, Double>()
        private val defenseWallReleased = mutableSetOf<UUID>()
        private val ridingStaff = mutableSetOf<UUID>()  // players riding the staff
        private val blockTrackerModes = mutableMapOf<UUID, BlockTrackerMode>()
        private val shaperShapes = mutableMapOf<UUID, ShaperShape>()
        private val shaperStairSteps = mutableMapOf<UUID, Int>()
        private val shaperBuilds = mutableMapOf<UUID, ShaperBuild>()
        private val surfaceSelections = mutableMapOf<UUID, SurfaceSelection>()
        private val fillPos1 = mutableMapOf<UUID, class_2338>()  // first corner of the fill area
        private val fillPreviewBillboards = mutableMapOf<UUID, UUID>()
        private val fillRemoveMode = mutableSetOf<UUID>()
        private val advancedControlEnabled = mutableMapOf<UUID, Boolean>()

        private val projectileTypes = mutableMapOf<UUID, Int>()
        private val lastProjectileLaunch = mutableMapOf<UUID, Long>()
        private val shieldDomes = mutableMapOf<UUID, ShieldDomeData>()
        private val beamDistances = mutableMapOf<UUID, Double>()
        private val placementBlocks = mutableMapOf<UUID, class_1799>()
        private val placementScalesX = mutableMapOf<UUID, Int>()
        private val placementScalesY = mutableMapOf<UUID, Int>()
        private val placementScalesZ = mutableMapOf<UUID, Int>()
        private val projectileThrow = mutableMapOf<UUID, Double>()
        private val placementRotations = mutableMapOf<UUID, Triple<Int, Int, Int>>()

        // Drops per-player settings and removes their billboards. Control mode, shield, and
        // defense wall trackers are not cleared here; clearStaffStateForPlayer handles them.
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
            blockTrackerModes.remove(uuid)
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
            val commandBlock: class_1792 = class_1802.field_8866
            // Main hand wins when both hands hold the staff.
            return if (commandBlock == StaffUtil.getItemInStaff(player.method_6047())) player.method_6047()
            else if (commandBlock == StaffUtil.getItemInStaff(player.method_6079())) player.method_6079()
            else null
        }

        fun heldStaffAbility(player: class_3222): Int? {
            val staff = heldCommandStaff(player) ?: return null
            // Staffs without a stored ability count as ability 1.
            return staff.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1))?.selectedAbility
        }

        /**
         * Clears a player's active staff state.
         */
        @JvmStatic
        @JvmOverloads
        fun clearStaffStateForPlayer(player: class_3222, world: class_3218 = player.method_51469()) {
            val uuid = player.method_5667()
            // The dome is marked inactive before its billboard is removed.
            shieldDomes[uuid]?.isActive = false
            setShieldActive(uuid, false)
            shieldBillboards.remove(uuid)?.let { billboardSystem.removeBillboard(it) }
            // Only players in control mode go through deactivation, which also releases their
            // pool.
            if (uuid in controlModeActive) deactivateControlMode(player, world)
            instance?.releaseBeamGrab(player, world)
            removeStaffLight(world, uuid)
            clearSurfaceSelection(uuid, world)
            // Defense wall state is torn down only once the wall was released; a wall still held
            // is left in place.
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
            if (controlModeActive.isEmpty()) return
            // Iterate over a copy because leaving control mode removes the player from the set
            // inside the loop.
            for (uuid in controlModeActive.toList()) {
                try {
                    // Players not in this world are skipped but stay in control mode.
                    val player = world.method_18470(uuid) as? class_3222 ?: continue
                    // 4 = control ability
                    if (heldStaffAbility(player) != 4) {
                        controlModeActive.remove(uuid)
                        controlTargets.remove(uuid)
                        controlCmdText.remove(uuid)
                        controlBillboards.remove(uuid)?.let { billboardSystem.removeBillboard(it) }
                        loadedControlled.remove(uuid)
                        releaseControlledPool(world, player)
                        // Stops using the staff so the use started below no longer holds it.
                        player.method_6075()
                        continue
                    }

                    val poolBox = class_238(player.method_19538(), player.method_19538()).method_1014(26.0)
                    val maxPool = CommandBlockConfig.maxControlledProjectiles.toInt()
                    // The count here is computed and discarded; the pool is queried again further
                    // down for the mask.
                    world.method_8333(player, poolBox) { it.isCollectible }.size

                    // Keep the staff in use while control mode is active.
                    val ms = player.method_6047()
                    // Restart using the main hand staff whenever use has stopped, so control mode
                    // keeps the item in use.
                    if (StaffUtil.getItemInStaff(ms) == class_1802.field_8866 && !player.method_6115()) player.method_6019(class_1268.field_5808)
                    updateControlBillboard(world, player)

                    // The loaded projectile follows the staff tip.
                    val loadedId = loadedControlled[uuid]
                    val loaded = loadedId?.let { world.method_14190(it) }
                    // A loaded entry whose entity is gone or dead is dropped; the pool filter
                    // below still excludes it this tick.
                    if (loadedId != null && (loaded == null || !loaded.method_5805())) loadedControlled.remove(uuid)
                    if (loaded != null && loaded.method_5805()) {
                        flyToStaffTip(loaded, player)
                    }

                    val look = player.method_5720()
                    val dvx = -look.field_1352
                    // The forward vector is the look direction negated and flattened, so parking
                    // is behind the player; when looking straight up or down the flat length is
                    // near zero and +Z is used to avoid dividing by zero.
                    val dvz = -look.field_1350
                    val dxflat = Math.sqrt(dvx * dvx + dvz * dvz)
                    val fdx = if (dxflat < 0.0001) 0.0 else (dvx / dxflat)
                    val fdz = if (dxflat < 0.0001) 1.0 else (dvz / dxflat)
                    // Right vector is the flat forward rotated 90 degrees about Y, e.g. forward
                    // (0, 1) gives right (1, 0).
                    val ryx = fdz; val ryz = -fdx
                    val eye = player.method_19538()
                    // Controlled projectiles are parked behind the player, each at a hashed
                    // offset and height, always facing the player.
                    run {
                        val center = eye.method_1031(0.0, player.method_17682() * 0.6, 0.0)
                        val collectBox = class_238(player.method_19538(), player.method_19538()).method_1014(26.0)
                        val pool = world.method_8333(player, collectBox) { e ->
                            e.isControlledProjectile && e.method_5667() != loadedId
                        }
                        for (e in pool) {
                            val ri = e.method_5628()
                            // hashUnit is keyed on the entity network id, so each projectile keeps
                            // the same slot from tick to tick instead of jittering.
                            val a = hashUnit(ri) * 1.2
                            val b = hashUnit(ri * 7 + 3) * 0.9
                            val c = hashUnit(ri * 13 + 11)
                            // offset direction around player
                            var ox = fdx + ryx * a
                            var oy = b
                            var oz = fdz + ryz * a
                            // The sum of a unit forward and a right offset is never zero, so ol is
                            // positive and the normalisation cannot divide by zero.
                            val ol = Math.sqrt(ox * ox + oy * oy + oz * oz)
                            ox /= ol; oy /= ol; oz /= ol
                            // Distance from the center ranges from 2.5 to 4.5 blocks for abs(c)
                            // between 0 and 1.
                            val dist = 2.5 + Math.abs(c) * 2.0
                            val px = center.field_1352 + ox * dist
                            val py = center.field_1351 + oy * dist
                            val pz = center.field_1350 + oz * dist
                            // always face player (point toward center)
                            val fxf = -ox; val fyf = -oy; val fzf = -oz
                            val fh = Math.sqrt(fxf * fxf + fzf * fzf)
                            val fyaw = Math.toDegrees(Math.atan2(fxf, fzf)).toFloat()
                            val fpitch = Math.toDegrees(Math.atan2(fyf, fh)).toFloat()
                            e.method_5875(true)
                            // Velocity is zeroed and no-gravity and fall distance are reset every
                            // tick, so only the explicit position step moves the projectile.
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
                            // Move at most controlCollectSpeed blocks per tick toward the slot;
                            // closer than that it snaps onto the slot. The second check keeps dd
                            // from being divided when it is near zero.
                            if (dd > step && dd > 0.0001) { val f = step / dd; ntx = cur.field_1352 + ddx * f; nty = cur.field_1351 + ddy * f; ntz = cur.field_1350 + ddz * f }
                            e.method_5808(ntx, nty, ntz, fyaw, fpitch)
                            (world.method_14178()).method_18751(e, class_2684.class_2687(e.method_5628(), ((fyaw * 256.0f / 360.0f).toInt()).toByte(), ((fpitch * 256.0f / 360.0f).toInt()).toByte(), false))
                        }
                    }
                    // Tell the client which selection types are present in the pool.
                    val pool = world.method_8333(player, poolBox) { it.isCollectible }
                    var mask = 0
                    for ((i, sel) in ControlSelection.entries.withIndex()) {
                        // RANDOM is never a pool type, so its bit is never set; bit i follows the
                        // enum order, which the client must share.
                        if (sel == ControlSelection.RANDOM) continue
                        if (pool.any { matchesSelection(it, sel) }) mask = mask or (1 shl i)
                    }
                    // The packet is sent only when the mask changes, not every tick.
                    if (lastControlPoolMask[uuid] != mask) { lastControlPoolMask[uuid] = mask; ControlPoolTypesS2CPacket(mask).sendTo(player) }
                } catch (e: Exception) { e.printStackTrace() }
            }
        }
    }

}
