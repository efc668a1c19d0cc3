package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import net.minecraft.class_1297
import net.minecraft.class_1322
import net.minecraft.class_1657
import net.minecraft.class_1665
import net.minecraft.class_1676
import net.minecraft.class_1802
import net.minecraft.class_238
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_5134
import net.minecraft.server.MinecraftServer
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.internal.networking.s2c.play.ShieldSocialS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.ShieldStateS2CPacket

class CommandBlockHandler : StaffHandler() {
    companion object {
        private val billboardSystem = GenericBillboardSystem()
        private val shieldBillboards = mutableMapOf<UUID, UUID>() // Player UUID -> Billboard entity UUID
        private val shieldDomes: MutableMap<UUID, ShieldDomeData> = mutableMapOf()
        private val shieldAllowed: MutableMap<UUID, MutableSet<UUID>> = mutableMapOf()

        private val shieldJoiningOff: MutableSet<UUID> = mutableSetOf()
        private val lastShieldBroadcast: MutableMap<UUID, Pair<Boolean, Double>> = mutableMapOf()
        private val shieldVisualColor: MutableMap<UUID, Int> = mutableMapOf()
        private val shieldVisualWobble: MutableMap<UUID, Double> = mutableMapOf()
        private val beamDistances: MutableMap<UUID, Double> = mutableMapOf()
        private val placementScalesX: MutableMap<UUID, Int> = mutableMapOf()
        private val placementScalesY: MutableMap<UUID, Int> = mutableMapOf()
        private val placementScalesZ: MutableMap<UUID, Int> = mutableMapOf()

        private fun getDefaultBeamDistance(): Double =
            CommandBlockConfig.defaultBeamDistance.coerceIn(2.0, 15.0)

        fun adjustPlacementScale(playerUuid: UUID, deltaX: Int, deltaY: Int, deltaZ: Int) {
            if (deltaX != 0) {
                val currentX = placementScalesX.getOrPut(playerUuid) { 1 }
                // Each axis starts at 1 and stays within 1..10; a zero delta leaves that axis
                // untouched and creates no entry.
                placementScalesX[playerUuid] = (currentX + deltaX).coerceIn(1, 10)
            }
            if (deltaY != 0) {
                val currentY = placementScalesY.getOrPut(playerUuid) { 1 }
                placementScalesY[playerUuid] = (currentY + deltaY).coerceIn(1, 10)
            }
            if (deltaZ != 0) {
                val currentZ = placementScalesZ.getOrPut(playerUuid) { 1 }
                placementScalesZ[playerUuid] = (currentZ + deltaZ).coerceIn(1, 10)
            }
        }

        fun getPlacementScale(playerUuid: UUID): Triple<Int, Int, Int> {
            // Players with no stored scale read as 1 on each axis.
            val x = placementScalesX[playerUuid] ?: 1
            val y = placementScalesY[playerUuid] ?: 1
            val z = placementScalesZ[playerUuid] ?: 1
            return Triple(x, y, z)
        }

        private lateinit var ELECTRIFY_SPEED_ID: class_2960

        private lateinit var ELECTRIFY_JUMP_ID: class_2960

        private fun applyPlayerElectrifyFreeze(player: class_1657) {
            val speed = player.method_5996(class_5134.field_23719)
            // Each modifier is added only if its id is not already present, so repeated calls
            // don't stack.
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

        private val projectileThrow: MutableMap<UUID, Double> = mutableMapOf()

        /** Set a player's shield color and wobble. */
        fun setShieldVisuals(uuid: UUID, color: Int, wobble: Double) {
            // Only the low 24 bits are kept, so any alpha byte is dropped.
            shieldVisualColor[uuid] = color and 0xFFFFFF
            // Wobble is limited to 0..3.
            shieldVisualWobble[uuid] = wobble.coerceIn(0.0, 3.0)
        }

        fun getShieldVisualColor(uuid: UUID): Int = shieldVisualColor[uuid] ?: CommandBlockConfig.shieldColor

        fun getShieldVisualWobble(uuid: UUID): Double = shieldVisualWobble[uuid] ?: CommandBlockConfig.shieldWobble

        fun tickShieldDomes(world: class_3218) {
            // Manage shield indicators
            shieldDomes.forEach { (playerUUID, domeData) ->

            // If shield deactivated, remove its indicators
            if (!domeData.active) {
                // Removal returns the billboard id, so the billboard is deleted only once even if
                // the dome stays inactive for many ticks.
                shieldBillboards.remove(playerUUID)?.let { billboardSystem.removeBillboard(it) }
                return@forEach  // Skip processing if inactive
            }

            // Shield is active - maintain indicators and block enemies
            val player = world.method_18470(playerUUID) ?: return@forEach

            val heldInMain = StaffUtil.getItemInStaff(player.method_6047()) == class_1802.field_8866
            val heldInOff  = StaffUtil.getItemInStaff(player.method_6079())  == class_1802.field_8866
            // The dome stays up only while a staff in either hand holds this item; otherwise it is
            // switched off here, its billboard removed, and the player notified.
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
                val box = class_238(pPos, pPos).method_1014(radius)

                // Push entities that are not allowed in the shield out of the bubble horizontally.
                val blocked = world.method_8333(player, box) { it.method_5805() }
                for (entity in blocked) {
                    if (isAllowedInShield(playerUUID, entity)) continue
                    val toEntity = entity.method_19538().method_1020(pPos)
                    // The query box is a cube of half-width radius, so its corners reach beyond
                    // the sphere; this distance check limits pushing to entities actually inside
                    // the sphere.
                    if (toEntity.method_1033() < radius) {
                        val dir = class_243(toEntity.field_1352, 0.0, toEntity.field_1350)
                        // An entity directly above or below the player has no horizontal offset,
                        // so the push falls back to +X rather than normalizing a near-zero vector.
                        val flat = if (dir.method_1033() < 1.0e-4) class_243(1.0, 0.0, 0.0)
                                   else dir.method_1029()
                        val pushStrength = 0.6
                        entity.method_5762(flat.field_1352 * pushStrength, 0.15, flat.field_1350 * pushStrength)
                        // Marking the entity ensures the changed velocity is sent to clients.
                        entity.field_6037 = true
                    }
                }

                // Projectiles entering the bubble are bounced outward.
                val projectiles = world.method_8390(
                    class_1676::class.java,
                    box
                ) { it.method_5805() && it.method_24921()?.method_5667() != playerUUID }
                for (proj in projectiles) {
                    val projPos = proj.method_19538()
                    val d = pPos.method_1022(projPos)
                    // Same sphere test as for entities, since the box also returns projectiles in
                    // its corners.
                    if (d >= radius) continue
                    // Bounce direction = projectile position relative to the player's center.
                    val outward = projPos.method_1020(pPos)
                    val outLen = outward.method_1033()
                    // A projectile at the player's center has no usable direction; it is sent
                    // straight up instead.
                    val normal = if (outLen < 1.0e-4) class_243(0.0, 1.0, 0.0)
                                 else outward.method_1021(1.0 / outLen)
                    // Outgoing speed is clamped, e.g. a 3.0 arrow leaves at 2.0 and a 0.1 one at
                    // 0.5, so slow projectiles still leave the bubble.
                    val speed = proj.method_18798().method_1033().coerceIn(0.5, 2.0)
                    val reflected = normal.method_1021(speed)
                    proj.method_5875(false) // the reflected projectile falls under gravity again
                    proj.method_18799(reflected)
                    proj.field_6037 = true
                    // These projectiles are also re-aimed through their own shoot call, with zero
                    // spread, so their heading matches the reflected velocity.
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
                // The billboard height follows the player's scale attribute: radius 4 at scale 2
                // gives 4 * 2 + 1.5 = 9.5 blocks above.
                val above = class_243(0.0, radius * pScale + 1.5, 0.0)
                // The shown number is the diameter, e.g. radius 4 prints 8.
                val sizeText = "§7attribute §b@s §egeneric.shield_size §7base set §a" + "%.0f".format(radius * 2)

                val existing = shieldBillboards[playerUUID]
                if (existing == null) {
                    val newBillboard = billboardSystem.createBillboard(world, player,
                        sizeText, above)
                    shieldBillboards[playerUUID] = newBillboard
                } else {
                    billboardSystem.setBillboardOffset(existing, above)
                    billboardSystem.updateBillboardText(existing, world, sizeText)
                }
            }

            // Broadcast shield state to all clients (change-only, plus a keepalive every 20 ticks)
            val server: MinecraftServer = world.method_8503()
            shieldDomes.forEach { (uuid, data) ->
                val changed = lastShieldBroadcast[uuid]?.let { it.first != data.active || it.second != data.radius } ?: true
                // Inactive domes get no keepalive: once the "off" state has been sent, they stay
                // silent until something changes.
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
            // Nothing is broadcast when all three collections are empty.
            if (shieldAllowed.isEmpty() && shieldVisualColor.isEmpty() && shieldJoiningOff.isEmpty()) return
            // Empty allow-lists are dropped from the packet; copies are taken so the packet is
            // built from lists separate from the live maps.
            val lists = shieldAllowed.mapValues { it.value.toList() }.filterValues { it.isNotEmpty() }
            val colors = HashMap(shieldVisualColor)
            val off = shieldJoiningOff.toList()
            ShieldSocialS2CPacket(lists, colors, off).broadcast(server)
        }

        /** Adjust a player's beam cast distance (clamped) */
        fun adjustBeamDistance(playerUUID: UUID, delta: Double) {
            // The first adjustment starts from the config default, itself clamped to 2..15, so the
            // result always stays in 2..15.
            val currentDistance = beamDistances.getOrPut(playerUUID) { getDefaultBeamDistance() }
            val newDistance = (currentDistance + delta).coerceIn(2.0, 15.0)
            beamDistances[playerUUID] = newDistance
        }

        /** Get player's current beam cast distance */
        fun getBeamDistance(playerUUID: UUID): Double {
            // Reading also stores the default, so a later config change does not affect players
            // who already have an entry.
            return beamDistances.getOrPut(playerUUID) { getDefaultBeamDistance() }
        }

        /** Projectile throw strength multiplier, clamped. */
        fun adjustProjectileThrow(playerUUID: UUID, delta: Double) {
            val cur = projectileThrow.getOrPut(playerUUID) { 1.0 }
            // Throw strength starts at 1.0 and is held within 0.3..2.5.
            projectileThrow[playerUUID] = (cur + delta).coerceIn(0.3, 2.5)
        }

        fun getProjectileThrow(playerUUID: UUID): Double =
            projectileThrow.getOrPut(playerUUID) { 1.0 }
    }
}
