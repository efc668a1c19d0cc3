package draberio.avm_staff.internal.staff.handler

import java.util.UUID
import net.minecraft.class_1268
import net.minecraft.class_1271
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_7923
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.EnchantmentUtil
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.commandblock.content.Enchantments
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.util.BlockTrackerMode

class CommandBlockHandler : StaffHandler() {

    companion object {
        private val billboardSystem = GenericBillboardSystem()
        private val activeBlockTrackers = mutableMapOf<UUID, BlockTrackerData>()
    }

    private fun handleAttackTrackerStart(
        staffStack: class_1799,
        world: class_3218,
        user: class_3222,
        hand: class_1268
    ): class_1271<class_1799> {
        // One tracker per player UUID; a second start while one exists is refused instead of
        // overwriting the stored chain and its placed blocks.
        if (activeBlockTrackers.containsKey(user.method_5667())) {
            user.method_7353(class_2561.method_43470("§7[§aTracker§7] §cAlready active!"), true)
            return class_1271.method_22431(staffStack)
        }

        val selectedBlock = Companion.getSelectedBlock(user.method_5667())
        if (selectedBlock == null) {
            user.method_7353(
                class_2561.method_43470("§7[§aTracker§7] §cNo block selected! Press V to choose."),
                true
            )
            return class_1271.method_22431(staffStack)
        }

        // Start tracker in front of player
        val lookVec = user.method_5720()
        // Eye position plus three blocks along the look vector, rounded to a block position; the
        // tick step uses the same three-block reach so the head follows the crosshair.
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

        // Random base pitch in 0.9..1.1, scaled by the enchant factor; level II gives roughly
        // 1.44..1.76.
        val pitch = 0.9f + (Math.random() * 0.2f).toFloat()
        val starPitch = when (attackMaster) { 1 -> 1.3f; 2 -> 1.6f; else -> 1.0f }
        world.method_8396(
            null,
            user.method_24515(),
            ModSounds.BEAM_START,
            class_3419.field_15248,
            0.8f,
            pitch * starPitch
        )

        user.method_7353(class_2561.method_43470("§7[§aTracker§7] §bMove cursor to grow!"), true)

                user.method_6019(hand)

                return class_1271.method_22428(staffStack)

            }



