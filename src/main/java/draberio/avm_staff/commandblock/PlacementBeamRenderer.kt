/*
 * Draws a client-side dotted beam of camera-facing quads from the staff tip to a placement target.
 * It draws only when the staff holds the checked item, ability 3 is selected, the player is using
 * the item, and the placement mode is SINGLE_BLOCK or a FLOOR_MAKER or DEFENSE_WALL tracker.
 * render reads state from ClientPlacementState, CommandBlockHandler and BlockSelectionData, then
 * picks an end point for the active mode. It textures every dot with BEAM_TEX, using CORNERS
 * paired index by index with UVS.
 */
package draberio.avm_staff.commandblock

import com.mojang.blaze3d.systems.RenderSystem

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_286
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_310
import net.minecraft.class_3965
import net.minecraft.class_4587
import net.minecraft.class_757

import opekope2.avm_staff.util.StaffUtil

import org.joml.Vector3f

import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.internal.event_handler.PlacementMode
import draberio.avm_staff.internal.screen.BlockSelectionData
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler
import draberio.avm_staff.util.BlockTrackerMode

/**
 * Renders a dotted particle beam from the staff tip to the placement target,
 * for SINGLE_BLOCK placement mode and the FLOOR_MAKER / DEFENSE_WALL block
 * trackers. Pure cosmetic.
 */
@Environment(EnvType.CLIENT)
object PlacementBeamRenderer {

    private val BEAM_TEX = class_2960.method_60655("avm_staff", "textures/particle/beam_dot.png")

    // Local-space quad corners (camera plane). UV in 0..1.
    private val CORNERS = arrayOf(
        Vector3f(-1f, -1f, 0f),
        Vector3f(-1f,  1f, 0f),
        Vector3f( 1f,  1f, 0f),
        Vector3f( 1f, -1f, 0f),
    )
    /**
     * UVS[i] belongs to CORNERS[i], so the corner at y = -1 gets v = 1 and the corner at y = 1
     * gets v = 0.
     */
    private val UVS = arrayOf(
        floatArrayOf(0f, 1f),
        floatArrayOf(0f, 0f),
        floatArrayOf(1f, 0f),
        floatArrayOf(1f, 1f),
    )

