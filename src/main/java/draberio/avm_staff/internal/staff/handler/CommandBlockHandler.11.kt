package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import kotlin.math.min
import net.minecraft.class_1297
import net.minecraft.class_1665
import net.minecraft.class_1668
import net.minecraft.class_1675
import net.minecraft.class_1676
import net.minecraft.class_1802
import net.minecraft.class_238
import net.minecraft.class_239
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3959
import opekope2.avm_staff.api.staff.StaffHandler
import draberio.avm_staff.content.ModSounds

class CommandBlockHandler : StaffHandler() {

    companion object {
        // ── Control mode state ────────────────────────────────────────────────
        private val controlModeActive = mutableSetOf<UUID>()
        private val controlCmdText    = mutableMapOf<UUID, String>()

        // Per-player: UUID of the projectile the player pre-loaded via control mode.
        // Cleared when used.
        private val loadedControlled = mutableMapOf<UUID, UUID>()

        // ── Control Mode: locked target ───────────────────────────────────────

        /**
         * Stores the ray-cast hit from the last right-click so the next fire
         * aims at exactly that point.
         * entityId == null means the player aimed at a block / empty space
         * (point is the exact hit position; no tracking).
         */
        class ControlTarget(val entityId: Int?, val point: class_243)

        private val controlTargets = mutableMapOf<UUID, ControlTarget>()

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
            val e = t.entityId?.let { world.method_8469(it) }
            // A tracked entity that has despawned or died falls back to the point stored at lock
            // time, so the volley still has somewhere to go.
            return if (e != null && e.method_5805())
                e.method_19538().method_1031(0.0, e.method_17682() / 2.0, 0.0)
            else t.point
        }

        // ── 1st click: lock a target ──────────────────────────────────────────

