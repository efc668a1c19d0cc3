package draberio.avm_staff.commandblock

import com.mojang.blaze3d.systems.RenderSystem

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_243
import net.minecraft.class_286
import net.minecraft.class_287
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_757

import org.joml.Matrix4f

/**
 * Outlines every player's surface selection ([ClientSurfaceState]) block by block, at its current
 * place: each block shifted along the axis for every slice from offset to offset + depth, as the
 * server moves them. The local player's selection is aqua while moving and orange while resizing;
 * other players' selections are white.
 */
@Environment(EnvType.CLIENT)
object SurfaceMoveRenderer {

    private const val A = 0.9F
    private const val GROW = 0.002

    fun render(matrices: class_4587, cam: class_243, tickDelta: Float) {
        val sels = ClientSurfaceState.all()
        if (sels.isEmpty()) return
        val localId = class_310.method_1551().field_1724?.method_5667()

        RenderSystem.setShader { class_757.method_34540() }
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.disableCull()
        // Seen through the surrounding blocks, like the electrified outline.
        RenderSystem.disableDepthTest()
        RenderSystem.depthMask(false)
        RenderSystem.lineWidth(2.0F)

        val m = matrices.method_23760().method_23761()
        val buf = class_289.method_1348().method_60827(class_293.class_5596.field_29344, class_290.field_1576)

        for (sel in sels) {
            val rgb = when {
                sel.owner != localId -> floatArrayOf(1f, 1f, 1f)
                ClientPlacementState.surfaceResize -> floatArrayOf(1f, 0.6f, 0.2f)
                else -> floatArrayOf(0.3f, 0.9f, 1f)
            }
            val d = sel.axis.method_10163()
            // Depth may be negative, so the slices run from the smaller to the larger of 0 and depth.
            for (k in minOf(0, sel.depth)..maxOf(0, sel.depth)) {
                val s = sel.offset + k
                for (b in sel.blocks) {
                    val x = b.method_10263() + d.method_10263() * s - cam.field_1352
                    val y = b.method_10264() + d.method_10264() * s - cam.field_1351
                    val z = b.method_10260() + d.method_10260() * s - cam.field_1350
                    box(buf, m, rgb, (x - GROW).toFloat(), (y - GROW).toFloat(), (z - GROW).toFloat(),
                        (x + 1 + GROW).toFloat(), (y + 1 + GROW).toFloat(), (z + 1 + GROW).toFloat())
                }
            }
        }

        class_286.method_43433(buf.method_60800())
        RenderSystem.lineWidth(1.0F)
        RenderSystem.depthMask(true)
        RenderSystem.enableDepthTest()
        RenderSystem.enableCull()
        RenderSystem.disableBlend()
    }

    private fun box(buf: class_287, m: Matrix4f, c: FloatArray, x0: Float, y0: Float, z0: Float, x1: Float, y1: Float, z1: Float) {
        edge(buf, m, c, x0,y0,z0, x1,y0,z0)
        edge(buf, m, c, x1,y0,z0, x1,y0,z1)
        edge(buf, m, c, x1,y0,z1, x0,y0,z1)
        edge(buf, m, c, x0,y0,z1, x0,y0,z0)
        edge(buf, m, c, x0,y1,z0, x1,y1,z0)
        edge(buf, m, c, x1,y1,z0, x1,y1,z1)
        edge(buf, m, c, x1,y1,z1, x0,y1,z1)
        edge(buf, m, c, x0,y1,z1, x0,y1,z0)
        edge(buf, m, c, x0,y0,z0, x0,y1,z0)
        edge(buf, m, c, x1,y0,z0, x1,y1,z0)
        edge(buf, m, c, x1,y0,z1, x1,y1,z1)
        edge(buf, m, c, x0,y0,z1, x0,y1,z1)
    }

    private fun edge(buf: class_287, m: Matrix4f, c: FloatArray, ax: Float, ay: Float, az: Float, bx: Float, by: Float, bz: Float) {
        buf.method_22918(m, ax, ay, az).method_22915(c[0], c[1], c[2], A)
        buf.method_22918(m, bx, by, bz).method_22915(c[0], c[1], c[2], A)
    }
}
