// Stand-in for Minecraft's Screen (intermediary class_437): a GUI screen that lays out widgets and hands them input.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_437 implements class_364, class_4068 {
    public final class_2561 field_22785;     // title
    public class_310 field_22787;            // client
    public int field_22789;                  // width
    public int field_22790;                  // height
    public class_327 field_22793;            // textRenderer

    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** init(client, width, height): lays the screen out afresh, then tells the loaders (SCREEN_INIT). */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        focused = null;
        method_25426();
        for (standin.Hooks.ScreenInit h : new ArrayList<>(standin.Hooks.SCREEN_INIT)) h.init(this);
    }

    /** resize: lays the screen out again for a new size. */
    public void method_25410(class_310 client, int width, int height) {
        method_25423(client, width, height);
    }

    /** init: adds the widgets; overridden by each screen. */
    protected void method_25426() {}

    /** clearAndInit. */
    protected final void method_41843() {
        method_37067();
        focused = null;
        method_25426();
    }

    /** render: background, then every drawable child. */
    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 d : new ArrayList<>(drawables)) d.method_25394(context, mouseX, mouseY, delta);
    }

    /** renderWithTooltip: what the client calls each frame: render, then the loaders' after-render listeners (SCREEN_RENDER). */
    public void method_47413(class_332 context, int mouseX, int mouseY, float delta) {
        method_25394(context, mouseX, mouseY, delta);
        for (standin.Hooks.ScreenRender h : new ArrayList<>(standin.Hooks.SCREEN_RENDER)) h.render(this, context, mouseX, mouseY, delta);
    }

    /** renderBackground: darkens what is behind the screen. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    /** tick. */
    public void method_25393() {}

    /** close: back to the game. */
    public void method_25419() {
        if (field_22787 != null) field_22787.method_1507(null);
    }

    /** removed: the client replaced or closed this screen. */
    public void method_25432() {}

    /** shouldPause. */
    public boolean method_25421() { return true; }

    /** shouldCloseOnEsc. */
    public boolean method_25422() { return true; }

    /** getTitle. */
    public class_2561 method_25440() { return field_22785; }

    /** addDrawableChild: drawn and given input. */
    protected <T extends class_364 & class_4068> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    /** addDrawable: drawn only. */
    protected <T extends class_4068> T method_37060(T drawable) {
        drawables.add(drawable);
        return drawable;
    }

    /** addSelectableChild: given input only (the screen draws it itself). */
    protected <T extends class_364> T method_25429(T child) {
        children.add(child);
        return child;
    }

    /** remove. */
    protected void method_37066(class_364 child) {
        if (child instanceof class_4068 d) drawables.remove(d);
        children.remove(child);
        if (focused == child) focused = null;
    }

    /** clearChildren. */
    protected void method_37067() {
        drawables.clear();
        children.clear();
    }

    /** setInitialFocus. */
    protected void method_48265(class_364 element) {
        method_25395(element);
    }

    /** children: every element taking input, in the order added (the stand-in game lists and clicks these). */
    public List<? extends class_364> method_25396() {
        return Collections.unmodifiableList(children);
    }

    /** Everything drawn by the default render, in order. */
    public List<class_4068> standinDrawables() {
        return Collections.unmodifiableList(drawables);
    }

    /** getFocused. */
    public class_364 method_25399() { return focused; }

    /** setFocused (element). */
    public void method_25395(class_364 element) {
        if (focused == element) {
            if (element != null) element.method_25365(true);
            return;
        }
        if (focused != null) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    /** isDragging / setDragging. */
    public boolean method_25397() { return dragging; }
    public void method_25398(boolean dragging) { this.dragging = dragging; }

    /** hoveredElement. */
    public class_364 standinHovered(double mouseX, double mouseY) {
        for (class_364 e : new ArrayList<>(children)) if (e.method_25405(mouseX, mouseY)) return e;
        return null;
    }

    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 e : new ArrayList<>(children)) {
            if (e.method_25402(mouseX, mouseY, button)) {
                method_25395(e);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override public boolean method_25406(double mouseX, double mouseY, int button) {
        dragging = false;
        class_364 e = standinHovered(mouseX, mouseY);
        if (e == null && focused != null && button == 0) e = focused;
        // Minecraft sends a left release that ends a drag to the focused element first, and other
        // releases to the hovered one.
        return e != null && e.method_25406(mouseX, mouseY, button);
    }

    @Override public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focused != null && dragging && button == 0 && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        class_364 e = standinHovered(mouseX, mouseY);
        return e != null && e.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        // Tab and arrow keys never move focus here, unlike Minecraft's screen.
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.method_16803(keyCode, scanCode, modifiers);
    }

    @Override public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }

    @Override public boolean method_25405(double mouseX, double mouseY) { return true; }

    @Override public void method_25365(boolean focused) {}

    @Override public boolean method_25370() { return true; }

    /** hasShiftDown. */
    public static boolean method_25442() {
        return class_3675.method_15987(0L, 340) || class_3675.method_15987(0L, 344);
    }

    /** hasControlDown. */
    public static boolean method_25441() {
        // Only the Control keys count here; on macOS Minecraft checks the Command keys instead.
        return class_3675.method_15987(0L, 341) || class_3675.method_15987(0L, 345);
    }

    /** hasAltDown. */
    public static boolean method_25443() {
        return class_3675.method_15987(0L, 342) || class_3675.method_15987(0L, 346);
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + field_22785.getString() + "]"; }
}