        /** 1st right-click in control mode: locks a target (nearest entity in the
         *  ray, else the exact block / void point the player is looking at). */
        fun setControlTarget(player: class_3222) {
            try {
                if (player.method_5667() !in controlModeActive) return
                val world = player.method_37908() as? class_3218 ?: return

                val start  = player.method_33571()
                val look   = player.method_5720()
                val end    = start.method_1019(look.method_1021(64.0))

                // Prefer an entity under the crosshair.
                val box    = player.method_5829().method_18804(look.method_1021(64.0)).method_1014(2.0)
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
                    // A MISS means nothing was hit within 64 blocks, so the ray's end point serves
                    // as the target.
                    val point = if (hit.method_17783() == class_239.class_240.field_1333) end
                                else hit.method_17784()
                    target = ControlTarget(null, point)
                }

                controlTargets[player.method_5667()] = target

                val p = resolveTarget(world, target)
                world.method_14199(class_2398.field_11207,
                    p.field_1352, p.field_1351, p.field_1350, 20, 0.3, 0.3, 0.3, 0.02)
                world.method_8396(null, player.method_24515(),
                    ModSounds.BEAM_START, class_3419.field_15248, 0.7f, 1.8f)

                // Falls back to "that spot" both for block targets and for an entity that can no
                // longer be looked up by id.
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

                // remove, not get: each locked target is spent by exactly one volley, so a third
                // click without re-locking does nothing.
                val target = controlTargets.remove(player.method_5667()) ?: return
                val aim    = resolveTarget(world, target)

                // Eligible projectiles within the field around the player.
                val box   = class_238(player.method_19538(), player.method_19538()).method_1014(26.0)
                val pool  = world.method_8333(player, box) { isVolleyTarget(it) }
                // An empty field still consumes the locked target, because it was removed above.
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
            val from   = projectile.method_19538().method_1031(0.0, projectile.method_17682() / 2.0, 0.0)
            val toAim  = aim.method_1020(from)
            val dist   = toAim.method_1033()
            // Below 1e-4 blocks the direction is undefined and dividing by dist would blow up, so
            // the player's look direction is used instead.
            val unit   = if (dist < 1.0e-4) player.method_5720() else toAim.method_1021(1.0 / dist)
            // Speed per matched type; an unmatched projectile gets 2.5. The unit vector times
            // speed gives the motion, e.g. a trident aimed straight along +x moves (3.0, 0, 0) per
            // tick.
            val speed  = when (matchedType(projectile)) {
                null                  -> 2.5
                ProjectileType.TRIDENT -> 3.0
                ProjectileType.SPECTRAL -> 1.5
                ProjectileType.FIREBALL -> 1.2
                ProjectileType.WIND    -> 1.5
            }
            val motion = unit.method_1021(speed)
            projectile.method_5738("controlled")
            projectile.method_5738("cb_placed")
            projectile.method_5780("cb_released")
            // Reset before re-tagging and launching so the projectile is not left in the state a
            // previous control step put it in.
            projectile.field_5960 = false
            // Only class_1668 projectiles stay gravity-free after release; every other projectile
            // regains gravity so it arcs.
            projectile.method_5875(projectile is class_1668)
            (projectile as? class_1676)?.method_7432(player) // real shooter: hits hurt
            projectile.method_18799(motion)
            // Flags the velocity change so it is sent to clients instead of being seen only on the
            // server.
            projectile.field_6037 = true
            (projectile as? class_1665)?.apply {
                method_7438(2.5)
                field_7572 = class_1665.class_1666.field_7593
                // Re-issues the motion through the arrow's own launch call with the same speed and
                // a 0.5 spread, so arrows get the arrow-specific setup as well as the raw velocity
                // set above.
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
            try {
                if (player.method_5667() !in controlModeActive) return
                val world = player.method_37908() as? class_3218 ?: return
                val uuid  = player.method_5667()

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
                    val box  = class_238(player.method_19538(), player.method_19538()).method_1014(26.0)
                    val pool = world.method_8333(player, box) { isShootTarget(sel, it) }
                    projectile = if (pool.isNotEmpty()) pool.random()
                                 else spawnControlledProjectile(world, player, sel)
                }
                // Reached when there is nothing in range and spawning also fails; the shot is then
                // silently skipped.
                if (projectile == null) return

                // First move the projectile to the staff tip, then launch it.
                val tip = getStaffTipPositionStatic(player)
                // The entity is lowered by half its height so that its centre, not its feet, sits
                // at the staff tip; `from` below measures from that same centre.
                projectile.method_5808(
                    tip.field_1352,
                    tip.field_1351 - projectile.method_17682() / 2.0,
                    tip.field_1350, projectile.method_36454(), projectile.method_36455()
                )

                val from  = projectile.method_19538().method_1031(0.0, projectile.method_17682() / 2.0, 0.0)
                val toAim = aim.method_1020(from)
                val dist  = toAim.method_1033()
                // Same degenerate-distance guard as the volley: a projectile already at the aim
                // point flies along the look vector rather than dividing by a near-zero length.
                val unit  = if (dist < 1.0e-4) look else toAim.method_1021(1.0 / dist)
                val speed = when (matchedType(projectile)) {
                    null                  -> 2.5
                    ProjectileType.TRIDENT -> 3.0
                    ProjectileType.SPECTRAL -> 1.5
                    ProjectileType.FIREBALL -> 1.2
                    ProjectileType.WIND    -> 1.5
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
                // One load per player at a time; a second load does nothing until a shot consumes
                // the current one.
                if (player.method_5667() in loadedControlled) return  // already loaded

                val world = player.method_37908() as? class_3218 ?: return
                val uuid  = player.method_5667()

                val sel    = ControlSelection.fromIndex(getControlSelectionIndex(uuid))

                // Random eligible-in-radius projectile, or a fresh spawn tagged `controlled`.
                val box  = class_238(player.method_19538(), player.method_19538()).method_1014(26.0)
                val pool = world.method_8333(player, box) { isLoadTarget(sel, it) }
                val projectile = if (pool.isNotEmpty()) pool.random()
                                 else spawnControlledProjectile(world, player, sel)
                                      ?.also { it.method_5780("controlled") }
                if (projectile == null) return

                // Turn off gravity so it doesn't fall while loaded.
                projectile.method_5875(true)

                // Stored by UUID rather than entity reference, so the shot looks it up again in
                // the world and tolerates the entity having gone.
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
            val tip  = getStaffTipPositionStatic(player)
            val look = player.method_5720()
            // Orientation matching the player's look.
            val horiz = Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350)
            // atan2(x, z) gives the yaw from the horizontal look components, and pitch comes from
            // the vertical part over the horizontal length.
            val yaw   = Math.toDegrees(Math.atan2(look.field_1352, look.field_1350)).toFloat()
            val pitch = Math.toDegrees(Math.atan2(look.field_1351, horiz)).toFloat()

            val d    = tip.method_1020(entity.method_19538())
            val dist = d.method_1033()
            entity.method_5875(true)
            // Resetting fall distance each call stops damage from building up while the entity is
            // carried.
            entity.field_6017 = 0f             // kill fall-distance accumulation
            // Within 0.4 blocks the entity is snapped onto the tip rather than stepped, which
            // avoids overshooting back and forth around it.
            if (dist > 0.4) {
                // Capped at one block per call; the vector d scaled by step / dist has length
                // step.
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
            // Shader-style hash: the sine's large multiple keeps only its fractional part, so
            // nearby seeds give unrelated values; floor-subtraction yields [0, 1) and the final
            // map gives [-1, 1). Example: a fraction of 0.25 becomes 0.25 * 2 - 1 = -0.5.
            val s = Math.sin(seed * 12.9898) * 43758.5453
            return (s - Math.floor(s)) * 2.0 - 1.0
        }

        /** Total arrows (normal, spectral, tipped) in the main inventory; unlimited in creative. */
        private fun countArrows(player: class_3222): Int {
            // Creative players are treated as having unlimited arrows.
            if (player.method_7337()) return Int.MAX_VALUE
            // Only the main inventory list is counted.
            return player.method_31548().field_7547
                .filter {
                    it.method_7909() == class_1802.field_8107 ||
                        it.method_7909() == class_1802.field_8087 ||
                        it.method_7909() == class_1802.field_8236
                }
                .sumOf { it.method_7947() }
        }
    }
}
