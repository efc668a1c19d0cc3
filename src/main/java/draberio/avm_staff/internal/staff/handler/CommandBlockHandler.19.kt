package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import net.minecraft.class_1304
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2398
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_7923
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem

class CommandBlockHandler : StaffHandler() {

    companion object {
        private val shieldDomes = mutableMapOf<UUID, ShieldDomeData>()
        private val shieldBrokenUntil = mutableMapOf<UUID, Long>()
        private val billboardSystem = GenericBillboardSystem()
        private val shieldBillboards = mutableMapOf<UUID, UUID>()
        private val shieldAllowed = mutableMapOf<UUID, MutableSet<UUID>>()
        private val shieldAllowedEntities = mutableMapOf<UUID, MutableSet<UUID>>()

        // --- Shield whitelist: per-player set stored on the staff stack. "Allowed" (true) = on;
        //     "disabled" (false) = off. These also update the shared allowed sets. ---

        /** Toggle a player in the shield whitelist (on the held staff). Returns the new state
         *  (true = now allowed). */
        fun toggleShieldFriendOnStaff(player: class_3222, friend: UUID, name: String): Boolean {
            val stack = player.method_6047()
            if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return false
            val wl = staffWhitelist(stack)
            // The new state is the opposite of what is stored on the stack, not of the shared set,
            // so the stack is authoritative.
            val now = !wl.hasPlayer(friend)
            stack.method_57379(WL_COMP, wl.withPlayer(friend, name, now))
            // The shared set is keyed by the staff holder, so every change is mirrored there for
            // lookups that do not read the stack.
            val set = shieldAllowed.getOrPut(player.method_5667()) { mutableSetOf() }
            if (now) set.add(friend) else set.remove(friend)
            return now
        }

        /** Explicitly set a player's shield state on the staff: true = on, false = off. */
        fun setShieldFriendOnStaff(player: class_3222, friend: UUID, name: String, allowed: Boolean) {
            val stack = player.method_6047()
            if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return
            stack.method_57379(WL_COMP, staffWhitelist(stack).withPlayer(friend, name, allowed))
            val set = shieldAllowed.getOrPut(player.method_5667()) { mutableSetOf() }
            if (allowed) set.add(friend) else set.remove(friend)
        }

        /** Toggle an entity in the shield whitelist on the held staff. Returns the new state
         *  (true = on). A mount that is being ridden stays whitelisted. */
        fun toggleShieldEntityOnStaff(player: class_3222, entity: UUID, name: String, type: String): Boolean {
            val stack = player.method_6047()
            if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return false
            val wl = staffWhitelist(stack)
            // A ridden mount can only be turned on here: if missing it is added, and the call
            // reports true without ever removing it.
            if (isShieldMount(player, entity)) {
                if (!wl.hasEntity(entity)) addShieldEntityOnStaff(player, entity, name, type)
                return true
            }
            val now = !wl.hasEntity(entity)
            stack.method_57379(WL_COMP, wl.withEntity(entity, name, type, now))
            val set = shieldAllowedEntities.getOrPut(player.method_5667()) { mutableSetOf() }
            if (now) set.add(entity) else set.remove(entity)
            return now
        }

        private fun addShieldEntityOnStaff(player: class_3222, entity: UUID, name: String, type: String) {
            val stack = player.method_6047()
            if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return
            val wl = staffWhitelist(stack)
            if (wl.hasEntity(entity)) return
            stack.method_57379(WL_COMP, wl.withEntity(entity, name, type, true))
            shieldAllowedEntities.getOrPut(player.method_5667()) { mutableSetOf() }.add(entity)
        }

        /** True while the player is actively riding this entity. Mounts are removable from the shield
         *  whitelist only after the player gets off. */
        fun isShieldMount(player: class_3222, entity: UUID): Boolean =
            player.method_5854()?.method_5667() == entity

        /** Explicitly set an entity's shield state on the staff: true = on, false = off. Active mounts
         *  cannot be switched off. */
        fun setShieldEntityOnStaff(player: class_3222, entity: UUID, allowed: Boolean) {
            // Switching an active mount off is ignored before the stack is even checked, so the
            // mount stays on the staff while ridden.
            if (!allowed && isShieldMount(player, entity)) return
            val stack = player.method_6047()
            if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return
            val wl = staffWhitelist(stack)
            val e = wl.entities.firstOrNull { it.id == entity }
            // Falls back to placeholder name and type when the entity was never stored, so
            // switching on an unknown uuid still creates a record.
            val name = e?.name ?: "?"
            val type = e?.type ?: ""
            stack.method_57379(WL_COMP, wl.withEntity(entity, name, type, allowed))
            val set = shieldAllowedEntities.getOrPut(player.method_5667()) { mutableSetOf() }
            if (allowed) set.add(entity) else set.remove(entity)
        }

        /** Server tick: if the player holds a staff with ability 5 and is riding a non-player living mount,
         *  whitelist that mount on the staff and tell the player. */
        fun tickShieldMountWhitelist(world: class_3218) {
            for (player in world.method_18456()) {
                if (heldStaffAbility(player) != 5) continue
                val mount = player.method_5854() as? class_1309 ?: continue
                // Player mounts are excluded, so riding another player never whitelists them as an
                // entity.
                if (mount is class_1657) continue
                val owner = player.method_5667()
                val mountUuid = mount.method_5667()
                // Skips mounts already in the owner's shared set, so the chat message is sent only
                // on the tick the mount is first added.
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
            for (p in world.method_8503().method_3760().method_14571()) {
                // Clears the shared set even when the player is not holding the staff; the stack
                // whitelist is only updated for the held staff.
                shieldAllowedEntities[p.method_5667()]?.remove(deadUuid)
                val stack = p.method_6047()
                if (StaffUtil.getItemInStaff(stack) == class_1802.field_8866) {
                    val wl = staffWhitelist(stack)
                    if (wl.hasEntity(deadUuid)) {
                        stack.method_57379(WL_COMP, wl.withEntity(deadUuid, "", "", false))
                    }
                }
            }
        }

        /** True when the player is a whitelisted friend inside another player's active dome. */
        fun isProtectedByFriendShield(player: class_3222): Boolean {
            for ((ownerUuid, dome) in shieldDomes) {
                if (dome.active && ownerUuid != player.method_5667()) {
                    if (isShieldFriend(ownerUuid, player.method_5667())) {
                        // Domes whose owner is not in the same world as the player are skipped
                        // rather than treated as covering them.
                        val owner = player.method_51469().method_18470(ownerUuid) ?: continue
                        // Compares squared distances to avoid a square root; e.g. radius 4 covers
                        // owners up to 16 squared-distance away.
                        if (owner.method_5858(player) <= dome.radius * dome.radius) return true
                    }
                }
            }
            return false
        }

        /**
         * Clamped to 1.5..8.0 on every read, so a config value of 20 yields 8.0; the same range is
         * kept by adjustDomeRadius.
         */
        private val DEFAULT_DOME_RADIUS: Double
            get() = CommandBlockConfig.defaultDomeRadius.coerceIn(1.5, 8.0)

        fun chipStaffDurability(user: class_3222, stack: class_1799, amount: Int) {
            if (!CommandBlockConfig.staffDurabilityOnUse) return
            // Items with no max damage are never chipped, and zero or negative amounts are
            // ignored.
            if (stack.method_7936() > 0 && amount > 0) {
                stack.method_7970(amount, user, class_1304.field_6173)
            }
        }

        // ── Shield Dome helpers ────────────────────────────────────────────────

        fun adjustDomeRadius(playerUUID: UUID, delta: Double) {
            // The first adjustment creates an inactive dome at the default radius, then applies
            // the delta, e.g. 5.0 + 4.0 is clamped to 8.0.
            val data = shieldDomes.getOrPut(playerUUID) { ShieldDomeData(DEFAULT_DOME_RADIUS, false) }
            data.radius = (data.radius + delta).coerceIn(1.5, 8.0)
        }

        /**
         * Unlike getShieldDomeRadius, this creates and stores an inactive record for an unknown
         * player.
         */
        fun getDomeRadius(playerUUID: UUID): Double =
            shieldDomes.getOrPut(playerUUID) { ShieldDomeData(DEFAULT_DOME_RADIUS, false) }.radius

        fun toggleShieldDome(playerUUID: UUID): Boolean {
            val data = shieldDomes.getOrPut(playerUUID) { ShieldDomeData(DEFAULT_DOME_RADIUS, false) }
            // Turning the dome off keeps the remaining durability; only switching on refills it.
            data.active = !data.active
            // Entering the on state always starts from full durability.
            if (data.active) {
                val max = CommandBlockConfig.shieldMaxDamage
                data.maxDurability = max
                data.durabilityLeft = max
            }
            return data.active
        }

        fun isShieldDomeActive(playerUUID: UUID): Boolean = shieldDomes[playerUUID]?.active ?: false

        /**
         * Reads without creating a record, falling back to the clamped default radius.
         */
        fun getShieldDomeRadius(playerUUID: UUID): Double = shieldDomes[playerUUID]?.radius ?: DEFAULT_DOME_RADIUS

        /** 0..1 remaining dome durability. 1 when durability is off / unused. */
        fun getShieldDurabilityFraction(playerUUID: UUID): Float {
            if (!CommandBlockConfig.shieldDurabilityEnabled) return 1f
            val d = shieldDomes[playerUUID] ?: return 1f
            // A non-positive maximum would divide by zero or flip the sign, so it counts as full.
            if (d.maxDurability <= 0.0) return 1f
            // E.g. 15 left of 60 gives 0.25; the clamp keeps overshoot below zero at 0.
            return (d.durabilityLeft / d.maxDurability).toFloat().coerceIn(0f, 1f)
        }

        /** Route damage taken by a shielded player through the dome's health pool. Returns true when
         *  the dome absorbed the hit, false if the dome is off. */
        fun absorbShieldDamage(player: class_3222, amount: Float): Boolean {
            val data = shieldDomes[player.method_5667()] ?: return false
            if (!data.active) return false
            if (CommandBlockConfig.shieldDurabilityEnabled && amount > 0f) {
                data.durabilityLeft -= amount
                // The check runs after the subtraction, so one large hit can push durabilityLeft
                // below zero before the dome breaks; the hit is still reported as absorbed.
                if (data.durabilityLeft <= 0.0) breakShieldDome(player)
            }
            // Returns true even when durability is disabled or amount is zero or negative, so an
            // active dome absorbs every hit for free in that mode.
            return true
        }

        /** Shatter the dome: deactivate, start the 10s cooldown, and burst particles. */
        private fun breakShieldDome(player: class_3222) {
            val data = shieldDomes[player.method_5667()] ?: return
            data.active = false
            data.durabilityLeft = 0.0
            // Also clears the shared active state so other systems see the dome as off.
            setShieldActive(player.method_5667(), false)
            // The cooldown is wall-clock time, not game ticks, so it runs at the same rate
            // whatever the tick rate.
            shieldBrokenUntil[player.method_5667()] = System.currentTimeMillis() + 10000L
            // The billboard id is removed from the map before the billboard itself, so a second
            // break does not remove it twice.
            val bid = shieldBillboards.remove(player.method_5667())
            if (bid != null) billboardSystem.removeBillboard(bid)
            // Server-side state is already reset above; only the particles, sound and message need
            // a server world.
            val world = player.method_37908() as? class_3218 ?: return
            // Effects are centred half a radius above the player's feet, spread 0.4 of the radius
            // on each axis.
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
    }
}
