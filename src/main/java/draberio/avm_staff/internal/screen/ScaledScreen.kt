package draberio.avm_staff.internal.screen

import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * A screen laid out on a virtual canvas of at least [minW] x [minH]. When the window is smaller,
 * the canvas is drawn scaled down to fit; otherwise it is the window itself (scale 1). [vw] and
 * [vh] are the canvas size. Mouse input is converted to canvas coordinates before it reaches the
 * *Scaled handlers, whose defaults hand it to the child widgets.
 */
abstract class ScaledScreen(title: class_2561) : class_437(title) {

    /** Smallest canvas the layout needs. */
    open val minW: Int = 480
    open val minH: Int = 400

    /** Draws a solid backdrop instead of the usual dimmed world behind the screen. */
    open val opaqueBackground: Boolean = false

    // Set while renderWidgets draws the children, so the background is not drawn again then.
    private var drawingWidgets = false

    /** Canvas units to window units: 1 when the window fits the minimum canvas, smaller otherwise. */
    private val scale: Float
        get() {
            // Before the screen is sized, the width or height can be 0, which would make the scale
            // 0 and vw infinite. Returning 1 avoids that.
            if (field_22789 <= 0 || field_22790 <= 0) return 1f
            // For example, a 360x400 window with the 480x400 minimum gives scale 0.75, vw 480 and
            // vh 533. A 1000x800 window gives scale 1 and a canvas of 1000x800.
            return minOf(1f, field_22789.toFloat() / minW, field_22790.toFloat() / minH)
        }

    /** Canvas width: the window width in canvas units, never less than minW. */
    val vw: Int get() = Math.round(field_22789 / scale)

    /** Canvas height: the window height in canvas units, never less than minH. */
    val vh: Int get() = Math.round(field_22790 / scale)

    /** Draws the screen in canvas coordinates; call [renderWidgets] to draw the child widgets. */
    protected abstract fun renderScaled(context: class_332, mouseX: Int, mouseY: Int, delta: Float)

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The background is drawn before the scale is pushed, so it covers the whole window in
        // window units.
        method_25420(context, mouseX, mouseY, delta)
        val s = scale
        val matrices = context.method_51448()
        // The push/pop pair keeps the scale from leaking into whatever is drawn after this screen.
        matrices.method_22903()
        matrices.method_22905(s, s, 1.0f)
        // The mouse position is truncated into canvas units. At scale 0.75, window x 300 becomes
        // canvas x 400.
        renderScaled(context, (mouseX / s).toInt(), (mouseY / s).toInt(), delta)
        matrices.method_22909()
    }

    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        if (drawingWidgets) return
        if (opaqueBackground) context.method_25294(0, 0, field_22789, field_22790, 0xFF101010.toInt())
        else super.method_25420(context, mouseX, mouseY, delta)
    }

    /** Draws the child widgets at their canvas positions (inside renderScaled). */
    protected fun renderWidgets(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        drawingWidgets = true
        // The finally block clears the flag even if a widget throws. Otherwise the background
        // would stay off on every later frame.
        try {
            super.method_25394(context, mouseX, mouseY, delta)
        } finally {
            drawingWidgets = false
        }
    }

    // ---- input: window coordinates in, canvas coordinates out ----

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val s = scale
        return mouseClickedScaled(mouseX / s, mouseY / s, button)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val s = scale
        return mouseReleasedScaled(mouseX / s, mouseY / s, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        val s = scale
        // Drag deltas are distances in window units, so they are scaled like positions. Scroll
        // amounts are not positions and are passed through unchanged.
        return mouseDraggedScaled(mouseX / s, mouseY / s, button, deltaX / s, deltaY / s)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val s = scale
        return mouseScrolledScaled(mouseX / s, mouseY / s, horizontalAmount, verticalAmount)
    }

    /**
     * An override that does not call the matching *Widgets method keeps that event from reaching
     * the child widgets.
     */
    protected open fun mouseClickedScaled(mouseX: Double, mouseY: Double, button: Int): Boolean =
        mouseClickedWidgets(mouseX, mouseY, button)

    protected open fun mouseReleasedScaled(mouseX: Double, mouseY: Double, button: Int): Boolean =
        mouseReleasedWidgets(mouseX, mouseY, button)

    protected open fun mouseDraggedScaled(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean =
        mouseDraggedWidgets(mouseX, mouseY, button, deltaX, deltaY)

    protected open fun mouseScrolledScaled(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean =
        mouseScrolledWidgets(mouseX, mouseY, horizontalAmount, verticalAmount)

    /** Hands a click in canvas coordinates to the child widgets. */
    protected fun mouseClickedWidgets(mouseX: Double, mouseY: Double, button: Int): Boolean =
        super.method_25402(mouseX, mouseY, button)

    protected fun mouseReleasedWidgets(mouseX: Double, mouseY: Double, button: Int): Boolean =
        super.method_25406(mouseX, mouseY, button)

    protected fun mouseDraggedWidgets(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean =
        super.method_25403(mouseX, mouseY, button, deltaX, deltaY)

    protected fun mouseScrolledWidgets(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean =
        super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
}
