// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the client: its player, world view, screen, options and renderers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;                         // player
    public class_638 field_1687;                         // world
    public final class_315 field_1690 = new class_315(); // options
    public class_437 field_1755;                         // currentScreen
    public class_239 field_1765;                         // crosshairTarget
    public class_1297 field_1692;                        // targetedEntity
    public class_636 field_1761;                         // interactionManager
    public final class_327 field_1772 = new class_327(); // textRenderer
    public final class_757 field_1773 = new class_757(); // gameRenderer
    public final class_702 field_1713 = new class_702(); // particleManager

    private final class_1144 soundManager = new class_1144();
    private final class_1041 window = new class_1041(960, 540, 1L);
    private final class_1092 bakedModelManager = new class_1092();
    private final class_918 itemRenderer = new class_918(bakedModelManager);
    private final class_4599 bufferBuilders = new class_4599();
    private final class_9779 renderTickCounter = new class_9779();
    private class_634 networkHandler;

    public class_310() {
        instance = this;
    }

    /** getInstance. */
    public static class_310 method_1551() { return instance; }

    /** setScreen: the old screen is told it was removed; the new one is laid out at the window size (null: back to the game). */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null && old != screen) old.method_25432();
        field_1755 = screen;
        if (screen != null) {
            for (class_304 k : class_304.standinAll()) k.method_23481(false);
            standin.Console.event("screen", plain(screen.method_25440().getString()));
            screen.method_25423(this, window.method_4486(), window.method_4502());
        } else if (old != null) {
            class_304.method_1424();
            standin.Console.event("screen", "closed");
        }
    }

    /** getSoundManager. */
    public class_1144 method_1483() { return soundManager; }

    /** getNetworkHandler: null when not connected. */
    public class_634 method_1562() { return networkHandler; }

    /** getWindow. */
    public class_1041 method_22683() { return window; }

    /** isInSingleplayer: the integrated server is running. */
    public boolean method_1542() { return standin.Session.server != null; }

    /** getItemRenderer. */
    public class_918 method_1480() { return itemRenderer; }

    /** getBakedModelManager. */
    public class_1092 method_1554() { return bakedModelManager; }

    /** getBufferBuilders. */
    public class_4599 method_22940() { return bufferBuilders; }

    /** getRenderTickCounter. */
    public class_9779 method_60646() { return renderTickCounter; }

    /** getParticleManager. */
    public class_702 standinParticleManager() { return field_1713; }

    // Mojang names (Minecraft), used under commandblock/neoforge/.
    public static class_310 getInstance() { return method_1551(); }
    public class_746 getPlayer() { return field_1724; }
    public class_638 getLevel() { return field_1687; }
    public class_315 getOptions() { return field_1690; }
    public class_9779 getTimer() { return renderTickCounter; }
    public class_918 getItemRenderer() { return itemRenderer; }
    public class_4599 renderBuffers() { return bufferBuilders; }

    // ---------------------------------------------------------------- the stand-in game

    /** Starts the client for the local player of the integrated server: a world view, a connection and the client player. */
    public static class_310 standinStart(class_3218 serverWorld, class_3222 localPlayer) {
        class_310 client = instance != null ? instance : new class_310();
        client.field_1687 = new class_638(serverWorld);
        client.networkHandler = new class_634(client);
        client.field_1761 = new class_636();
        client.field_1724 = new class_746(client, client.field_1687, client.networkHandler, localPlayer);
        client.field_1687.standinSetLocalPlayer(client.field_1724);
        client.standinUpdateCamera();
        return client;
    }

    /** One client tick (before the mods' client-tick events): the player's item in use, the screen, particles, sounds, crosshair, camera. */
    public void standinTick() {
        if (field_1724 != null) field_1724.standinClientTick();
        if (field_1755 != null) field_1755.method_25393();
        field_1713.method_3057();
        soundManager.method_4880();
        standinUpdateCrosshair();
        standinUpdateCamera();
    }

    /** A new scaled window size; the open screen is laid out again (resize). */
    public void standinResize(int scaledWidth, int scaledHeight) {
        window.standinResize(scaledWidth, scaledHeight);
        if (field_1755 != null) field_1755.method_25410(this, scaledWidth, scaledHeight);
    }

    /** The render tick counter for a world frame (the camera is placed first). */
    public class_9779 standinTickCounter() {
        standinUpdateCamera();
        return renderTickCounter;
    }

    /** Places the camera at the player's eyes (first person) or 4 blocks behind / in front (third person). */
    public void standinUpdateCamera() {
        if (field_1724 == null) return;
        class_243 eye = field_1724.method_33571();
        float yaw = field_1724.method_36454();
        float pitch = field_1724.method_36455();
        class_5498 view = field_1690.method_31044();
        if (!view.method_31034()) {
            class_243 look = field_1724.method_5720();
            double d = view.method_31035() ? 4.0 : -4.0;
            eye = eye.method_1031(look.field_1352 * d, look.field_1351 * d, look.field_1350 * d);
            if (view.method_31035()) {
                yaw += 180f;
                pitch = -pitch;
            }
        }
        field_1773.method_19418().standinSet(eye, yaw, pitch);
    }

    /**
     * Draws this frame's held items (main hand): the local player's in first person (view space, through the
     * item renderer), every other player's, and the local one's in third person, through HeldItemFeatureRenderer
     * (camera-relative world space). Vertices go to the render tally under "held items".
     */
    public void standinRenderHeldItems() {
        if (field_1724 == null || field_1687 == null) return;
        String before = standin.RenderTally.label;
        standin.RenderTally.label = "held items";
        try {
            class_4597.class_4598 vcp = bufferBuilders.method_23000();
            class_243 cam = field_1773.method_19418().method_19326();
            float delta = renderTickCounter.method_60637(false);
            boolean firstPerson = field_1690.method_31044().method_31034();
            class_989 feature = new class_989();
            for (class_1657 p : field_1687.method_18456()) {
                if (p == field_1724 && firstPerson) continue;
                class_1799 stack = p.method_6047();
                if (stack.method_7960()) continue;
                class_1306 arm = p == field_1724 ? field_1690.method_42552().method_41753() : p.method_6068();
                boolean left = arm == class_1306.field_6182;
                class_243 pos = p.method_30950(delta);
                float bodyYaw = p.field_6220 + (p.field_6283 - p.field_6220) * delta;
                class_4587 m = new class_4587();
                m.method_22904(pos.field_1352 - cam.field_1352, pos.field_1351 - cam.field_1351, pos.field_1350 - cam.field_1350);
                m.method_22907(new org.joml.Quaternionf().rotationY((float) Math.toRadians(-bodyYaw)));
                m.method_46416(left ? 0.375f : -0.375f, p.method_17682() * 0.39f, 0.1f);
                feature.method_4192(p, stack, left ? class_811.field_4323 : class_811.field_4320, arm, m, vcp,
                    class_761.method_23794(field_1687, p.method_24515()));
            }
            class_1799 own = field_1724.method_6047();
            if (firstPerson && !own.method_7960()) {
                boolean left = field_1690.method_42552().method_41753() == class_1306.field_6182;
                class_4587 m = new class_4587();
                m.method_46416(left ? -0.56f : 0.56f, -0.52f, -0.72f);
                itemRenderer.method_23177(field_1724, own, left ? class_811.field_4321 : class_811.field_4322, left, m, vcp,
                    field_1687, class_761.method_23794(field_1687, field_1724.method_24515()), class_989.STANDIN_DEFAULT_OVERLAY, field_1724.method_5628());
            }
            vcp.method_22993();
        } finally {
            standin.RenderTally.label = before;
        }
    }

    /** Draws the living client particles (render tally label "particles"). */
    public void standinRenderParticles() {
        String before = standin.RenderTally.label;
        standin.RenderTally.label = "particles";
        try {
            field_1713.standinRender(bufferBuilders.method_23000(), field_1773.method_19418(), renderTickCounter.method_60637(false));
        } finally {
            standin.RenderTally.label = before;
        }
    }

    /** What the crosshair is on (the nearest entity within 3 blocks, else the block within 4.5, else a miss). */
    public void standinUpdateCrosshair() {
        class_746 p = field_1724;
        if (p == null || field_1687 == null) return;
        class_243 eye = p.method_33571();
        class_243 look = p.method_5720();
        // Reach is fixed at 4.5 blocks for blocks and 3 for entities; Minecraft takes it from the
        // player's interaction-range attributes, which are longer in creative.
        class_239 block = p.method_5745(4.5, 1f, false);
        double best = block != null && block.method_17783() != class_239.class_240.field_1333 ? block.method_17784().method_1022(eye) : 4.5;
        class_243 end = eye.method_1019(look.method_1021(Math.min(best, 3.0)));
        class_1297 hitEntity = null;
        class_243 hitPos = null;
        for (class_1297 e : field_1687.entityList()) {
            if (e == p || e.method_31481()) continue;
            var hit = e.method_5829().method_992(eye, end);
            if (hit.isPresent()) {
                double d = hit.get().method_1022(eye);
                if (d < best) { best = d; hitEntity = e; hitPos = hit.get(); }
            }
        }
        field_1765 = hitEntity != null ? new class_3966(hitEntity, hitPos) : block;
        field_1692 = hitEntity;
    }

    /** The open screen, as the `screen` word prints it: title, each widget (index, kind, label, value), then the text it draws. */
    public List<String> standinDescribeScreen() {
        List<String> out = new ArrayList<>();
        class_437 screen = field_1755;
        if (screen == null) { out.add("no screen"); return out; }
        out.add("screen \"" + plain(screen.method_25440().getString()) + "\" (" + screen.getClass().getSimpleName() + ")");
        List<? extends class_364> children = screen.method_25396();
        for (int i = 0; i < children.size(); i++) out.add(describe(i, children.get(i), screen));
        class_332 context = new class_332(this, bufferBuilders.method_23000());
        screen.method_47413(context, -1, -1, renderTickCounter.method_60637(false));
        for (String line : context.drawn) out.add("drawn " + plain(line));
        return out;
    }

    private static String describe(int index, class_364 e, class_437 screen) {
        StringBuilder sb = new StringBuilder().append('[').append(index).append("] ");
        if (e instanceof class_339 w) {
            sb.append(w.standinKind()).append(" \"").append(plain(w.method_25369() == null ? "" : w.method_25369().getString())).append('"');
            if (w.standinValue() != null) sb.append(" = ").append(plain(w.standinValue()));
            if (!w.field_22764) sb.append(" (hidden)");
            else if (!w.field_22763) sb.append(" (inactive)");
        } else {
            sb.append("element ").append(e.getClass().getSimpleName());
        }
        if (screen.method_25399() == e) sb.append(" (focused)");
        return sb.toString();
    }

    /** Clicks a widget of the open screen: by index, or by its label (exact, else the first containing it, any case). */
    public void standinClick(String which, int button) {
        class_437 screen = requireScreen();
        standinFrame(screen);
        class_339 w = findWidget(screen, which);
        if (!w.field_22764) throw new IllegalArgumentException("widget is hidden: " + which);
        double x = w.standinCenterX(), y = w.standinCenterY();
        if (!screen.method_25402(x, y, button)) {
            if (w.method_25402(x, y, button)) screen.method_25395(w);
        }
        if (field_1755 == screen) screen.method_25406(x, y, button);
    }

    /** Clicks the open screen at a point, as a mouse press and release there. */
    public void standinClickAt(double x, double y, int button) {
        class_437 screen = requireScreen();
        standinFrame(screen);
        screen.method_25402(x, y, button);
        if (field_1755 == screen) screen.method_25406(x, y, button);
    }

    /** One frame of the screen, as the player sees it before clicking (screens update their widgets as they draw). */
    private void standinFrame(class_437 screen) {
        screen.method_47413(new class_332(this, bufferBuilders.method_23000()), -1, -1, renderTickCounter.method_60637(false));
    }

    /** Types into a text box of the open screen (it is focused first); a newline presses Enter. A slider takes a value 0..1. */
    public void standinType(int index, String text) {
        class_437 screen = requireScreen();
        class_339 w = findWidget(screen, String.valueOf(index));
        if (w instanceof class_357 slider) {
            double v;
            try { v = Double.parseDouble(text.trim()); } catch (NumberFormatException e) { throw new IllegalArgumentException("a slider takes a number 0..1"); }
            slider.method_25347(v);
            return;
        }
        screen.method_25395(w);
        for (char c : text.toCharArray()) {
            if (field_1755 != screen) break;
            if (c == '\n') {
                if (!screen.method_25404(257, 0, 0)) w.method_25404(257, 0, 0);
            } else if (!screen.method_25400(c, 0)) {
                w.method_25400(c, 0);
            }
        }
    }

    private class_437 requireScreen() {
        if (field_1755 == null) throw new IllegalArgumentException("no screen open");
        return field_1755;
    }

    private static class_339 findWidget(class_437 screen, String which) {
        List<? extends class_364> children = screen.method_25396();
        String key = which.trim();
        if (key.length() >= 2 && key.startsWith("\"") && key.endsWith("\"")) key = key.substring(1, key.length() - 1);
        else if (key.matches("\\d+")) {
            int i = Integer.parseInt(key);
            if (i < 0 || i >= children.size()) throw new IllegalArgumentException("no widget " + i + " (0-" + (children.size() - 1) + ")");
            if (!(children.get(i) instanceof class_339 w)) throw new IllegalArgumentException("element " + i + " is not a widget");
            return w;
        }
        class_339 contains = null;
        for (class_364 e : children) {
            if (!(e instanceof class_339 w) || w.method_25369() == null) continue;
            String label = plain(w.method_25369().getString());
            if (label.equals(key)) return w;
            if (contains == null && label.toLowerCase(java.util.Locale.ROOT).contains(key.toLowerCase(java.util.Locale.ROOT))) contains = w;
        }
        if (contains != null) return contains;
        throw new IllegalArgumentException("no widget labelled \"" + key + "\"");
    }

    /** One HUD frame: the HUD listeners draw (Architectury RENDER_HUD); returns the text drawn, "x y text" a line. */
    public List<String> standinHud() {
        class_332 context = new class_332(this, bufferBuilders.method_23000());
        dev.architectury.event.events.client.ClientGuiEvent.RENDER_HUD.invoker().renderHud(context, renderTickCounter);
        bufferBuilders.method_23000().method_22993();
        List<String> out = new ArrayList<>();
        for (String line : context.drawn) out.add(plain(line));
        return out;
    }

    /** Text without formatting codes (what the player reads). */
    public static String plain(String s) {
        return s == null ? "" : s.replaceAll("\u00a7.", "");
    }
}
