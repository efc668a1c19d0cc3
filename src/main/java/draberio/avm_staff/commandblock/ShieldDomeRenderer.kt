package draberio.avm_staff.commandblock

import com.mojang.blaze3d.systems.RenderSystem

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1657
import net.minecraft.class_243
import net.minecraft.class_286
import net.minecraft.class_287
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_5134
import net.minecraft.class_757

import org.joml.Matrix4f

/**
 * Renders every player's shield as a translucent dome with a view-dependent edge glow.
 *
 * The dome is egg-shaped while small and rounds into a sphere as it grows (fully round from
 * radius 2.0). Its surface is displaced by a smooth animated wobble so it "breathes".
 */
@Environment(EnvType.CLIENT)
object ShieldDomeRenderer {

    private const val LAT = 24
    private const val LON = 48

    private const val MORPH_MIN = 1.5f
    private const val MORPH_MAX = 4.0f

    /** Per-player smoothed render radius, so each shield eases between server updates. */
    private val smoothRadius = ConcurrentHashMap<UUID, Float>()
    /**
     * Plain HashSet, filled and cleared only inside render(); render() must stay on one thread.
     */
    private val drawnThisFrame = HashSet<UUID>()

    /** Ease the smoothed radius toward [target] (exponential smoothing) and record it. */
    private fun easedRadius(uuid: UUID, target: Float): Float {
        drawnThisFrame.add(uuid)
        // A new shield starts at 15% of its target and grows out; for target 2.0 it starts at 0.3.
        val current = smoothRadius[uuid] ?: (target * 0.15f) // first frame: small, grow out
        // Each frame covers 22% of the remaining gap, so 0.3 toward 2.0 becomes 0.674, then about
        // 0.966. The speed depends on the frame rate.
        val next = current + (target - current) * 0.22f // ease toward the server radius
        smoothRadius[uuid] = next
        return next
    }

    // Default tint and the center/rim alpha range.
    private const val R = 0.45f
    private const val G = 0.80f
    private const val B = 1.00f
    private const val A_CENTER = 0.05f    // faint center → world shows through the middle
    private const val A_RIM = 0.55f       // most opaque at the rim

    /**
     * Draw every player's shield dome, eased smoothly. Call once per frame.
     */
    fun render(matrices: class_4587, cam: class_243, tickDelta: Float) {
        val world = class_310.method_1551().field_1687 ?: return
        // Clearing here and pruning at the end keeps only shields drawn this frame in
        // smoothRadius.
        drawnThisFrame.clear()
        // In first person the local player's own dome snaps straight to its target radius
        // instead of easing.
        val minecraft = class_310.method_1551()
        for (player in world.method_18456()) {
            val target = (ClientShieldState.radius(player.method_5667()) ?: 0.0).toFloat()
            // A missing or non-positive radius means no shield, and that player is also left out
            // of drawnThisFrame.
            if (target <= 0f) continue
            // In first person the dome skips easing and snaps to the target radius. It is still
            // recorded so its entry survives the prune.
            val firstPersonSelf = player === minecraft.field_1724 && minecraft.field_1690.method_31044().method_31034()
            val r = if (firstPersonSelf) { smoothRadius[player.method_5667()] = target; drawnThisFrame.add(player.method_5667()); target }
                    else easedRadius(player.method_5667(), target)
            // -1 leaves the color to host or config. No bulge arguments are passed, so bulge stays
            // 0.
            renderDome(matrices, cam, tickDelta, player, r, -1, roundOverride = false)
        }
        // Drop catch-up state for shields that ended, so a fresh one eases up from nothing.
        smoothRadius.keys.retainAll(drawnThisFrame)
    }

