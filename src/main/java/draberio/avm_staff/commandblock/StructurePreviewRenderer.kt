/*
 * Draws the structure preview held by StructurePreviewClient in world space, each frame while that
 * preview is active and has an origin. The template's block triplets are packed into a set of
 * longs, rebuilt only when a new block array arrives, so each cube can skip faces that touch
 * another template block. Fill quads go out first with depth testing; then the twelve box edges go
 * out with depth testing off, and render state is restored at the end. Coordinates are made
 * camera-relative before the pose matrix is applied.
 */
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
import net.minecraft.class_4587
import net.minecraft.class_757

import org.joml.Matrix4f

/**
 * Draws the structure preview of [StructurePreviewClient]: the template's blocks as tinted
 * translucent cubes (fill colour) and the template's bounding box as lines (outline colour).
 * Faces shared by two template blocks are skipped.
 */
@Environment(EnvType.CLIENT)
object StructurePreviewRenderer {

    /**
     * Alpha of the fill faces; the outline uses LINE_A.
     */
    private const val FILL_A = 0.25F
    private const val LINE_A = 0.9F
    /** Keeps the faces off the terrain they sit against. */
    private const val GROW = 0.002

    /** Packed positions of the template's blocks, rebuilt when a new preview starts. */
    private var cachedFor: IntArray? = null
    private var occupied: HashSet<Long> = HashSet()

    /**
     * Each coordinate keeps its low 21 bits in its own slice (x from bit 42, y from bit 21, z from
     * bit 0); a neighbour at -1 masks to 0x1FFFFF, which a small template position never reaches.
     */
    private fun pack(x: Int, y: Int, z: Int): Long =
        ((x.toLong() and 0x1FFFFF) shl 42) or ((y.toLong() and 0x1FFFFF) shl 21) or (z.toLong() and 0x1FFFFF)

