package draberio.avm_staff.internal.staff.handler

import java.util.UUID

import kotlin.text.removePrefix

import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1309
import net.minecraft.class_1747
import net.minecraft.class_1750
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1838
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_239
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2680
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3959
import net.minecraft.class_3965
import net.minecraft.class_7923
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StatUtil

import draberio.avm_staff.commandblock.ClientPlacementState
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.util.BlockTrackerMode

/**
 * Staff handler implementation that manages the behavior for each ability and attack action.
 */
class CommandBlockHandler : StaffHandler() {
    
    // Track last warning time per player to avoid spamming
    private val lastNoBlockWarn: MutableMap<UUID, Long> = mutableMapOf()
    
    /**
     * Players with stair building pending, keyed by player UUID.
     */
    private val stairBuildingActive: MutableSet<UUID> = mutableSetOf()

    fun triggerStairBuilding(playerUuid: UUID) { stairBuildingActive.add(playerUuid) }
    fun isStairBuildingActive(playerUuid: UUID) = stairBuildingActive.contains(playerUuid)
    fun clearStairBuilding(playerUuid: UUID) { stairBuildingActive.remove(playerUuid) }
    
    // Track the last-painted block position so we don't repaint every tick while blocking
    private val lastPaintPos: MutableMap<UUID, class_2338> = mutableMapOf()
    