    /**
     * Draw a single dome of world radius [radius] centered on [player]. When [explicitColor] ≥ 0 it
     * overrides every other color source. A positive [bulge] pushes the side facing [bulgeWorld]
     * outward.
     */
    private fun renderDome(
        matrices: class_4587,
        cam: class_243,
        tickDelta: Float,
        player: class_1657,
        radius: Float,
        explicitColor: Int,
        roundOverride: Boolean,
        bulgeWorld: class_243? = null,
        bulge: Float = 0f,
    ) {
        // egg strength: 1 (egg) at radius 1.5 and below, 0 (sphere) from radius 2.0 up
        val eggT = ((2.0f - radius) / 0.5f).coerceIn(0f, 1f)
        // Y-stretch grows with the egg strength; all axes follow the host's size attribute.
        val hostScale = (player.method_5996(class_5134.field_47760)?.method_6194() ?: 1.0)
            .toFloat().coerceIn(0.05f, 64f)
        // The size attribute is clamped to 0.05..64 so a tiny or huge value can't collapse or
        // explode the mesh. It scales all three axes.
        val rx = radius * hostScale
        // At full egg strength Y is 1.35 times the radius; from radius 2.0 up, eggT is 0 and the
        // dome is round.
        val ry = radius * (1f + 0.35f * eggT) * hostScale
        val rz = radius * hostScale
        // Wall-clock seconds, not game ticks, so the wobble keeps running while the game is
        // paused.
        val time = (System.nanoTime() / 1_000_000_000.0).toFloat()
        // Each shield breathes with its own host's wobble setting; the local player's shield
        // always reads the local config.
        val isLocal = player === class_310.method_1551().field_1724
        val wobbleScale = (if (isLocal) CommandBlockConfig.shieldWobble
                           else (ClientShieldState.wobble(player.method_5667()) ?: CommandBlockConfig.shieldWobble)).toFloat()

        // Each shield uses its own host's color.
        val domeColor = when {
            explicitColor >= 0 -> explicitColor
            isLocal -> CommandBlockConfig.shieldColor
            else -> ClientShieldState.color(player.method_5667()) ?: CommandBlockConfig.shieldColor
        }

        // interpolated world center — lifted on Y by 0.4 of the Y radius so the dome is mostly
        // above the host.
        val cx = player.field_6014 + (player.method_23317() - player.field_6014) * tickDelta
        // Lifting the center by 0.4*ry puts most of the dome above the host's feet. For example, a
        // round dome with ry = 2 is lifted by 0.8.
        val cy = player.field_6036 + (player.method_23318() - player.field_6036) * tickDelta + ry * 0.4
        val cz = player.field_5969 + (player.method_23321() - player.field_5969) * tickDelta

        matrices.method_22903()
        // Translating by position minus camera keeps the vertex values small, avoiding float
        // precision loss far from the origin.
        matrices.method_22904(cx - cam.field_1352, cy - cam.field_1351, cz - cam.field_1350)

        val m = matrices.method_23760().method_23761()

        // camera position in center-anchored local space (for the view-dependent edge glow)
        val camLocal = floatArrayOf((cam.field_1352 - cx).toFloat(), (cam.field_1351 - cy).toFloat(), (cam.field_1350 - cz).toFloat())
        // unit vector from this dome's center toward the bulge point, in dome-local space (whose origin IS
        // the center). The vertices facing it (dot>0) get pushed outward — see shape().
        val pdir: FloatArray? = if (bulge > 0f && bulgeWorld != null) {
            val vx = (bulgeWorld.field_1352 - cx).toFloat(); val vy = (bulgeWorld.field_1351 - cy).toFloat(); val vz = (bulgeWorld.field_1350 - cz).toFloat()
            // The 1e-4 floor avoids dividing by zero when the bulge point sits on the center.
            val ln = sqrt(vx * vx + vy * vy + vz * vz).coerceAtLeast(1e-4f)
            floatArrayOf(vx / ln, vy / ln, vz / ln)
        } else null

        RenderSystem.setShader { class_757.method_34540() }
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        // Culling is off so the inside faces render too, keeping the dome visible from inside.
        RenderSystem.disableCull()
        RenderSystem.enableDepthTest() // depth-tested → edge glow hugs ground/walls at the contact
        RenderSystem.depthMask(false)  // …but don't write depth, so far faces don't occlude later domes
        val tess = class_289.method_1348()
        val buf = tess.method_60827(class_293.class_5596.field_27379, class_290.field_1576)

        // Latitude runs over theta in 0..π and longitude over phi in 0..2π, so the grid closes
        // into a full sphere.
        for (lat in 0 until LAT) {
            val t1 = Math.PI * lat / LAT
            val t2 = Math.PI * (lat + 1) / LAT
            for (j in 0 until LON) {
                val p1 = 2.0 * Math.PI * j / LON
                val p2 = 2.0 * Math.PI * (j + 1) / LON
                val v1 = shape(rx, ry, rz, eggT, time, wobbleScale, t1, p1, pdir, bulge)
                val v2 = shape(rx, ry, rz, eggT, time, wobbleScale, t2, p1, pdir, bulge)
                val v3 = shape(rx, ry, rz, eggT, time, wobbleScale, t2, p2, pdir, bulge)
                val v4 = shape(rx, ry, rz, eggT, time, wobbleScale, t1, p2, pdir, bulge)
                // Each cell becomes two triangles (v1,v2,v3) and (v1,v3,v4), sharing the v1–v3
                // diagonal.
                vert(buf, m, v1, camLocal, domeColor)
                vert(buf, m, v2, camLocal, domeColor)
                vert(buf, m, v3, camLocal, domeColor)
                vert(buf, m, v1, camLocal, domeColor)
                vert(buf, m, v3, camLocal, domeColor)
                vert(buf, m, v4, camLocal, domeColor)
            }
        }

        class_286.method_43433(buf.method_60800())
        // These restore the render state changed above so later rendering isn't left translucent,
        // unculled and without depth writes.
        RenderSystem.depthMask(true)
        RenderSystem.enableCull()
        RenderSystem.disableBlend()
        matrices.method_22909()
    }

