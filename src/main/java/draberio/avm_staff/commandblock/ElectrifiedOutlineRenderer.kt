package draberio.avm_staff.commandblock

import com.mojang.blaze3d.systems.RenderSystem

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1802
import net.minecraft.class_2338
import net.minecraft.class_238
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_286
import net.minecraft.class_287
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_638
import net.minecraft.class_757

import opekope2.avm_staff.util.StaffUtil

import org.joml.Matrix4f

import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent

/**
 * Podczas kucania z laską (zdolność 2) pokazuje podświetlone bloki elektryfikacji.
 * Plus iskry na elektryfikowanych jednostkach.
 */
@Environment(EnvType.CLIENT)
object ElectrifiedOutlineRenderer {

    private const val R = 1.0F  // biały
    private const val G = 1.0F  // biały
    private const val B = 1.0F
    private const val A = 0.95F
    /**
     * Outset pushes each edge just outside the block's faces so the lines don't lie exactly on
     * them. 0.002 keeps the outline almost flush with the shape.
     */
    private const val GROW = 0.002   // sam minimalny "odklejony" offset — żeby
                                     // linie nie współliniowały dokładnie z faceami

    fun render(matrices: class_4587, cam: class_243, tickDelta: Float) {
        val mc = class_310.method_1551()
        val world = mc.field_1687 ?: return
        // Kontur rysujemy tylko podczas kucania.
        val player = mc.field_1724 ?: return
        if (!player.method_5715()) return

        val stack = player.method_6047()
        if (StaffUtil.getItemInStaff(stack) != class_1802.field_8866) return
        // A stack with no stored selection counts as ability 1, so the outline needs an explicit
        // selection of 2.
        val ability = stack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1),
        ).selectedAbility
        if (ability != 2) return

        // Emit particle iskier (rate-limited w emitEntitySparks).
        emitEntitySparks(world)
        // Elektryfikowane bloki — obrysujemy ich shape (działa także dla
        // bloków niepełnych jak lily pad, slab, etc) z ±GROW.
        val blocks = ClientElectrifiedState.blocks()
        // Returning here skips every RenderSystem change, so nothing needs restoring when there
        // are no blocks.
        if (blocks.isEmpty()) return

        RenderSystem.setShader { class_757.method_34540() }
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        // Outset lines are seen from both sides; culling is turned off so none of them are
        // dropped.
        RenderSystem.disableCull()
        // Test głębokości wyłączony: outline jest widoczny nawet gdy blok
        // jest zasłonięty sąsiadem (przebija ściany).
        RenderSystem.disableDepthTest()
        // The translucent lines leave the depth buffer untouched so later geometry isn't hidden
        // behind them.
        RenderSystem.depthMask(false)
        RenderSystem.lineWidth(2.5F)

        val m = matrices.method_23760().method_23761()
        val tess = class_289.method_1348()
        val buf = tess.method_60827(class_293.class_5596.field_29344, class_290.field_1576)

        for (p: class_2338 in blocks) {
            val st = world.method_8320(p)
            // Outline shape bloku, a gdy jest pusty — pełny sześcian.
            val shape = st.method_26218(world, p)
            // An empty outline shape (such as air) falls back to a full unit cube so the position
            // still gets a visible box.
            val rawBox = if (shape.method_1110()) {
                class_238(0.0, 0.0, 0.0, 1.0, 1.0, 1.0)
            } else {
                // Only the shape's bounding box is drawn, so a multi-part shape shows as one
                // enclosing box.
                shape.method_1107()
            }
            // Mała outset żeby linie były wyraźnie "na" a nie "w"
            val box = class_238(
                p.method_10263() + rawBox.field_1323 - GROW, p.method_10264() + rawBox.field_1322 - GROW, p.method_10260() + rawBox.field_1321 - GROW,
                p.method_10263() + rawBox.field_1320 + GROW, p.method_10264() + rawBox.field_1325 + GROW, p.method_10260() + rawBox.field_1324 + GROW,
            )
            box(buf, m, cam, box)
        }

        // All boxes share one buffer and one draw call. The state changes below undo the setup
        // above and must stay in step with it.
        class_286.method_43433(buf.method_60800())
        RenderSystem.lineWidth(1.0F)
        RenderSystem.depthMask(true)
        RenderSystem.enableDepthTest()
        RenderSystem.enableCull()
        RenderSystem.disableBlend()
    }

    /**
     * Wygeneruj iskry nad elektryfikowanymi jednostkami.
     * Rate-limited globalnie do raz na 120 ms przez [lastSparkMs].
     */
    private var lastSparkMs: Long = 0
    /**
     * The 120 ms gate is shared by all entities. It limits bursts to roughly 8 per second,
     * whatever the render frame rate.
     */
    private fun emitEntitySparks(world: class_638) {
        val ids = ClientElectrifiedState.entities()
        if (ids.isEmpty()) return
        val now = System.currentTimeMillis()
        // If the clock jumps backwards, the difference goes negative and sparks stop until it
        // catches up.
        if (now - lastSparkMs < 120L) return
        lastSparkMs = now
        for (id in ids) {
            // Ids that the client world doesn't know are skipped rather than ending the whole
            // burst.
            val e = world.method_8469(id) ?: continue
            // Iskry w całej bryle modelu (nie tylko przy stopach) —
            // jitter na szerokość, wysokość ciała i grubość modelu.
            val w = e.method_17681().toDouble()
            val h = e.method_17682().toDouble()
            // Pierwsza seria — 10 cząstek z losową prędkością.
            for (i in 0 until 10) {
                // The horizontal spread is 1.3 times the entity width, centred on it. A width of
                // 0.6 gives ±0.39 around the position.
                val x = e.method_23317() + (Math.random() - 0.5) * w * 1.3
                val y = e.method_23318() + Math.random() * h
                val z = e.method_23321() + (Math.random() - 0.5) * w * 1.3
                world.method_8406(
                    class_2398.field_29644, x, y, z,
                    (Math.random() - 0.5) * 0.02, Math.random() * 0.02, (Math.random() - 0.5) * 0.02,
                )
            }
            // Druga seria — 3 cząstki z lekkim unoszeniem.
            for (i in 0 until 3) {
                val x = e.method_23317() + (Math.random() - 0.5) * w * 1.1
                val y = e.method_23318() + Math.random() * h
                val z = e.method_23321() + (Math.random() - 0.5) * w * 1.1
                world.method_8406(
                    class_2398.field_11207, x, y, z,
                    0.0, 0.005, 0.0,
                )
            }
        }
    }

    private fun box(buf: class_287, m: Matrix4f, cam: class_243, b: class_238) {
        // Corners are made camera-relative before the Float conversion; large world coordinates
        // would lose precision as floats.
        val x0 = (b.field_1323 - cam.field_1352).toFloat(); val y0 = (b.field_1322 - cam.field_1351).toFloat(); val z0 = (b.field_1321 - cam.field_1350).toFloat()
        val x1 = (b.field_1320 - cam.field_1352).toFloat(); val y1 = (b.field_1325 - cam.field_1351).toFloat(); val z1 = (b.field_1324 - cam.field_1350).toFloat()
        // The first four edges are the bottom rectangle, the next four the top, and the last four
        // the verticals. That makes 24 vertices per box in line mode.
        edge(buf, m, x0,y0,z0, x1,y0,z0)
        edge(buf, m, x1,y0,z0, x1,y0,z1)
        edge(buf, m, x1,y0,z1, x0,y0,z1)
        edge(buf, m, x0,y0,z1, x0,y0,z0)
        edge(buf, m, x0,y1,z0, x1,y1,z0)
        edge(buf, m, x1,y1,z0, x1,y1,z1)
        edge(buf, m, x1,y1,z1, x0,y1,z1)
        edge(buf, m, x0,y1,z1, x0,y1,z0)
        edge(buf, m, x0,y0,z0, x0,y1,z0)
        edge(buf, m, x1,y0,z0, x1,y1,z0)
        edge(buf, m, x1,y0,z1, x1,y1,z1)
        edge(buf, m, x0,y0,z1, x0,y1,z1)
    }

    private fun edge(buf: class_287, m: Matrix4f, ax: Float, ay: Float, az: Float, bx: Float, by: Float, bz: Float) {
        buf.method_22918(m, ax, ay, az).method_22915(R, G, B, A)
        buf.method_22918(m, bx, by, bz).method_22915(R, G, B, A)
    }
}