    /**
     * tickDelta is passed to the raycast and to StaffTipOffset.tipPosition. cam is subtracted from
     * every world position so that the vertices are camera-relative before the pose matrix is
     * applied.
     */
    fun render(matrices: class_4587, cam: class_243, tickDelta: Float) {
        val mc = class_310.method_1551()
        val player = mc.field_1724 ?: return
        val stack = player.method_6047()
        if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return
        // A stack without the component falls back to AbilityDataComponent(1), so it counts as
        // ability 1 and draws nothing.
        val ability = stack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1),
        ).selectedAbility
        if (ability != 3) return
        // Beam is visible only while the player is using the item.
        if (!player.method_6115()) return
        val uuid = player.method_5667()
        val airMode = CommandBlockHandler.isSingleBlockAirMode(uuid)
        // In air mode the beam shows even when no block is selected; in any other case a selected
        // block is required.
        if (!airMode && BlockSelectionData.selectedBlock == null) return
        val mode = ClientPlacementState.placementMode
        val floorMaker = mode == PlacementMode.BLOCK_TRACKER &&
            ClientPlacementState.blockTrackerMode == BlockTrackerMode.FLOOR_MAKER
        val defenseWall = mode == PlacementMode.BLOCK_TRACKER &&
            ClientPlacementState.blockTrackerMode == BlockTrackerMode.DEFENSE_WALL
        // Any other mode, or BLOCK_TRACKER with a different tracker mode, exits here without
        // touching render state.
        if (mode != PlacementMode.SINGLE_BLOCK
            && !floorMaker
            && !defenseWall
        ) {
            return
        }

        // Beam end point per mode:
        //  - SINGLE_BLOCK: raycast hit point
        //  - FLOOR_MAKER: centre of the player's block position
        //  - DEFENSE_WALL: centre of the wall centre block
        val end: class_243 = if (defenseWall) {
            // DEFENSE_WALL with no known wall centre draws nothing.
            val wc = ClientPlacementState.wallCenter ?: return
            class_243(wc.method_10263() + 0.5, wc.method_10264() + 0.5, wc.method_10260() + 0.5)
        } else if (floorMaker) {
            val bp = player.method_24515()
            // Y is not offset by 0.5, so the beam ends on the block's bottom plane; block (3, 64,
            // -2) gives (3.5, 64.0, -1.5).
            class_243(bp.method_10263() + 0.5, bp.method_10264().toDouble(), bp.method_10260() + 0.5)
        } else {
            // The ray reaches 24 blocks; a result that is not a block hit, or a miss, ends the
            // render.
            val rc = player.method_5745(24.0, tickDelta, false) as? class_3965 ?: return
            if (rc.method_17783() != class_239.class_240.field_1332) return
            rc.method_17784()
        }

        val src = StaffTipOffset.tipPosition(player, tickDelta)
        // Color: configured if set, else auto from player UUID.
        val cc = CommandBlockConfig.beamColor
        // Any value from 0 to 0xFFFFFF, including 0 (black), is used as the colour; negative or
        // larger values fall back to the UUID-derived colour.
        val rgb = if (cc in 0..0x00FFFFFF) cc else ClientBeamState.autoColor(player.method_5667())
        // For example, 0x3366FF gives cr = 0.2, cg = 0.4 and cb = 1.0.
        val cr = ((rgb shr 16) and 0xFF) / 255f
        val cg = ((rgb shr 8)  and 0xFF) / 255f
        val cb = (rgb          and 0xFF) / 255f

        // Fetch camera rotation component once for billboard.
        val rotation = mc.field_1773.method_19418().method_23767()

        RenderSystem.setShader { class_757.method_34543() }
        RenderSystem.setShaderTexture(0, BEAM_TEX)
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.enableDepthTest()
        RenderSystem.depthMask(false)
        RenderSystem.disableCull()

        val m = matrices.method_23760().method_23761()
        val tess = class_289.method_1348()
        // Each dot appends four vertices in CORNERS order, each carrying position, UV and colour,
        // so the draw mode must read them as quads.
        val buf = tess.method_60827(class_293.class_5596.field_27382, class_290.field_1575)

        // Sample dots along the beam at ~5 dots per block, at least 2.
        run {
            val dir = end.method_1020(src)
            val dist = dir.method_1033()
            // For example, dist = 3.3 gives 16, and the loop 0..16 places 17 dots from the tip (t
            // = 0) to the end (t = 1). A beam shorter than 0.4 still gets 3 dots, and zero length
            // stacks them all at src.
            val dots = (dist * 5.0).toInt().coerceAtLeast(2)
            for (i in 0..dots) {
                val t = i.toDouble() / dots
                val dx = (src.field_1352 + dir.field_1352 * t - cam.field_1352).toFloat()
                val dy = (src.field_1351 + dir.field_1351 * t - cam.field_1351).toFloat()
                val dz = (src.field_1350 + dir.field_1350 * t - cam.field_1350).toFloat()
                for (c in 0 until 4) {
                    // The CORNERS entry is copied because JOML's rotate and mul change the vector
                    // in place. The 0.08 scale makes each dot 0.16 blocks wide.
                    val corner = Vector3f(CORNERS[c]).rotate(rotation).mul(0.08f)
                    buf.method_22918(m, dx + corner.x, dy + corner.y, dz + corner.z)
                        .method_22913(UVS[c][0], UVS[c][1])
                        .method_22915(cr, cg, cb, 1f)
                }
            }
        }

        class_286.method_43433(buf.method_60800())

        // Depth writes, culling and blending are reset here; the depth test stays enabled.
        RenderSystem.depthMask(true)
        RenderSystem.enableCull()
        RenderSystem.disableBlend()
    }
}