    fun render(matrices: class_4587, cam: class_243, tickDelta: Float) {
        if (!StructurePreviewClient.active) return
        val o = StructurePreviewClient.origin ?: return
        val blocks = StructurePreviewClient.blocks
        // Identity comparison: start replaces the array, so a new preview rebuilds the set while
        // the same array across frames reuses it.
        if (cachedFor !== blocks) {
            // Capacity is twice the block count: a 30-int array holds 10 blocks and gets capacity
            // 20.
            occupied = HashSet<Long>(blocks.size / 3 * 2).also { set ->
                for (i in 0 until blocks.size / 3) set.add(pack(blocks[i * 3], blocks[i * 3 + 1], blocks[i * 3 + 2]))
            }
            cachedFor = blocks
        }
        val ox = o.method_10263().toDouble(); val oy = o.method_10264().toDouble(); val oz = o.method_10260().toDouble()
        val m = matrices.method_23760().method_23761()
        val tess = class_289.method_1348()

        RenderSystem.setShader { class_757.method_34540() }
        // Blending on for the translucent fill, culling off so faces show from both sides whatever
        // their winding, depth writes off so translucent faces do not hide each other.
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.disableCull()
        RenderSystem.depthMask(false)

        // Block fill, depth-tested so terrain in front hides it.
        if (blocks.size >= 3) {
            val fill = CommandBlockConfig.structurePreviewFillColor
            // Colour is packed RGB: 0x3366FF gives r 0.2, g 0.4, b 1.0; bits above 24 are ignored.
            val fr = ((fill shr 16) and 0xFF) / 255f; val fg = ((fill shr 8) and 0xFF) / 255f; val fb = (fill and 0xFF) / 255f
            val buf = tess.method_60827(class_293.class_5596.field_27382, class_290.field_1576)
            for (i in 0 until blocks.size / 3) {
                val bx = blocks[i * 3]; val by = blocks[i * 3 + 1]; val bz = blocks[i * 3 + 2]
                // Each cube grows by GROW on every side and is shifted by the camera position,
                // keeping the float values small.
                val x0 = (ox + bx - GROW - cam.field_1352).toFloat(); val x1 = (ox + bx + 1 + GROW - cam.field_1352).toFloat()
                val y0 = (oy + by - GROW - cam.field_1351).toFloat(); val y1 = (oy + by + 1 + GROW - cam.field_1351).toFloat()
                val z0 = (oz + bz - GROW - cam.field_1350).toFloat(); val z1 = (oz + bz + 1 + GROW - cam.field_1350).toFloat()
                // A face is emitted only when no template block sits on that side: two stacked
                // blocks give 10 faces, not 12.
                if (pack(bx, by - 1, bz) !in occupied) quad(buf, m, fr, fg, fb, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1)
                if (pack(bx, by + 1, bz) !in occupied) quad(buf, m, fr, fg, fb, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0)
                if (pack(bx, by, bz - 1) !in occupied) quad(buf, m, fr, fg, fb, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0)
                if (pack(bx, by, bz + 1) !in occupied) quad(buf, m, fr, fg, fb, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1)
                if (pack(bx - 1, by, bz) !in occupied) quad(buf, m, fr, fg, fb, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0)
                if (pack(bx + 1, by, bz) !in occupied) quad(buf, m, fr, fg, fb, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1)
            }
            // The fill is drawn only when at least one triplet exists, so an empty array skips it.
            class_286.method_43433(buf.method_60800())
        }

        // The bounding box shows through terrain, so the placement can be judged from anywhere.
        RenderSystem.disableDepthTest()
        RenderSystem.lineWidth(2.0F)
        val line = CommandBlockConfig.structurePreviewOutlineColor
        val lr = ((line shr 16) and 0xFF) / 255f; val lg = ((line shr 8) and 0xFF) / 255f; val lb = (line and 0xFF) / 255f
        val lines = tess.method_60827(class_293.class_5596.field_29344, class_290.field_1576)
        // The outline spans the template size from the origin, not the blocks, so it shows even
        // when blocks is empty.
        val x0 = (ox - cam.field_1352).toFloat(); val x1 = (ox + StructurePreviewClient.sizeX - cam.field_1352).toFloat()
        val y0 = (oy - cam.field_1351).toFloat(); val y1 = (oy + StructurePreviewClient.sizeY - cam.field_1351).toFloat()
        val z0 = (oz - cam.field_1350).toFloat(); val z1 = (oz + StructurePreviewClient.sizeZ - cam.field_1350).toFloat()
        edge(lines, m, lr, lg, lb, x0,y0,z0, x1,y0,z0)
        edge(lines, m, lr, lg, lb, x1,y0,z0, x1,y0,z1)
        edge(lines, m, lr, lg, lb, x1,y0,z1, x0,y0,z1)
        edge(lines, m, lr, lg, lb, x0,y0,z1, x0,y0,z0)
        edge(lines, m, lr, lg, lb, x0,y1,z0, x1,y1,z0)
        edge(lines, m, lr, lg, lb, x1,y1,z0, x1,y1,z1)
        edge(lines, m, lr, lg, lb, x1,y1,z1, x0,y1,z1)
        edge(lines, m, lr, lg, lb, x0,y1,z1, x0,y1,z0)
        edge(lines, m, lr, lg, lb, x0,y0,z0, x0,y1,z0)
        edge(lines, m, lr, lg, lb, x1,y0,z0, x1,y1,z0)
        edge(lines, m, lr, lg, lb, x1,y0,z1, x1,y1,z1)
        edge(lines, m, lr, lg, lb, x0,y0,z1, x0,y1,z1)
        class_286.method_43433(lines.method_60800())

        // Undoes the line width, depth test, depth writes, culling and blending set above; the
        // shader is left as set.
        RenderSystem.lineWidth(1.0F)
        RenderSystem.enableDepthTest()
        RenderSystem.depthMask(true)
        RenderSystem.enableCull()
        RenderSystem.disableBlend()
    }

    /**
     * Emits the four corners of one face in the order given, each with the fill alpha.
     */
    private fun quad(
        buf: class_287, m: Matrix4f, r: Float, g: Float, b: Float,
        ax: Float, ay: Float, az: Float, bx: Float, by: Float, bz: Float,
        cx: Float, cy: Float, cz: Float, dx: Float, dy: Float, dz: Float,
    ) {
        buf.method_22918(m, ax, ay, az).method_22915(r, g, b, FILL_A)
        buf.method_22918(m, bx, by, bz).method_22915(r, g, b, FILL_A)
        buf.method_22918(m, cx, cy, cz).method_22915(r, g, b, FILL_A)
        buf.method_22918(m, dx, dy, dz).method_22915(r, g, b, FILL_A)
    }

    /**
     * Emits the two ends of one outline segment, each with the line alpha.
     */
    private fun edge(buf: class_287, m: Matrix4f, r: Float, g: Float, b: Float, ax: Float, ay: Float, az: Float, bx: Float, by: Float, bz: Float) {
        buf.method_22918(m, ax, ay, az).method_22915(r, g, b, LINE_A)
        buf.method_22918(m, bx, by, bz).method_22915(r, g, b, LINE_A)
    }
}
