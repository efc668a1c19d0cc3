package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import net.minecraft.class_1294
import net.minecraft.class_1308
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_2338
import net.minecraft.class_238
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3486
import net.minecraft.class_7923
import opekope2.avm_staff.api.staff.StaffHandler
import draberio.avm_staff.internal.networking.s2c.play.ElectrifiedStateS2CPacket

class CommandBlockHandler : StaffHandler() {

    init {
        // The companion functions reach instance members through the most recently constructed
        // handler.
        instance = this
    }

    companion object {
        private var instance: CommandBlockHandler? = null
        // Command block placement: player UUID -> block item to place
        private val placementBlocks = mutableMapOf<UUID, class_1799>()
        // Command block placement rotation: player UUID -> (rotX, rotY, rotZ) in 90-degree steps
        private val placementRotations = mutableMapOf<UUID, Triple<Int, Int, Int>>()
        // Electrified blocks: BlockPos -> tick when electrified
        private val electrifiedBlocks = mutableMapOf<class_2338, Long>()
        // Electrified entities: Entity UUID
        private val electrifiedEntities = mutableSetOf<UUID>()

        /** Adjust placement rotation for a player by deltas in 90-degree steps. */
        fun adjustPlacementRotation(playerUuid: UUID, deltaX: Int, deltaY: Int, deltaZ: Int) {
            // getOrPut stores the zero rotation on first use, so the write below always updates an
            // existing entry.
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
            placementBlocks[playerUuid] = block.method_7972()
        }

        fun getPlacementBlock(playerUuid: UUID): class_1799? = placementBlocks[playerUuid]

        // --- Electrify ---

        fun electrifyBlock(pos: class_2338, world: class_3218) {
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

        fun electrifyEntityFromPacket(player: class_3222, entityId: Int) {
            // Ability index 2 is the electrify switch. When it is disabled the player only gets
            // the message and nothing changes.
            if (isAbilityDisabled(2)) {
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

            // The player themself, dead targets and targets that fail method_7325 are ignored
            // silently, with no message.
            if (target == player || !target.method_5805() || target.method_7325()) return
            if (player.method_5858(target) > 64.0) {
                player.method_7353(class_2561.method_43470("§7[§eElectrify§7] §cToo far away."), true)
                return
            }

            // Both the in-memory set and the entity's tag are checked. The tag stays on the
            // entity, while the set is only rebuilt from tags every 40 ticks, so either one alone
            // can lag.
            if (isEntityElectrified(target.method_5667()) || "avm_cb_electrified" in target.method_5752()) {
                player.method_7353(
                    class_2561.method_43470("§7[§eElectrify§7] §eAlready electrified"), true
                )
                return
            }

            electrifyEntity(target.method_5667())
            target.method_5780("avm_cb_electrified")

            // Only non-players get the flags set here. Players are frozen through their own path
            // so their state can be cleared in removeElectrifiedEntity.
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
            recordCommandUndo(player.method_5667(), "electrify ${target.method_5477().string}") {
                removeElectrifiedEntity(tid, world)
                (world.method_14190(tid) as? class_1309)?.method_5738("avm_cb_electrified")
            }

            // runCatching keeps a visuals failure from undoing or interrupting the electrify
            // already applied. If no handler instance exists yet, no visuals are shown.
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

            // Un-electrify succeeds if either the set or the tag marks the entity, so a stale tag
            // alone can still be cleared.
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
         * With no world, only the tracking entry is removed. The entity's tag and frozen state are
         * left as they are.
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

        fun onElectrifiedBlockHit(player: class_3222, pos: class_2338) {
            val world = player.method_51469()
            val blockCenter = class_243.method_24953(pos)
            // The push direction points from the block centre to the player, so the player is
            // knocked away from the block. Only the x and z parts are scaled; the upward push is a
            // fixed 0.3.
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
            val server = world.method_8503()
            // Sync state to all clients every 10 ticks
            if (world.method_8510() % 10L == 0L) {
                // Only one world sends the sync, so clients get one packet per 10 ticks and not
                // one per loaded world. Entity ids are looked up across all worlds because the set
                // holds entities from every world.
                if (world == server.method_30002()) {
                    // mapNotNull skips UUIDs that no world can resolve, so the packet holds only
                    // ids that currently exist.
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
                // Non-conductive electrified blocks stay in the map and are skipped here. They
                // only hurt on a direct hit through onElectrifiedBlockHit.
                for ((pos, _) in electrifiedBlocks) {
                    val state = world.method_8320(pos)
                    val blockId = class_7923.field_41175.method_10221(state.method_26204()).method_12832()
                    // Any block whose id contains "copper" counts as conductive, and so does any
                    // block holding water fluid.
                    val isCopper = blockId.contains("copper") || state.method_26227().method_15767(class_3486.field_15517)
                    if (!isCopper) continue

                    val cx = pos.method_10263() + 0.5
                    val cy = pos.method_10264() + 0.5
                    val cz = pos.method_10260() + 0.5

                    val nearby = world.method_8390(
                        class_1309::class.java,
                        class_238(pos).method_1014(5.0)
                    ) { entity ->
                        entity.method_5805() && entity.method_5667() != null
                    }

                    for (entity in nearby) {
                        val dx = entity.method_23317() - cx; val dy = entity.method_23318() - cy; val dz = entity.method_23321() - cz
                        // The box from method_1014(5.0) is only a coarse filter. The squared
                        // distance 25.0 keeps a sphere of radius 5 around the block centre, which
                        // drops entities in the box corners.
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
                for (entity in world.method_27909()) {
                    if (entity !is class_1309 || !entity.method_5805()) continue
                    if ("avm_cb_electrified" in entity.method_5752() && !isEntityElectrified(entity.method_5667())) {
                        electrifyEntity(entity.method_5667())
                    }
                }
            }

            // Keep electrified entities frozen in place; drop those that are gone or dead
            for (uuid in electrifiedEntities.toSet()) {
                // Any UUID that this world cannot resolve to a living entity is dropped from the
                // set and cleaned up.
                val entity = world.method_14190(uuid) as? class_1309
                if (entity == null || !entity.method_5805()) {
                    removeElectrifiedEntity(uuid, world)
                    continue
                }
                // Players are frozen through applyPlayerElectrifyFreeze. Other living entities are
                // held in place here every tick by zeroing velocity and re-setting their own
                // position.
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
                // Extra sparks appear only every third tick, on top of the three per tick above.
                if (world.method_8510() % 3L == 0L) {
                    world.method_14199(
                        class_2398.field_11207,
                        entityCenter.field_1352, entityCenter.field_1351, entityCenter.field_1350,
                        1, 0.2, 0.2, 0.2, 0.02
                    )
                }
            }
        }

    }
}
