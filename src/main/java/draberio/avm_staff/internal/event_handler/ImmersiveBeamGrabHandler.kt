/*
 * Pins a text display above a beam-grabbed entity and keeps it updated with a teleport command
 * that matches the grab. startGrab spawns the display, tags the target by beam mode and records it
 * under the target's UUID. updateGrabs must run repeatedly, because it is the only place the
 * display follows the target and its text is rebuilt. releaseGrab, releaseAllGrabs and the removal
 * check in updateGrabs share one cleanup: untrack the display with CommandBlockJanitor, discard it
 * and strip both grab tags.
 */
package draberio.avm_staff.internal.event_handler

import java.util.UUID

import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

import net.minecraft.class_1297
import net.minecraft.class_1299
import net.minecraft.class_1657
import net.minecraft.class_243
import net.minecraft.class_2487
import net.minecraft.class_2494
import net.minecraft.class_2499
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_8113

import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.CommandBlockJanitor
import draberio.avm_staff.internal.staff.handler.BeamMode
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

class ImmersiveBeamGrabHandler {

    /**
     * One live grab: the grabbed target, the display drawn above it and the server player who
     * grabbed it.
     */
    data class GrabData(
        val entity: class_1297,
        val billboard: class_8113.class_8123,
        val player: class_3222
    )

    /**
     * Keyed by the target's UUID, so each entity has at most one grab and one display.
     */
    private val grabbedEntities = mutableMapOf<UUID, GrabData>()

    fun startGrab(player: class_3222, world: class_3218, targetEntity: class_1297, mode: BeamMode = BeamMode.HOLD) {
        /**
         * A second grab on the same target returns here, before a second display is spawned or
         * tracked.
         */
        if (grabbedEntities.containsKey(targetEntity.method_5667())) return

        val initialText = buildDynamicCommand(player, targetEntity, mode)

        val billboard = class_8113.class_8123(class_1299.field_42457, world)
        /**
         * The display sits 0.5 above the top of the target's box, e.g. a target 1.8 tall at y=64
         * puts it at y=66.3.
         */
        val offsetPos = targetEntity.method_19538().method_1031(0.0, targetEntity.method_17682().toDouble() + 0.5, 0.0)
        billboard.method_33574(offsetPos)

        /**
         * The tag and the janitor entry are set before the NBT round-trip below, so the written
         * data already carries the tag.
         */
        billboard.method_5780("avm_cb_billboard")
        CommandBlockJanitor.liveBillboards.add(billboard.method_5667())

        val displayNbt = class_2487().also { nbt ->
            billboard.method_5647(nbt)
            val shown = CommandBlockConfig.showBillboardText
            nbt.method_10582("text", "{\"text\":\"${GenericBillboardSystem.jsonEscape(if (shown) initialText else "")}\"}")
            nbt.method_10566("brightness", class_2487().also { it.method_10569("sky", 15); it.method_10569("block", 15) })
            // When text is hidden the text is empty and the background is 0, fully transparent;
            // otherwise it is opaque black in ARGB.
            nbt.method_10569("background", if (shown) 0xFF000000.toInt() else 0x00000000)
            nbt.method_10582("billboard", "center")
            nbt.method_10567("text_opacity", 0xFF.toByte())
            nbt.method_10569("line_width", 400)
            nbt.method_10556("shadow", true)
            // Translation is zero and both rotations are the identity quaternion (0,0,0,1), so
            // only the configured scale changes the text's size.
            nbt.method_10566("transformation", class_2487().also { transformNbt ->
                transformNbt.method_10566("translation", floatList(0f, 0f, 0f))
                transformNbt.method_10566("left_rotation", floatList(0f, 0f, 0f, 1f))
                val s = CommandBlockConfig.billboardScale.toFloat()
                transformNbt.method_10566("scale", floatList(s, s, s))
                transformNbt.method_10566("right_rotation", floatList(0f, 0f, 0f, 1f))
            })
        }
        billboard.method_5651(displayNbt)

        /**
         * The display is spawned before it is recorded, so every map entry refers to a display
         * that was added to the world.
         */
        world.method_8649(billboard)

        grabbedEntities[targetEntity.method_5667()] = GrabData(targetEntity, billboard, player)
        /**
         * Only the target gets the mode tag; the command text selects non-player targets by this
         * tag.
         */
        targetEntity.method_5780(if (mode == BeamMode.BOUND) "bounded" else "forceHold")
    }

