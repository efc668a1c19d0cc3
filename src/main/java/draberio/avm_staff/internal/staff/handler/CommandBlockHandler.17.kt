package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import kotlin.math.abs
import net.minecraft.class_1269
import net.minecraft.class_1297
import net.minecraft.class_1299
import net.minecraft.class_1676
import net.minecraft.class_1802
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_7923
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.internal.event_handler.PlacementMode

class CommandBlockHandler : StaffHandler() {

    companion object {

        /** Shared billboard system for command text display */
        internal val billboardSystem = GenericBillboardSystem()

        // ===== Fill Region State =====

        private val fillPos1 = mutableMapOf<UUID, class_2338>()
        private val fillPreviewBillboards = mutableMapOf<UUID, UUID>()

        fun fillSecondPos(world: class_3218, user: class_3222, clickedPos: class_2338): class_1269 {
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

            // Bounds are inclusive, so a selection from x=0 to x=2 spans 3 blocks on that axis;
            // one clicked block twice gives volume 1.
            val volume = (maxX - minX + 1).toLong() *
                    (maxY - minY + 1).toLong() *
                    (maxZ - minZ + 1).toLong()

            // The cap of 32768 matches the vanilla fill command limit; computing volume as Long
            // keeps wide selections from overflowing Int before the check.
            if (volume > 32768L) {
                user.method_7353(
                    class_2561.method_43470("§7[§aFill§7] §cRegion too large: §f$volume§c (max 32768)"),
                    true
                )
                return class_1269.field_5814
            }

            // The non-null assertion holds because the earlier check returns when a block is
            // missing outside remove mode.
            val fillState = if (removeMode) class_2246.field_10124.method_9564() else selectedBlock!!.method_7711().method_9564()
            // One mutable position is reused for every cell instead of allocating a new one per
            // block.
            val pos = class_2338.class_2339()
            var placed = 0

            for (x in minX..maxX) {
                for (y in minY..maxY) {
                    for (z in minZ..maxZ) {
                        pos.method_10103(x, y, z)
                        val existingState = world.method_8320(pos)
                        // Skipping blocks already in the target state keeps them out of the placed
                        // count, so it reports only real changes.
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

            // The preview and stored Pos1 are cleared only after a successful fill; the early
            // returns keep Pos1 so the user can pick another second corner.
            removeFillPreview(user.method_5667())
            fillPos1.remove(user.method_5667())

            // Show billboard with the fill command
            val blockId = if (removeMode) "air" else class_7923.field_41175.method_10221(selectedBlock!!.method_7711()).method_12832()
            val fillCmd = "fill $minX $minY $minZ $maxX $maxY $maxZ $blockId"
            val displayCmd = colorizeBillboard(fillCmd)
            // Adding 0.5 centres the billboard on the middle of the blocks, e.g. corners 0 and 3
            // give 2.0.
            val center = class_243((minX + maxX) / 2.0 + 0.5, (minY + maxY) / 2.0 + 0.5, (minZ + maxZ) / 2.0 + 0.5)
            showCommandBillboardAt(world, user, center, displayCmd)

            val blockName = if (removeMode) "air §a(removed)" else selectedBlock!!.method_7848().string
            user.method_7353(
                class_2561.method_43470("§7[§aFill§7] §aFilled §f$placed§a blocks of $blockName"),
                true
            )
            return class_1269.field_5812
        }

        private fun tickFillPreviews(world: class_3218) {
            if (fillPos1.isEmpty()) return

            for ((playerUuid, pos1) in fillPos1) {
                val player = world.method_18470(playerUuid) as? class_3222
                // A player missing from this world has the billboard removed, but their Pos1 entry
                // stays in the map.
                if (player == null) { removeFillPreview(playerUuid); continue }

                val staffStack = player.method_6047()
                val selectedAbility = staffStack.method_57825(
                    DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1)
                ).selectedAbility

                // The preview lives only while the staff holds the item checked here, ability 3 is
                // selected and the placement mode is FILL; otherwise its billboard is removed.
                if (StaffUtil.getItemInStaff(staffStack) != class_1802.field_8866 || selectedAbility != 3 || getPlacementMode(playerUuid) != PlacementMode.FILL) {
                    removeFillPreview(playerUuid)
                    continue
                }

                val pos2 = getLookTargetBlock(world, player)
                val blockItem = getSelectedBlock(playerUuid)
                val blockName = blockItem?.method_7711()?.method_9539()?.removePrefix("block.minecraft.")?.removePrefix("block.") ?: "block"

                // This volume is only for display and is not capped here, so the preview can show
                // a number larger than the fill will accept.
                val volume = (abs(pos2.method_10263() - pos1.method_10263()) + 1).toLong() *
                        (abs(pos2.method_10264() - pos1.method_10264()) + 1) *
                        (abs(pos2.method_10260() - pos1.method_10260()) + 1)
                val text = "§bfill §6${pos1.method_10263()} ${pos1.method_10264()} ${pos1.method_10260()} §e${pos2.method_10263()} ${pos2.method_10264()} ${pos2.method_10260()} §a$blockName §8($volume)"

                val currentId = fillPreviewBillboards[playerUuid]
                // A dead or missing billboard is replaced by a new one placed two blocks above the
                // centre of Pos1; a live one only gets its text updated.
                if (currentId != null && billboardSystem.isBillboardAlive(currentId)) {
                    billboardSystem.updateBillboardText(currentId, world, text)
                } else {
                    currentId?.let { billboardSystem.removeBillboard(it) }
                    val billboardPos = pos1.method_46558().method_1031(0.0, 2.0, 0.0)
                    val id = billboardSystem.createBillboard(world, billboardPos, text)
                    fillPreviewBillboards[playerUuid] = id
                }
            }
        }

        // ===== Advanced Control State =====
        private val advancedControlEnabled = mutableMapOf<UUID, Boolean>()
        private val projectileTypes = mutableMapOf<UUID, Int>()
        private val lastProjectileLaunch = mutableMapOf<UUID, Long>()

        fun setAdvancedControl(playerUuid: UUID, enabled: Boolean) {
            advancedControlEnabled[playerUuid] = enabled
        }

        fun isAdvancedControlEnabled(playerUuid: UUID): Boolean {
            return advancedControlEnabled[playerUuid] ?: false
        }

        fun setProjectileType(playerUuid: UUID, typeIndex: Int) {
            projectileTypes[playerUuid] = typeIndex
            // Choosing a built-in type drops any custom projectile, since the custom one would
            // otherwise override it.
            customProjectiles.remove(playerUuid)
        }

        fun getProjectileType(playerUuid: UUID): ProjectileType {
            val typeIndex = projectileTypes[playerUuid] ?: 0
            return ProjectileType.fromIndex(typeIndex)
        }

        // ===== Custom Projectile State (entity id e.g. "minecraft:llama_spit") =====
        private val customProjectiles = mutableMapOf<UUID, String>()

        fun setCustomProjectile(playerUuid: UUID, entityId: String) {
            customProjectiles[playerUuid] = entityId
        }

        fun getCustomProjectile(playerUuid: UUID): String? = customProjectiles[playerUuid]

        fun clearCustomProjectile(playerUuid: UUID) { customProjectiles.remove(playerUuid) }

        fun launchProjectile(player: class_3222, isHolding: Boolean) {
            val world = player.method_37908() as? class_3218 ?: return
            val currentTime = world.method_8510()
            val lastLaunch = lastProjectileLaunch[player.method_5667()] ?: 0L
            // The cooldown is at least 1 tick, so a zero or negative config value cannot remove
            // the limit.
            val baseCd = CommandBlockConfig.projectileFireCooldown.toLong().coerceAtLeast(1)
            // Holding fires at the base cooldown; single launches wait twice as long.
            val cooldown = if (isHolding) baseCd else baseCd * 2
            // With no earlier launch the last time counts as 0, so the first shot fires once world
            // time reaches the cooldown.
            if (currentTime - lastLaunch < cooldown) return
            // The timestamp is recorded before the launch, so a failed custom launch still uses up
            // the cooldown.
            lastProjectileLaunch[player.method_5667()] = currentTime
            // A custom projectile overrides the built-in type.
            val custom = getCustomProjectile(player.method_5667())
            if (custom != null) { launchCustomProjectile(player, world, custom); return }
            when (getProjectileType(player.method_5667())) {
                ProjectileType.ARROW -> launchArrowBarrage(player, world)
                ProjectileType.FIREBALL -> launchFireball(player, world)
                ProjectileType.TNT -> launchTNT(player, world)
                ProjectileType.FOOD -> launchFood(player, world)
            }
        }

        /** Create an entity, returning null if it can't be instantiated from a bare world. */
        private fun safeCreate(type: class_1299<*>, world: class_3218): class_1297? =
            runCatching { type.method_5883(world) }.getOrNull()

        private fun launchCustomProjectile(player: class_3222, world: class_3218, entityId: String) {
            // An unparsable id returns silently, while a valid id with no registered entity type
            // sends a message.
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
            val eye = player.method_5828(1.0f)
            val spawn = getStaffTipPositionStatic(player)
            val speed = 1.6
            // The entity spawns at the staff tip with the player's yaw and pitch.
            entity.method_5808(spawn.field_1352, spawn.field_1351, spawn.field_1350, player.method_36454(), player.method_36455())
            // Projectiles get the player as owner and an aimed velocity with divergence 1.0; other
            // entities just get the look vector scaled by the same speed.
            if (entity is class_1676) {
                entity.method_7432(player)
                entity.method_7485(eye.field_1352, eye.field_1351, eye.field_1350, speed.toFloat(), 1.0f)
            } else {
                // Non-projectile (mob etc.): give it the same launch velocity.
                entity.method_18799(eye.method_1021(speed))
                // Marking the velocity as changed makes the new motion get sent to clients.
                entity.field_6037 = true
            }
            world.method_8649(entity)
            world.method_8396(null, player.method_24515(), class_3417.field_14873, class_3419.field_15248, 0.7f, 1.0f)
        }

    }

}