    /** Surface point for a sample (theta: pole→pole, phi: around). Narrows toward an egg with [morph],
     *  then displaces the radius by small animated waves multiplied by [wobbleScale] (0 = perfectly
     *  still). A positive [bulge] pushes the vertices facing [pdir] further out. */
    private fun shape(
        rx: Float, ry: Float, rz: Float, morph: Float, time: Float, wobbleScale: Float, theta: Double, phi: Double,
        pdir: FloatArray? = null, bulge: Float = 0f,
    ): FloatArray {
        val st = sin(theta)
        val ct = cos(theta)
        // egg narrowing strongest in the lower hemisphere (ct<0); scaled by morph to flatten to a sphere
        val narrow = (1.0 - 0.18 * morph * ct).toFloat()
        // Amplitude scales with the wobble; frequencies fixed so the motion isn't frantic.
        val breathe = 0.025f * wobbleScale * sin(time * 1.6f)
        // Travelling ripple across latitude and around the dome.
        val ripple = 0.045f * wobbleScale * sin(time * 2.6f + theta * 5.0 + phi * 3.0).toFloat()
        // With wobbleScale 1 the radius varies by up to ±7% (0.025 + 0.045).
        val wob = 1.0f + breathe + ripple
        var x = (rx * narrow * wob * st * cos(phi)).toFloat()
        var y = (ry * wob * ct).toFloat()
        var z = (rz * narrow * wob * st * sin(phi)).toFloat()
        // Hit-bulge: if this vertex points toward the bulge direction (dot>0), shove it further out
        // along that direction by bulge*dot².
        if (bulge > 0f && pdir != null) {
            val rl = sqrt(x * x + y * y + z * z).coerceAtLeast(1e-4f)
            // The dot product is divided by the vertex length, so it becomes a cosine between -1
            // and 1, and the push peaks at bulge for vertices pointing straight at pdir.
            val dot = (x * pdir[0] + y * pdir[1] + z * pdir[2]) / rl
            if (dot > 0f) {
                val push = bulge * dot * dot
                x += pdir[0] * push; y += pdir[1] * push; z += pdir[2] * push
            }
        }
        return floatArrayOf(x, y, z)
    }

    private fun vert(buf: class_287, m: Matrix4f, p: FloatArray, camLocal: FloatArray, color: Int) {
        // Only the RGB bytes are read; the alpha byte in the color is ignored, since alpha comes
        // from the rim term.
        val br = ((color shr 16) and 0xFF) / 255f
        val bg = ((color shr 8) and 0xFF) / 255f
        val bb = (color and 0xFF) / 255f
        emit(buf, m, p, camLocal, br, bg, bb)
    }

    /**
     * Emit a vertex with Fresnel-style translucency: the camera-facing center is faint and keeps the
     * base color, while toward the silhouette rim the alpha rises and the color lifts toward white.
     */
    private fun emit(buf: class_287, m: Matrix4f, p: FloatArray, camLocal: FloatArray, br: Float, bg: Float, bb: Float) {
        // The normal is taken as the direction from the dome center. This is exact for a sphere
        // and approximate for the egg and wobble shapes.
        val pl = sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]).coerceAtLeast(1e-4f)
        val nx = p[0] / pl; val ny = p[1] / pl; val nz = p[2] / pl
        var vx = p[0] - camLocal[0]; var vy = p[1] - camLocal[1]; var vz = p[2] - camLocal[2]
        val vl = sqrt(vx * vx + vy * vy + vz * vz).coerceAtLeast(1e-4f)
        vx /= vl; vy /= vl; vz /= vl // unit eye→vertex direction
        val dot = nx * vx + ny * vy + nz * vz // 0 = grazing (rim), ±1 = head-on (center)
        val rim = (1f - abs(dot)) // 1 at the silhouette rim, 0 at the camera-facing center
        // Squaring the rim keeps the glow to the edge. At rim 0.5, edge is 0.25, giving alpha
        // 0.175.
        val edge = rim * rim
        val alpha = A_CENTER + (A_RIM - A_CENTER) * edge
        // At the rim each channel moves 70% of the way to white.
        val r = br + edge * (1f - br) * 0.7f
        val g = bg + edge * (1f - bg) * 0.7f
        val b = bb + edge * (1f - bb) * 0.7f
        buf.method_22918(m, p[0], p[1], p[2]).method_22915(r, g, b, alpha)
    }
}