    fun updateGrabs(world: class_3218) {
        val iterator = grabbedEntities.values.iterator()
        while (iterator.hasNext()) {
            val (entity, billboard, player) = iterator.next()

            // A removed target or grabbing player ends the grab; iterator.remove drops the entry
            // without breaking the running loop.
            if (entity.method_31481() || player.method_31481()) {
                CommandBlockJanitor.untrackBillboard(billboard)
                billboard.method_31472()
                entity.method_5738("forceHold")
                entity.method_5738("bounded")
                iterator.remove()
                continue
            }

            val offsetPos = entity.method_19538().method_1031(0.0, entity.method_17682().toDouble() + 0.5, 0.0)
            billboard.method_33574(offsetPos)

            // The mode is read again on each update, so the text follows the player's current beam
            // mode, while the tag stays as set in startGrab.
            val mode = CommandBlockHandler.getBeamMode(player.method_5667())
            val dynamicCommand = buildDynamicCommand(player, entity, mode)
            val nbt = class_2487()
            // Only the text and the background are rewritten here; scale, brightness and other
            // fields stay as startGrab set them.
            billboard.method_5647(nbt)
            val shown = CommandBlockConfig.showBillboardText
            nbt.method_10582("text", "{\"text\":\"${GenericBillboardSystem.jsonEscape(if (shown) dynamicCommand else "")}\"}")
            nbt.method_10569("background", if (shown) 0xFF000000.toInt() else 0x00000000)
            billboard.method_5651(nbt)
        }
    }

    fun releaseGrab(targetEntity: class_1297) {
        // If the target is not grabbed, remove returns null and nothing is cleaned up.
        grabbedEntities.remove(targetEntity.method_5667())?.let {
            CommandBlockJanitor.untrackBillboard(it.billboard)
            it.billboard.method_31472()
            targetEntity.method_5738("forceHold")
            targetEntity.method_5738("bounded")
        }
    }

    fun releaseAllGrabs() {
        for (data in grabbedEntities.values) {
            CommandBlockJanitor.untrackBillboard(data.billboard)
            data.billboard.method_31472()
            data.entity.method_5738("forceHold")
            data.entity.method_5738("bounded")
        }
        // The map is cleared after the loop, so entries are not removed while it is being
        // iterated.
        grabbedEntities.clear()
    }

    fun isEntityGrabbed(entity: class_1297): Boolean = grabbedEntities.containsKey(entity.method_5667())

    data class RelativePosition(val forward: Double, val left: Double, val up: Double)

    // Projects the player-to-entity offset onto the player's view axes (for ^ coordinates)
    private fun calculateRelativePosition(player: class_3222, entity: class_1297): RelativePosition {
        val playerPos = player.method_19538()
        val entityPos = entity.method_19538()
        val delta = entityPos.method_1020(playerPos)

        val yaw = Math.toRadians(player.method_36454().toDouble())
        val pitch = Math.toRadians(player.method_36455().toDouble())

        val forward = class_243(
            -sin(yaw) * cos(pitch),
            -sin(pitch),
            cos(yaw) * cos(pitch)
        ).method_1029()
        val right = class_243(-cos(yaw), 0.0, -sin(yaw)).method_1029()
        val up = class_243(0.0, 1.0, 0.0)

        // Example with yaw 0 and pitch 0: forward is (0,0,1) and the side axis is (-1,0,0), so a
        // delta of (2,1,3) gives forward 3, left 2, up 1.
        return RelativePosition(
            forward = delta.method_1026(forward),
            left = -delta.method_1026(right),
            up = delta.method_1026(up)
        )
    }

    /**
     * BOUND gives world-axis offsets with ~, any other mode gives view-relative offsets with ^;
     * each value is rounded to the nearest whole block.
     */
    private fun buildDynamicCommand(player: class_3222, entity: class_1297, mode: BeamMode): String {
        return if (mode == BeamMode.BOUND) {
            val toEntity = entity.method_19538().method_1020(player.method_19538())
            // Example: player at (0,64,0), target at (3.4,65.6,-0.2) gives 3, 2 and 0, shown as ~3
            // ~2 ~.
            val tx = toEntity.field_1352.roundToInt()
            val ty = toEntity.field_1351.roundToInt()
            val tz = toEntity.field_1350.roundToInt()
            buildString {
                append("§7tp ")
                // Players are selected by name and non-players by tag; the § pairs are formatting
                // codes that color the command parts.
                if (entity is class_1657) {
                    append("§b@p[name=").append(entity.method_5477().string).append(",tag=bounded]")
                } else {
                    append("§b@e[tag=bounded]")
                }
                append(" §6")
                append(coord("~", tx)); append(" "); append(coord("~", ty)); append(" "); append(coord("~", tz))
            }
        } else {
            val pos = calculateRelativePosition(player, entity)
            val l = pos.left.roundToInt(); val u = pos.up.roundToInt(); val f = pos.forward.roundToInt()
            buildString {
                append("§7tp ")
                if (entity is class_1657) {
                    append("§b@p[name=").append(entity.method_5477().string).append("]")
                } else {
                    append("§b@e[tag=forceHold]")
                }
                append(" §6")
                append(coord("^", l)); append(" "); append(coord("^", u)); append(" "); append(coord("^", f))
            }
        }
    }

    /**
     * Wraps each value as an NBT float in order, as the transformation vectors and quaternions
     * above need.
     */
    private fun floatList(vararg values: Float): class_2499 {
        val list = class_2499()
        for (v in values) {
            list.add(class_2494.method_23244(v))
        }
        return list
    }

    /**
     * A zero offset prints the bare prefix, so coord("~", 0) is "~" and coord("^", -2) is "^-2".
     */
    private fun coord(base: String, offset: Int): String = if (offset == 0) base else "$base$offset"
}