            private fun handleAttackTrackerTick(world: class_3218, user: class_3222) {

                val data = activeBlockTrackers[user.method_5667()] ?: return

                val tracker = data



                // Check if staff in inventory

                val hasStaff = user.method_31548().field_7547.any { StaffUtil.getItemInStaff(it) == class_1802.field_8866 }

                if (!hasStaff) {

                    tracker.blocks.forEach { blockPos -> removeScaledBlock(world, blockPos, tracker.blockScale, tracker.blockType) }

                    billboardSystem.removeBillboard(tracker.billboardId)

                    activeBlockTrackers.remove(user.method_5667())

                    user.method_7353(class_2561.method_43470("§7[§aTracker§7] §cDeactivated (no staff in inventory)"), true)

                    return

                }



                // Check if player still has the tracker ability selected

                val staffStack = user.method_6047()

                // A stack without the component reads as ability 1, which never matches 3 and so
                // ends the tracker.
                val currentAbility = staffStack.method_57825(

                    DataComponentTypes.SELECTED_ABILITY.get(),

                    AbilityDataComponent(1)

                ).selectedAbility

                if (currentAbility != 3) {

                    tracker.blocks.forEach { blockPos -> removeScaledBlock(world, blockPos, tracker.blockScale, tracker.blockType) }

                    billboardSystem.removeBillboard(tracker.billboardId)

                    activeBlockTrackers.remove(user.method_5667())

                    user.method_7353(class_2561.method_43470("§7[§aTracker§7] §cDeactivated (switched ability)"), true)

                    return

                }



                // Check placement mode

                val currentMode = Companion.getPlacementMode(user.method_5667())

                if (currentMode != PlacementMode.ATTACK_TRACKER) {

                    tracker.blocks.forEach { blockPos -> removeScaledBlock(world, blockPos, tracker.blockScale, tracker.blockType) }

                    billboardSystem.removeBillboard(tracker.billboardId)

                    activeBlockTrackers.remove(user.method_5667())

                    user.method_7353(class_2561.method_43470("§7[§aTracker§7] §cDeactivated (switched placement mode)"), true)

                    return

                }



                // Beam anchor: staff tip always, target follows crosshair

                val lookVec = user.method_5720()
                val targetPos = user.method_33571().method_1019(lookVec.method_1021(3.0))
                val newHeadPos = class_2338.method_49638(targetPos)

                // Index 0 is always the head; the attack start adds the first block at index 0 and
                // later moves insert or overwrite there.
                val currentHeadPos = tracker.blocks[0]
                val staffTip = getStaffTipPosition(user)
                val beamTarget = currentHeadPos.method_46558()
                spawnBeamParticles(world, staffTip, beamTarget)

                // Pitch rises with height
                val minHeight = 0.0
                val maxHeight = 320.0
                // Head Y is mapped into 0..320 and clamped, so Y 160 gives 0.5 and sound pitch 0.5
                // + 0.5 * 1.5 = 1.25; heads below 0 or above 320 stay at 0.5 or 2.0.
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
                        placeScaledBlock(world, newHeadPos, tracker.blockScale, tracker.blockType)
                        tracker.blocks.add(0, newHeadPos)
                        world.method_8396(null, newHeadPos, class_3417.field_14788, class_3419.field_15245, 0.3f, 1.5f)
                    } else {
                        // Snapshot of the chain before any writes; each follower takes the old
                        // position of the block ahead of it, so reading from the live list after
                        // index 0 changes would copy the new head down the chain.
                        val oldPositions = tracker.blocks.toList()
                        tracker.blocks[0] = newHeadPos
                        val size = tracker.blocks.size
                        for (i in 1 until size) {
                            val oldPos = tracker.blocks[i]
                            val newPos = oldPositions[i - 1]
                            // Blocks whose position is unchanged are left alone, so a chain that
                            // folds back on itself does not flicker or lose a block between remove
                            // and place.
                            if (oldPos != newPos) {
                                // Removing before placing matters when a follower's old spot
                                // equals another block's new spot; the later place restores it.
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
                        deltaX != 0 -> "~" + (if (deltaX > 0) "" else "-") + Math.abs(deltaX) + "~~"
                        deltaY != 0 -> "~" + (if (deltaY > 0) "~" else "~-") + Math.abs(deltaY) + "~"
                        deltaZ != 0 -> "~~" + (if (deltaZ > 0) "" else "-") + Math.abs(deltaZ)
                        else -> "^^^2"
                    }

                    billboardSystem.removeBillboard(billboardId)

                    // The tracker keeps only the scale, not the level, so the label is derived
                    // back from it: 2.0 gives II, 1.5 gives I, 1.0 gives nothing.
                    val enchantText = when {
                        tracker.blockScale >= 2.0 -> " §6[II] §e2x"
                        tracker.blockScale >= 1.5 -> " §6[I] §e1.5x"
                        else -> ""
                    }

                    val entityTag = tracker.blockName + "_attack_tracker"
                    val commandText =
                        "§btp §e@e[tag=$entityTag]§6$localCoords$enchantText §8(" + tracker.blocks.size + "/" + tracker.maxLength + ")"

                    // The last element is the tail, the oldest block of the chain; the billboard
                    // sits one block above it. The fallback to the new head applies only to an
                    // empty list.
                    val startBlock = tracker.blocks.lastOrNull() ?: newHeadPos
                    val newBillboardId = billboardSystem.createBillboard(
                        world, startBlock.method_46558().method_1031(0.0, 1.0, 0.0), commandText
                    )
                    tracker.billboardId = newBillboardId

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
        // Deactivation only drops the record and billboard; floor blocks already placed stay in
        // the world.
        if (!active) {
            activeBlockTrackers.remove(player.method_5667())?.let {
                billboardSystem.removeBillboard(it.billboardId)
            }
            return
        }
        // Each guard returns without clearing the tracker, so the existing chain resumes when all
        // conditions hold again.
        if (Companion.heldStaffAbility(player) != 3) return
        if (Companion.getPlacementMode(player.method_5667()) != PlacementMode.BLOCK_TRACKER) return
        if (Companion.getBlockTrackerMode(player.method_5667()) != BlockTrackerMode.FLOOR_MAKER) return
        if (Companion.abilitiesBlockedByRiding(player.method_5667())) return
        tickFloorMaker(player.method_51469(), player)
    }

    private fun tickFloorMaker(world: class_3218, player: class_3222) {
        // The floor maker shares the map with the attack tracker, keyed by the same UUID.
        var tracker = activeBlockTrackers[player.method_5667()]

        // Initialize tracker if this is the first call
        if (tracker == null) {
            val selectedBlock = Companion.getSelectedBlock(player.method_5667())
            if (selectedBlock == null) {
                player.method_7353(
                    class_2561.method_43470("§7[§aFloor Maker§7] §cNo block selected! Press V to choose."),
                    true
                )
                // Stops using the held item so the ability does not keep retrying every tick with
                // no block chosen.
                player.method_6075()
                return
            }

            val block = selectedBlock.method_7711()
            val blocks = mutableListOf<class_2338>()
            val blockName = block.method_9518().string
            // A random placeholder id; the first billboard refresh removes it and stores the real
            // id.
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
            val lastBlock = tracker.blocks.last()
            billboardSystem.removeBillboard(tracker.billboardId)

            val blockId = class_7923.field_41175.method_10221(tracker.blockType).method_12832()
            val commandText = "setblock ${lastBlock.method_10263()} ${lastBlock.method_10264()} ${lastBlock.method_10260()} $blockId"

            // If block below is solid, place billboard on top. If air, place at waist.
            val belowPos = lastBlock.method_10074()
            val belowState = world.method_8320(belowPos)
            // Solid means the block below has a non-empty collision shape.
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

            val newId = billboardSystem.createBillboard(
                world, billboardPos, colorizeBillboard(commandText)
            )
            tracker.billboardId = newId
        }
    }

    private fun buildBridgeForward(world: class_3218, player: class_3222, tracker: BlockTrackerData) {
        val standPos = player.method_24515()
        val floorPos = standPos.method_10074()

        // Always place bridge under the player's feet
        val currentFloor = world.method_8320(floorPos)
        // Skips floors already of the tracker's block or already recorded, so standing still never
        // duplicates list entries or replays effects.
        if (currentFloor.method_26204() == tracker.blockType || floorPos in tracker.blocks) return
        // Floors of this one block type are never replaced.
        if (currentFloor.method_27852(class_2246.field_9987)) return

        world.method_8501(floorPos, tracker.blockType.method_9564())
        // The list grows without bound here; maxLength is not checked on this path.
        tracker.blocks.add(floorPos)

        val soundGroup = tracker.blockType.method_9564().method_26231()
        world.method_8396(null, floorPos, soundGroup.method_10598(), class_3419.field_15245,
            soundGroup.field_11540 * 0.5f, soundGroup.field_11539)
        world.method_14199(class_2398.field_29644,
            floorPos.method_10263() + 0.5, floorPos.method_10264() + 0.5, floorPos.method_10260() + 0.5,
            5, 0.3, 0.1, 0.3, 0.05)
    }
    private fun defenseWallGroundY(world: class_3218, x: Int, z: Int, feetY: Int, ownBlocks: Set<class_2338>): Int {
        // Scan from two above the feet down to three below for the first open spot
        // (own blocks count as open) with solid, non-own ground under it.
        for (y in (feetY + 2) downTo (feetY - 3)) {
            val pos = class_2338(x, y, z)
            val below = class_2338(x, y - 1, z)
            // Own blocks count as open space so the wall can overlap its earlier placement.
            val headAir = if (pos in ownBlocks) true else {
                val s = world.method_8320(pos)
                s.method_26215() || s.method_45474()
            }
            // Own blocks never count as ground, so the wall cannot rest on itself.
            val floorSolid = if (below in ownBlocks) false else {
                val s = world.method_8320(below)
                !s.method_26215() && !s.method_45474()
            }
            if (headAir && floorSolid) return y
        }
        // No drop to ground found -> stay at feetY (flat terrain assumed)
        return feetY
    }
}
