/*
 * Draws every player's beam as a row of textured, camera-facing dots from that player's staff tip
 * to the entity ClientBeamState says they target. render first builds one Beam per such player,
 * with its color resolved, then writes all dots into one quad buffer and draws it once. smoothMid
 * keeps a lagging midpoint per owner across calls, so beams bow while moving and straighten when
 * still.
 */
package draberio.avm_staff.commandblock

import com.mojang.blaze3d.systems.RenderSystem
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_243
import net.minecraft.class_286
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_757
import org.joml.Vector3f
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

@Environment(EnvType.CLIENT)
object BeamLineRenderer {

    private val BEAM_TEX: class_2960 = class_2960.method_60655("avm_staff", "textures/particle/beam_dot.png")
    private const val STAFF_TIP_REACH = 2.125
    /**
     * Half the dot edge, so each dot is 0.18 blocks across.
     */
    private const val DOT_HALF_SIZE = 0.09f
    private const val DOTS_PER_BLOCK = 5.0

    private val CORNERS = arrayOf(
        Vector3f(-1f, -1f, 0f),
        Vector3f(-1f, 1f, 0f),
        Vector3f(1f, 1f, 0f),
        Vector3f(1f, -1f, 0f)
    )
    private val UVS = arrayOf(
        floatArrayOf(0f, 1f), floatArrayOf(0f, 0f),
        floatArrayOf(1f, 0f), floatArrayOf(1f, 1f)
    )

    private data class Beam(val owner: UUID, val source: class_243, val end: class_243, val color: Int)

    fun render(matrices: class_4587, cam: class_243, tickDelta: Float) {
        val mc = class_310.method_1551()
        val world = mc.field_1687 ?: return
        val localUuid = mc.field_1724?.method_5667()

        val beams = ArrayList<Beam>()
        for (player in world.method_18456()) {
            val uuid = player.method_5667()
            // No beam if the target id does not resolve to an entity in this world.
            val targetId = ClientBeamState.target(uuid) ?: continue
            val target = world.method_8469(targetId) ?: continue
            val source = StaffTipOffset.tipPosition(player, tickDelta)
            // Aims at three quarters of the target's height, e.g. 1.35 up on a 1.8-tall target.
            val end = target.method_30950(tickDelta).method_1031(0.0, target.method_17682() * 0.75, 0.0)

            // The local player's beam uses the config color; any value outside 0..0xFFFFFF, such
            // as a negative one, picks the UUID hue instead.
            val rgb = if (uuid == localUuid) {
                val cc = CommandBlockConfig.beamColor
                if (cc in 0..0xFFFFFF) cc else ClientBeamState.autoColor(uuid)
            } else {
                ClientBeamState.resolvedColor(uuid)
            }
            beams.add(Beam(uuid, source, end, rgb))
        }
        // Pruned before the empty return, so a beam that reappears starts straight from its true
        // midpoint.
        smoothMid.keys.retainAll(beams.map { it.owner }.toSet())
        if (beams.isEmpty()) return

        val rotation = mc.field_1773.method_19418().method_23767()

        RenderSystem.setShader(class_757::method_34543)
        RenderSystem.setShaderTexture(0, BEAM_TEX)
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.enableDepthTest()
        // Dots are depth-tested but not written, so overlapping translucent dots don't hide each
        // other.
        RenderSystem.depthMask(false)
        RenderSystem.disableCull()

        val m = matrices.method_23760().method_23761()
        val tess = class_289.method_1348()
        val buf = tess.method_60827(class_293.class_5596.field_27382, class_290.field_1575)

        for (beam in beams) {
            val source = beam.source
            val end = beam.end
            // Unpacks 0xRRGGBB, e.g. 0xFF8000 gives 1.0, about 0.5 and 0.0.
            val cr = ((beam.color shr 16) and 0xFF) / 255f
            val cg = ((beam.color shr 8) and 0xFF) / 255f
            val cb = (beam.color and 0xFF) / 255f

            // The midpoint trails the real one, so moving beams bend; the bend is capped relative to beam length
            val trueMid = source.method_1019(end).method_1021(0.5)
            val prev = smoothMid[beam.owner] ?: trueMid
            // Closes 10% of the gap per frame, so a lag falls to a tenth after about 22 frames.
            val eased = prev.method_1019(trueMid.method_1020(prev).method_1021(BEND_EASE))
            smoothMid[beam.owner] = eased
            val dist = end.method_1020(source).method_1033()
            val offRaw = eased.method_1020(trueMid).method_1021(BEND_GAIN.toDouble())
            // Lag times 3.5, capped at 0.6 of the beam length: a 1-block lag on a 5-block beam
            // gives 3.5, cut to 3.0.
            val off = if (offRaw.method_1033() > dist * 0.6) offRaw.method_1029().method_1021(dist * 0.6) else offRaw
            val ctrl = trueMid.method_1019(off)
            // A 0.5-block beam still gets 6 segments, a 30-block one 96; the inclusive loop places
            // dots+1 dots, both ends included.
            val dots = (dist * DOTS_PER_BLOCK).toInt().coerceIn(6, 96)

            for (i in 0..dots) {
                val t = i.toDouble() / dots
                val u = 1.0 - t
                val bx = u * u * source.field_1352 + 2 * u * t * ctrl.field_1352 + t * t * end.field_1352
                val by = u * u * source.field_1351 + 2 * u * t * ctrl.field_1351 + t * t * end.field_1351
                val bz = u * u * source.field_1350 + 2 * u * t * ctrl.field_1350 + t * t * end.field_1350
                // Straight near the source, blending smoothly into the curve from 40% of the way on
                val w = ((t - 0.4) / 0.6).coerceIn(0.0, 1.0)
                // Smoothstep: t=0.4 gives 0, t=0.7 gives 0.5, t=1 gives 1, so the dots start and
                // end exactly at source and end.
                val ws = w * w * (3 - 2 * w)
                val px = (source.field_1352 + (end.field_1352 - source.field_1352) * t) + (bx - (source.field_1352 + (end.field_1352 - source.field_1352) * t)) * ws
                val py = (source.field_1351 + (end.field_1351 - source.field_1351) * t) + (by - (source.field_1351 + (end.field_1351 - source.field_1351) * t)) * ws
                val pz = (source.field_1350 + (end.field_1350 - source.field_1350) * t) + (bz - (source.field_1350 + (end.field_1350 - source.field_1350) * t)) * ws

                val dx = (px - cam.field_1352).toFloat()
                val dy = (py - cam.field_1351).toFloat()
                val dz = (pz - cam.field_1350).toFloat()
                for (c in 0 until 4) {
                    // Copying the corner keeps CORNERS unchanged; rotating by the camera rotation
                    // turns the quad to face the viewer.
                    val corner = Vector3f(CORNERS[c]).rotate(rotation).mul(DOT_HALF_SIZE)
                    buf.method_22918(m, dx + corner.x, dy + corner.y, dz + corner.z)
                        .method_22913(UVS[c][0], UVS[c][1])
                        .method_22915(cr, cg, cb, 1f)
                }
            }
        }
        // Reached only with at least one beam, so the buffer holds at least seven dots.
        class_286.method_43433(buf.method_60800())

        RenderSystem.depthMask(true)
        RenderSystem.enableCull()
        RenderSystem.disableBlend()
    }

    private val smoothMid = ConcurrentHashMap<UUID, class_243>()
    private const val BEND_GAIN = 3.5f
    /**
     * BEND_EASE is the per-frame fraction the smoothed midpoint moves toward the true one.
     */
    private const val BEND_EASE = 0.1
}