    /**
     * Called when the staff is used on a block.
     */
    override fun useOnBlock(
        staffStack: class_1799,
        world: class_1937,
        user: class_1309,
        target: class_2338,
        side: class_2350,
        hand: class_1268
    ): class_1269 {
        // Ignore off-hand
        if (hand == class_1268.field_5810) return class_1269.field_5811
        
        // A stack without the selected-ability component behaves as ability 1, which falls to the
        // else branch and passes.
        val selectedAbility = staffStack
            .method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1))
            .selectedAbility
        
        // The client only decides the hand result; every world change below runs on the server,
        // which is why the world can be cast to the server world further down.
        if (world.field_9236) {
            // Electrify (2) and Multi Block (3) succeed client-side unless Multi Block is in a paint mode
            val pm = ClientPlacementState.placementMode
            // Paint modes return the pass result on the client, so use-on-block does not report
            // success there for them.
            val isPaintMode = selectedAbility == 3 && (pm == PlacementMode.BLOCK_TRACKER || pm == PlacementMode.SINGLE_BLOCK)
            return if ((selectedAbility == 2 || selectedAbility == 3) && !isPaintMode) {
                class_1269.field_5812
            } else {
                class_1269.field_5811
            }
        }
        
        // Ride / disable gating
        if (user is class_3222 &&
            draberio.avm_staff.internal.staff.handler.CommandBlockHandler.abilitiesBlockedByRiding(user.method_5667())) return class_1269.field_5811
        if (draberio.avm_staff.internal.staff.handler.CommandBlockHandler.isAbilityDisabled(selectedAbility)) return class_1269.field_5811
        if (user is class_3222 &&
            draberio.avm_staff.internal.staff.handler.CommandBlockHandler.disabledModeForUse(user, selectedAbility) != null) return class_1269.field_5811
        
        return when (selectedAbility) {
            2 -> handleElectrifyBlock(world as class_3218, user, target, hand)
            3 -> handleMultiBlockPlacement(staffStack, world as class_3218, user, target, side)
            else -> class_1269.field_5811
        }
    }
    
    /**
     * Handles Electrify ability: electrifies the clicked block.
     */
    private fun handleElectrifyBlock(
        world: class_3218,
        user: class_1309,
        target: class_2338,
        hand: class_1268
    ): class_1269 {
        if (user !is class_3222) return class_1269.field_5811
        
        draberio.avm_staff.internal.staff.handler.CommandBlockHandler.Companion.electrifyBlock(target, world)
        
        // Fun sound + particle burst
        world.method_8396(null, target, class_3417.field_19199,
            class_3419.field_15245, 1.0f, 1.5f)
        
        // 21 separate spawn calls of one particle each, spread 0.3 around the block centre.
        for (i in 0 until 21) {
            world.method_14199(
                class_2398.field_29644,
                target.method_10263() + 0.5, target.method_10264() + 0.5, target.method_10260() + 0.5,
                1, 0.3, 0.3, 0.3, 0.1
            )
        }
        
        StatUtil.incrementStaffItemUseStat(user, class_1802.field_8866)
        (user as? class_3222)?.let { player ->
            draberio.avm_staff.internal.staff.handler.CommandBlockHandler.Companion.chipStaffDurability(
                player,
                player.method_6047(),
                2
            )
        }
        // Swings the hand that actually used the staff.
        user.method_6019(hand)

        // Confirmation on the action bar
        (user as class_3222).method_7353(
            class_2561.method_43470("§7[§eElectrify§7] Hold to paint blocks!"),
            true
        )
        return class_1269.field_5812
    }
    
    /**
     * Handles Multi Block Placement based on the current placement mode.
     */
    private fun handleMultiBlockPlacement(
        staffStack: class_1799,
        world: class_3218,
        user: class_1309,
        target: class_2338,
        side: class_2350
    ): class_1269 {
        if (user !is class_3222) return class_1269.field_5811
        
        val placementMode = draberio.avm_staff.internal.staff.handler.CommandBlockHandler.Companion.getPlacementMode(user.method_5667())
        
        return when (placementMode) {
            PlacementMode.SINGLE_BLOCK -> {
                // Use-on-block is a no-op for single block
                class_1269.field_5811
            }
            // The whole method returns here directly with the result of setting the second fill
            // position.
            PlacementMode.FILL -> {
                // Click on a block sets the second fill position
                return draberio.avm_staff.internal.staff.handler.CommandBlockHandler.Companion.fillSecondPos(world, user, target)
            }
            // Attack tracker spawning is done by holding right-click in air, so clicking a block
            // only shows a hint and passes.
            PlacementMode.ATTACK_TRACKER -> {
                user.method_7353(
                    class_2561.method_43470("§7[§aTracker§7] §eHold right-click in air to spawn!"),
                    true
                )
                class_1269.field_5811
            }
            PlacementMode.BLOCK_TRACKER -> {
                // Paint modifier + right-click cycles the shaper shape
                if (draberio.avm_staff.internal.staff.handler.CommandBlockHandler.Companion.getBlockTrackerMode(user.method_5667()) == BlockTrackerMode.SHAPER && draberio.avm_staff.internal.staff.handler.CommandBlockHandler.Companion.isPaintModifierHeld(user.method_5667())) {
                    val next = draberio.avm_staff.internal.staff.handler.CommandBlockHandler.Companion.cycleShaperShape(user.method_5667())
                    user.method_7353(
                        class_2561.method_43470("§7[§dShaper§7] Shape: §f${next.displayName}"),
                        true
                    )
                    world.method_8396(
                        null,
                        user.method_24515(),
                        ModSounds.BEAM_START,
                        class_3419.field_15248,
                        0.5f,
                        1.4f
                    )
                    class_1269.field_5812
                } else class_1269.field_5811
            }
            PlacementMode.SURFACE_MOVE -> {
                // One right-click toggles: the first selects a surface, the next one releases it.
                if (draberio.avm_staff.internal.staff.handler.CommandBlockHandler.Companion.hasSurfaceSelection(user.method_5667())) draberio.avm_staff.internal.staff.handler.CommandBlockHandler.Companion.releaseSurface(user, world)
                else draberio.avm_staff.internal.staff.handler.CommandBlockHandler.Companion.selectSurface(user, world)
                class_1269.field_5812
            }
        }
    }
    
    /**
     * Computes the state the block would take if placed by the player against [clickSide].
     * Falls back to the default state when placement yields none or fails.
     */
    private fun computePlacementState(
        world: class_3218,
        user: class_3222,
        blockItem: class_1747,
        blockPos: class_2338,
        clickSide: class_2350
    ): class_2680 {
        val block = blockItem.method_7711()
        return try {
            // Simulated hit on the face the new block is placed against
            val hitVec = class_243(
                blockPos.method_10263() + 0.5 - clickSide.method_10148() * 0.5,
                blockPos.method_10264() + 0.5 - clickSide.method_10164() * 0.5,
                blockPos.method_10260() + 0.5 - clickSide.method_10165() * 0.5
            )
            val hit = class_3965(hitVec, clickSide, blockPos, false)
            val ctx = class_1750(class_1838(user, class_1268.field_5808, hit))
            // A null placement state, or any exception during the simulated placement, falls back
            // to the block's default state so a block is still placed.
            block.method_9605(ctx) ?: block.method_9564()
        } catch (e: Exception) {
            block.method_9564()
        }
    }
    
    /**
     * Paints one block along the player's 5-block look ray according to the single block mode;
     * AIR mode breaks the targeted block instead.
     */
    private fun paintSingleBlock(world: class_3218, player: class_3222, showBillboard: Boolean) {
        val mode = draberio.avm_staff.internal.staff.handler.CommandBlockHandler.Companion.getSingleBlockMode(player.method_5667())
        val sel: class_1747? = if (mode == Companion.SingleBlockMode.AIR) {
            null
        } else {
            draberio.avm_staff.internal.staff.handler.CommandBlockHandler.Companion.getSelectedBlock(player.method_5667())
        }
        
        if (mode != Companion.SingleBlockMode.AIR && sel == null) {
            val now = world.method_8510()
            // Throttles the warning to at most once per 20 world ticks per player; a player with
            // no entry yet is treated as last warned at tick -100, so the first warning always
            // shows.
            if (now - (lastNoBlockWarn[player.method_5667()] ?: -100L) >= 20L) {
                lastNoBlockWarn[player.method_5667()] = now
                player.method_7353(
                    class_2561.method_43470("§7[§aPlacement§7] §cNo block selected! Press V to choose."),
                    true
                )
            }
            return
        }
        
        val start = player.method_33571()
        val look = player.method_5720()
        val end = start.method_1019(look.method_1021(5.0))
        val hit = world.method_17742(
            class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)
        )
        
        val placePos: class_2338
        val side: class_2350
        if (hit.method_17783() == class_239.class_240.field_1332) {
            // NORMAL places on the air side of the hit face, e.g. hitting the top of a block at
            // (10, 64, 3) places at (10, 65, 3); the other modes act on the hit block itself,
            // replacing or breaking it.
            placePos = if (mode == Companion.SingleBlockMode.NORMAL) {
                hit.method_17777().method_10093(hit.method_17780())
            } else {
                hit.method_17777()
            }
            side = hit.method_17780()
        } else {
            // With no block hit only NORMAL places, at the block containing the ray end 5 blocks
            // ahead; the other modes need an existing block to act on, so they do nothing.
            if (mode != Companion.SingleBlockMode.NORMAL) return
            placePos = class_2338.method_49638(end)
            side = class_2350.field_11036
        }
        
        // Skips the whole paint while the ray still lands on the same position as the last
        // successful paint, so holding the staff does not repaint, replay sounds or respawn
        // billboards every tick. The entry is only updated after a paint or break actually
        // happens.
        if (lastPaintPos[player.method_5667()] == placePos) return
        
        if (mode == Companion.SingleBlockMode.AIR) {
            val existing = world.method_8320(placePos)
            // Breaking air does nothing, and the position is not recorded.
            if (existing.method_26215()) return
            // Negative hardness means unbreakable
            if (existing.method_26214(world, placePos) < 0.0f) return
            lastPaintPos[player.method_5667()] = placePos
            // The false argument breaks the block without dropping items.
            world.method_22352(placePos, false)
            world.method_8396(null, placePos, ModSounds.BEAM_START, class_3419.field_15248, 0.5f, 0.9f)
            if (showBillboard) {
                draberio.avm_staff.internal.staff.handler.CommandBlockHandler.Companion.showCommandBillboardAt(
                    world,
                    player,
                    placePos.method_46558(),
                    draberio.avm_staff.internal.staff.handler.CommandBlockHandler.Companion.colorizeBillboard(
                        "setblock ${placePos.method_10263()} ${placePos.method_10264()} ${placePos.method_10260()} air"
                    )
                )
            }
            return
        }
        
        val target = world.method_8320(placePos)
        if (mode == Companion.SingleBlockMode.NORMAL) {
            // NORMAL only places into replaceable positions; the other modes overwrite any block
            // except unbreakable ones.
            if (!target.method_45474()) return
        } else if (target.method_26214(world, placePos) < 0.0f) {
            return
        }
        
        lastPaintPos[player.method_5667()] = placePos
        // sel is non-null here, because the AIR mode returned earlier and a null selection in the
        // other modes returned at the warning.
        val state = computePlacementState(world, player, sel!!, placePos, side)
        world.method_8501(placePos, state)
        val sg = state.method_26231()
        world.method_8396(null, placePos, sg.method_10598(), class_3419.field_15245, sg.field_11540, sg.field_11539)
        world.method_8396(null, placePos, ModSounds.BEAM_START, class_3419.field_15248, 0.5f, 1.2f)
        
        if (showBillboard) {
            val id = class_7923.field_41175.method_10221(sel.method_7711()).method_12832()
            draberio.avm_staff.internal.staff.handler.CommandBlockHandler.Companion.showCommandBillboardAt(
                world,
                player,
                placePos.method_46558(),
                draberio.avm_staff.internal.staff.handler.CommandBlockHandler.Companion.colorizeBillboard(
                    "setblock ${placePos.method_10263()} ${placePos.method_10264()} ${placePos.method_10260()} $id"
                )
            )
        }
    }
    
    /**
     * Handles Single Block placement at [placeAt], or 5 blocks along the player's look direction
     * when no position is given.
     */
    private fun handleSingleBlockPlacement(
        world: class_3218,
        user: class_3222,
        placeAt: class_2338? = null,
        clickSide: class_2350? = null
    ): class_1269 {
        val selectedBlock = draberio.avm_staff.internal.staff.handler.CommandBlockHandler.Companion.getSelectedBlock(user.method_5667())
        
        if (selectedBlock == null) {
            user.method_7353(
                class_2561.method_43470("§7[§aPlacement§7] §cNo block selected! Press V to choose."),
                true
            )
            // Failures return the fail result after telling the player why, so nothing is placed
            // or consumed.
            return class_1269.field_5814
        }
        
        // Use explicit position or fall back to a point 5 blocks ahead
        val blockPos = placeAt ?: run {
            val startPos = user.method_33571()
            val lookDir = user.method_5720()
            val endPos = startPos.method_1019(lookDir.method_1021(5.0))
            class_2338.method_49638(endPos)
        }
        
        val currentState = world.method_8320(blockPos)
        // Only replaceable positions such as air can be filled; anything else is reported as
        // blocked.
        if (!currentState.method_45474()) {
            user.method_7353(
                class_2561.method_43470("§7[§aPlacement§7] §cPosition blocked!"),
                true
            )
            return class_1269.field_5814
        }
        
        // With no clicked side, placement is computed as if clicking the top face.
        val side: class_2350 = clickSide ?: class_2350.field_11036
        val blockToPlace = computePlacementState(world, user, selectedBlock, blockPos, side)
        world.method_8501(blockPos, blockToPlace)
        
        val blockSoundGroup = blockToPlace.method_26231()
        world.method_8396(null, blockPos, blockSoundGroup.method_10598(),
            class_3419.field_15245, blockSoundGroup.field_11540, blockSoundGroup.field_11539)
        
        world.method_8396(null, user.method_24515(), ModSounds.BEAM_START,
            class_3419.field_15248, 0.5f, 1.2f)
        
        world.method_14199(class_2398.field_29644,
            blockPos.method_10263() + 0.5, blockPos.method_10264() + 0.5, blockPos.method_10260() + 0.5,
            10, 0.3, 0.3, 0.3, 0.0)
        
        val staffTip = getStaffTipPosition(user)
        val targetPos = blockPos.method_46558()
        spawnBeamParticles(world, staffTip, targetPos)
        
        // Strips the translation-key prefix so the billboard shows a short block name.
        val blockName = selectedBlock.method_7711().method_9539()
            .removePrefix("block.minecraft.").removePrefix("block.")
        val commandText = "§bsetblock §6${blockPos.method_10263()} ${blockPos.method_10264()} ${blockPos.method_10260()} §e$blockName"
        // The billboard floats one block above the placed block's centre.
        val billboardPos = blockPos.method_46558().method_1031(0.0, 1.0, 0.0)
        val billboardId = billboardSystem.createBillboard(world, billboardPos, commandText)
        // Stores the tick at which this billboard expires: the current tick plus the configured
        // duration.
        singleBlockBillboards[billboardId] = world.method_8510() + draberio.avm_staff.commandblock.CommandBlockConfig.billboardDurationTicks()
        
        user.method_7353(
            class_2561.method_43470("§7[§aPlacement§7] §bPlaced ${selectedBlock.method_7848().string}!"),
            true
        )
        
        return class_1269.field_5812
    }

}
