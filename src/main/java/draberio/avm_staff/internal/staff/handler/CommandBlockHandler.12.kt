package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import kotlin.math.atan2
import kotlin.math.sqrt
import net.minecraft.class_1297
import net.minecraft.class_1541
import net.minecraft.class_1542
import net.minecraft.class_1665
import net.minecraft.class_1667
import net.minecraft.class_1668
import net.minecraft.class_1676
import net.minecraft.class_1677
import net.minecraft.class_1747
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2338
import net.minecraft.class_238
import net.minecraft.class_239
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_3959
import net.minecraft.class_9334
import opekope2.avm_staff.api.staff.StaffHandler
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem

class CommandBlockHandler : StaffHandler() {

    companion object {

        /** Per-player toggle: uuid present means Control mode is active. */
        private val controlModeActive = mutableSetOf<UUID>()

        private val controlBillboards = mutableMapOf<UUID, UUID>()   // playerUuid → billboardUuid

        /** Last command string shown in the control billboard. */
        private val controlCmdText = mutableMapOf<UUID, String>()

        /** Consume one arrow. False if none available. */
        private fun consumeOneArrow(player: class_3222): Boolean {
            // Creative players never lose an arrow and always succeed, even with an empty
            // inventory.
            if (player.method_7337()) return true
            val inv = player.method_31548()
            // Stops at the first matching stack, so exactly one arrow is removed per call.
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
            // The default text is shown until a summon has recorded a command for this player.
            val cmd = controlCmdText[player.method_5667()]
                ?: "§bdata merge entity §e@e[tag=controlled,sort=random,limit=1] §7{§eMotion§7:[§a~§7,§a~§7,§a~§7]}"
            val text = cmd
            val existing = controlBillboards[player.method_5667()]
            if (existing == null) {
                // The billboard floats 2.7 blocks above the player.
                val uuid = billboardSystem.createBillboard(world, player, text, class_243(0.0, 2.7, 0.0))
                controlBillboards[player.method_5667()] = uuid
            } else {
                billboardSystem.updateBillboardText(existing, world, text)
            }
        }

        private fun matchesSelection(e: class_1297, sel: ControlSelection): Boolean = when (sel) {
            ControlSelection.ARROW    -> e is class_1665
            ControlSelection.FIREBALL -> e is class_1668
            ControlSelection.TNT      -> e is class_1541
            ControlSelection.FOOD     -> e is class_1542
            ControlSelection.RANDOM   -> true
        }

        private fun matchedType(e: class_1297): ProjectileType? = when (e) {
            is class_1665 -> ProjectileType.ARROW
            is class_1668 -> ProjectileType.FIREBALL
            is class_1541 -> ProjectileType.TNT
            is class_1542 -> ProjectileType.FOOD
            else          -> null
        }

        /** Types the player can spawn from their inventory; every type when nothing is consumed. */
        private fun ownedControlTypes(player: class_3222): List<ProjectileType> {
            // With consumption off, every type counts as owned, whatever the inventory holds.
            if (player.method_7337() || !CommandBlockConfig.controlConsumeArrows) return ProjectileType.entries.toList()
            val inv = player.method_31548()
            return buildList {
                if (inv.field_7547.any { it.method_7909() == class_1802.field_8107
                                 || it.method_7909() == class_1802.field_8087
                                 || it.method_7909() == class_1802.field_8236 }) add(ProjectileType.ARROW)
                if (inv.field_7547.any { it.method_7909() == class_1802.field_8814 })    add(ProjectileType.FIREBALL)
                if (inv.field_7547.any { it.method_7909() == class_1802.field_8626 })    add(ProjectileType.TNT)
                // Any stack carrying the food component qualifies, but the spawned food is always
                // one of three fixed items.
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
            // A fixed selection is used as is; RANDOM picks among the types the player owns, and
            // an empty choice aborts with null.
            val type = sel.projectileType
                ?: ownedControlTypes(player).randomOrNull()
                ?: return null
            // Only arrows are taken from the inventory here; fireballs, TNT and food are spawned
            // without spending any item.
            if (type == ProjectileType.ARROW && !player.method_7337() && CommandBlockConfig.controlConsumeArrows) {
                if (!consumeOneArrow(player)) return null   // no arrows, abort
            }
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
                    // A fuse of 80 ticks is about four seconds at 20 ticks per second.
                    tnt.method_6967(80)
                    tnt
                }
                ProjectileType.FOOD -> {
                    // One of the three food items is picked at random on each spawn.
                    val food = listOf(class_1802.field_8279, class_1802.field_8229, class_1802.field_8176).random()
                    val item = class_1542(world, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, class_1799(food))
                    item
                }
            }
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

                // The cap is read from config on every call, so a change applies to the next
                // summon.
                val maxPool: Int = CommandBlockConfig.maxControlledProjectiles.toInt()
                // The swarm count only sees tagged entities within 26 blocks of the player, so
                // controlled entities farther away do not count toward the cap.
                val poolNow = world.method_8333(player,
                    class_238(player.method_19538(), player.method_19538()).method_1014(26.0)) { it.method_5752().contains("controlled") }.size
                if (poolNow >= maxPool) {
                    player.method_7353(
                        class_2561.method_43470("§7[§cControl§7] §eSwarm full §7(§f$maxPool§7)"), true)
                    return
                }

                // ---- raycast along the player's look direction ----
                val start = player.method_33571()
                val look = player.method_5720()
                val now = 24.0
                val end = start.method_1019(look.method_1021(now))
                val hit = world.method_17742(class_3959(start, end,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player))
                // A miss leaves the impact at the full 24-block ray end; only a real hit gets
                // backed off toward the player.
                val impact = if (hit.method_17783() == class_239.class_240.field_1333) end else hit.method_17784()
                // Spawn slightly short of the hit face so the projectile doesn't start
                // right at the block. Back off by 0.6 along the ray.
                val at = if (hit.method_17783() == class_239.class_240.field_1333) impact
                         else impact.method_1020(look.method_1021(0.6))

                // If the selected type can't be spawned, nothing is summoned.
                val sel = ControlSelection.fromIndex(getControlSelectionIndex(player.method_5667()))
                val e = spawnControlledProjectile(world, player, sel, at) ?: return

                // The controlled tag is what the swarm count and the pool release look for.
                e.method_5780("controlled")
                e.method_5780("cb_placed")
                e.method_5875(true)
                // Velocity is zeroed after gravity is turned off so the entity hangs in place at
                // the aim point.
                e.method_18799(class_243.field_1353)
                e.field_6037 = true
                // Face the entity back toward the player's eyes.
                val back = player.method_33571().method_1020(at)
                // The horizontal length feeds the pitch, e.g. a back vector (3, 4, 0) gives bh 3
                // and pitch atan2(4, 3) ≈ 53°.
                val bh = sqrt(back.field_1352 * back.field_1352 + back.field_1350 * back.field_1350)
                val sYaw = Math.toDegrees(atan2(back.field_1352, back.field_1350)).toFloat()
                val sPitch = Math.toDegrees(atan2(back.field_1351, bh)).toFloat()
                e.method_5808(at.field_1352, at.field_1351, at.field_1350, sYaw, sPitch)

                // Let it pass through blocks and make the player its owner.
                e.field_5960 = true
                (e as? class_1676)?.method_7432(player)
                // Arrows get zero damage and the pickup state set here, overriding the one set at
                // spawn.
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
                // Any failure is printed and swallowed, so a summon error never reaches the
                // caller.
                ex.printStackTrace()
            }
        }

        /** Entity id shown in the summon command for [sel]. */
        private fun controlSummonName(sel: ControlSelection): String = when (sel.projectileType) {
            ProjectileType.ARROW    -> "arrow"
            ProjectileType.FIREBALL -> "small_fireball"
            ProjectileType.TNT      -> "tnt"
            ProjectileType.FOOD     -> "item"
            // RANDOM has no fixed type, so the text names an arrow even when another type was
            // spawned.
            null                    -> "arrow"   // no fixed type: shows an arrow
        }

        /**
         * Clear `controlled` pool tag once no other player in the world is controlling.
         */
        private fun releaseControlledPool(world: class_3218, player: class_3222) {
            // Another controller only counts if that UUID resolves to a player in this same world;
            // a controller in another world does not keep the tags alive here.
            val othersControlling = controlModeActive.any { it != player.method_5667() && world.method_18470(it) != null }
            if (othersControlling) return
            // Every tagged entity in the world is released, including ones summoned by the player
            // who is leaving, since the tag carries no owner.
            for (e in world.method_27909()) {
                if (e.method_5752().contains("controlled")) {
                    e.method_5738("controlled")
                    e.method_5875(false)                   // restore gravity
                }
            }
        }

        // =========== Shield (Bouclier) ============

        /** every player with the shield currently on . */
        private val activeShields = mutableSetOf<UUID>()

        /** Deadline (ms epoch) of a player's shield-break cooldown, keyed on player UUID. */
        private val shieldBrokenUntil = mutableMapOf<UUID, Long>()

        /** Milliseconds left on the shield-break cooldown for [uuid] (0 when usable). */
        fun shieldCooldownRemaining(uuid: UUID): Long =
            ((shieldBrokenUntil[uuid] ?: 0L) - System.currentTimeMillis()).coerceAtLeast(0L)

        fun isShieldActive(playerUuid: UUID): Boolean = playerUuid in activeShields

        fun setShieldActive(playerUuid: UUID, active: Boolean) {
            if (active) activeShields.add(playerUuid)
            else        activeShields.remove(playerUuid)
        }

        // ================= Selected Block (Selection Bloc) ================

        private val selectedBlocks = mutableMapOf<UUID, class_1747>()

        fun setSelectedBlock(playerUuid: UUID, block: class_1747) {
            selectedBlocks[playerUuid] = block
        }

        fun getSelectedBlock(playerUuid: UUID): class_1747? {
            return selectedBlocks[playerUuid]
        }

        fun placeStairStep(world: class_3218, player: class_3222) {
            val uuid = player.method_5667()
            val selectedBlock = getSelectedBlock(uuid) ?: return

            // Block at the player's feet (stair step position)
            val feetX = player.method_23317()
            // The small lift keeps the position inside the block at the feet when the player
            // stands exactly on a block edge.
            val feetY = player.method_23318() + 0.1
            val feetZ = player.method_23321()
            val feetPos = class_2338.method_49637(feetX, feetY, feetZ)

            // Only place if the target block is replaceable
            if (!world.method_8320(feetPos).method_45474()) return

            // Place actual block
            world.method_8501(feetPos, selectedBlock.method_7711().method_9564())

            // Play block sound
            val soundGroup = selectedBlock.method_7711().method_9564().method_26231()
            // Volume and pitch come from the placed block's own sound group.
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

        private val favoriteBlocks = mutableMapOf<UUID, MutableSet<class_1747>>()

        /**
         * Toggle a block in a player's favorites.
         */
        fun toggleFavoriteBlock(playerUuid: UUID, block: class_1747) {
            val favs = favoriteBlocks.getOrPut(playerUuid) { mutableSetOf() }
            // Calling twice with the same block leaves the favorites unchanged.
            if (block in favs) favs.remove(block)
            else favs.add(block)
        }

        private val billboardSystem = GenericBillboardSystem()

        // Persistent single-block billboards, keyed by player UUID
        private val singleBlockBillboards = mutableMapOf<UUID, Long>()

        /**
         * Tick the single-block billboards, dropping the entries that have ended.
         */
        fun tickSingleBlockBillboards(world: class_3218) {
            singleBlockBillboards.entries.removeIf { (playerUuid, _) ->
                val player = world.method_8503()?.method_3760()?.method_14602(playerUuid) ?: return@removeIf true
                // The entry is kept while the billboard tick returns a value; a null return ends
                // it.
                billboardSystem.tickInvertBillboard(world, playerUuid, player.method_33571(), listOf("§7local effect: §bSwitch")) == null
            }
        }
    }
}
