// The stand-in game's world side: the integrated server, the players, the local client and what the console words do to them.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

final class World {
    /** Half the side of the stone floor laid at y = -1 around the origin. */
    static final int FLOOR = 48;
    static final int GLFW_PRESS = 1, GLFW_RELEASE = 0;

    final Game game;
    MinecraftServer server;
    class_3218 overworld;
    final Map<String, class_3222> players = new LinkedHashMap<>();
    /** The player whose client this is. */
    class_3222 local;
    /** The player the server-side words act for (`as NAME`); the local player by default. */
    class_3222 actor;
    class_310 client;
    class_746 clientPlayer;

    private boolean useHeld, forward;
    private int useCooldown;

    World(Game game) {
        this.game = game;
    }

    // ---------------------------------------------------------------- start and stop

    void start() {
        server = new MinecraftServer();
        Session.server = server;
        overworld = server.method_30002();
        class_2680 stone = net.minecraft.class_2246.field_10340.method_9564();
        for (class_3218 world : server.method_3738())
            for (int x = -FLOOR; x < FLOOR; x++)
                for (int z = -FLOOR; z < FLOOR; z++) world.standinSetBlockQuietly(new class_2338(x, -1, z), stone);
        WorldData.load(overworld);
        game.host.registerCommands(server.method_3734().method_9235());
        game.host.serverStarted(server);
        local = addPlayer("Player", false);
        actor = local;
        // The client is up before the server's join event, so what the server sends on join reaches it.
        client = class_310.standinStart(overworld, local);
        clientPlayer = client.field_1724;
        game.host.playerJoined(local);
        game.host.clientJoined(clientPlayer);
    }

    void stop() {
        for (class_3222 p : new ArrayList<>(players.values())) game.host.playerLeft(p);
        for (class_3222 p : players.values()) PlayerData.save(p);
        WorldData.save(overworld);
    }

    private class_3222 addPlayer(String name, boolean announce) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        class_3222 player = new class_3222(server, overworld, uuid, name, null);
        // The host of an integrated server is op (cheats on); players who join it are not.
        player.setPermissionLevel(announce ? 0 : 4);
        player.method_5808(0.5, 0, 0.5, 0f, 0f);
        PlayerData.load(player);
        server.method_3760().standinJoin(player);
        players.put(name, player);
        if (announce) game.host.playerJoined(player);
        return player;
    }

    void join(String name) {
        if (players.containsKey(name)) throw new Words.Usage(name + " is already here");
        class_3222 p = addPlayer(name, true);
        p.method_5808(2.5, 0, 0.5, 0f, 0f);
    }

    void actAs(String name) {
        class_3222 p = players.get(name);
        if (p == null) throw new Words.Usage("no player " + name + " (join NAME first)");
        actor = p;
        Console.line("acting as " + name);
    }

    // ---------------------------------------------------------------- time

    void tick(int n) {
        for (int i = 0; i < n; i++) tickOnce();
    }

    private void tickOnce() {
        // Client: input, the mods' client ticks (Architectury's, then the loader's), held use.
        client.standinTick();
        heldUse();
        dev.architectury.event.events.client.ClientTickEvent.CLIENT_POST.invoker().tick(client);
        game.host.clientTick(client);
        // What the client sends about its own player before the server ticks.
        copyClientToServer();
        if (forward) walk(actor == local ? local : actor);
        // Server: worlds (ServerWorld.tick, where the mixins hook in) and players.
        server.method_3748(() -> true);
        copyServerToClient();
    }

    private void walk(class_3222 p) {
        double yaw = Math.toRadians(p.method_36454());
        double speed = p.method_5715() ? 0.065 : 0.2158;
        class_243 v = p.method_18798();
        // In the air the keys only steer a little (Minecraft's air control); on the ground they set the pace.
        if (!p.method_24828()) { p.method_18800(v.field_1352 - Math.sin(yaw) * 0.02, v.field_1351, v.field_1350 + Math.cos(yaw) * 0.02); return; }
        p.method_18800(-Math.sin(yaw) * speed, v.field_1351, Math.cos(yaw) * speed);
    }

    /** The motion the client player was last given from the server. */
    private class_243 motionSent;

    private void copyClientToServer() {
        local.method_5660(clientPlayer.method_5715());
        // As in Minecraft, the client moves its own player: motion its own code gave it since goes to the server.
        if (!clientPlayer.method_18798().equals(motionSent)) local.method_18799(clientPlayer.method_18798());
    }

    private void copyServerToClient() {
        clientPlayer.standinCopyFrom(local);
        motionSent = clientPlayer.method_18798();
    }

    // ---------------------------------------------------------------- items

    /** A staff holding one ITEM (the command block staff by default). */
    void giveStaff(String inner) {
        class_1799 held = new class_1799(item(inner), 1);
        give(opekope2.avm_staff.api.item.StaffItem.standinStaff(held), "staff holding " + id(inner));
    }

    void give(String id, int count) {
        give(new class_1799(item(id), count), id(id).toString());
    }

    private static class_2960 id(String id) {
        return class_2960.method_60654(id.contains(":") ? id : "minecraft:" + id);
    }

    private static class_1792 item(String id) {
        class_1792 item = class_7923.field_41178.method_17966(id(id)).orElse(null);
        if (item == null || item == net.minecraft.class_1802.field_8162) throw new Words.Usage("unknown item " + id(id));
        return item;
    }

    private void give(class_1799 stack, String what) {
        String text = count(stack) + " " + what;
        if (!actor.method_31548().method_7394(stack)) throw new Words.Usage("inventory full");
        Console.line("gave " + text + " to " + actor.getProfileName());
    }

    private static int count(class_1799 s) {
        return s.method_7947();
    }

    void slot(int n) {
        if (n < 1 || n > 9) throw new Words.Usage("slot 1-9 (the hotbar keys)");
        actor.method_31548().field_7545 = n - 1;
        Console.line("slot " + n + ": " + describe(actor.method_6047()));
    }

    // ---------------------------------------------------------------- moving

    void teleport(double x, double y, double z) {
        actor.method_5808(x, y, z, actor.method_36454(), actor.method_36455());
        actor.method_18800(0, 0, 0);
        if (actor == local) copyServerToClient();
    }

    /** As the game's dimension change: the player leaves the old world's entities for the new one's (the client follows), then the loader is told. */
    void changeWorld(String name) {
        class_3218 from = actor.method_51469(), to = server.method_3847(net.minecraft.class_5321.method_29179(net.minecraft.class_7924.field_41223, id(name)));
        if (to == null || to == from) throw new Words.Usage(to == null ? "no world " + id(name) : actor.getProfileName() + " is already in " + id(name));
        actor.remove(class_1297.RemovalReason.CHANGED_DIMENSION);
        actor.unsetRemoved();
        to.method_8649(actor);
        if (actor == local) {
            client.field_1687 = new net.minecraft.class_638(to);
            client.field_1687.standinSetLocalPlayer(clientPlayer);
            clientPlayer.setWorld(client.field_1687);
        }
        game.host.playerChangedWorld(actor, from, to);
    }

    void look(float yaw, float pitch) {
        actor.method_36456(yaw);
        actor.method_36457(Math.max(-90f, Math.min(90f, pitch)));
        actor.method_5847(yaw);
        if (actor == local) copyServerToClient();
    }

    void sneak(boolean on) {
        actor.method_5660(on);
        if (actor == local) clientPlayer.method_5660(on);
        net.minecraft.class_304.standinKey(340, on);
    }

    void jump() {
        if (actor.method_24828()) actor.method_6043();
    }

    void forward(boolean on) {
        forward = on;
        net.minecraft.class_304.standinKey(87, on);
    }

    // ---------------------------------------------------------------- the world

    void setBlock(int x, int y, int z, String id) {
        class_2960 key = class_2960.method_60654(id.contains(":") ? id : "minecraft:" + id);
        class_2248 block = class_7923.field_41175.method_17966(key).orElse(null);
        if (block == null) throw new Words.Usage("unknown block " + key);
        overworld.method_8501(new class_2338(x, y, z), block.method_9564());
    }

    void summon(String id, double x, double y, double z, String name) {
        class_2960 key = class_2960.method_60654(id.contains(":") ? id : "minecraft:" + id);
        class_1299<?> type = class_7923.field_41177.method_17966(key).orElse(null);
        if (type == null) throw new Words.Usage("unknown entity " + key);
        class_1297 e = type.method_5883(overworld);
        if (e == null) throw new Words.Usage("cannot summon " + key);
        e.method_5808(x, y, z, 0f, 0f);
        if (name != null) e.method_5665(class_2561.method_43470(name));
        overworld.method_8649(e);
    }

    void structure(String name, int x1, int y1, int z1, int x2, int y2, int z2) {
        class_2960 id = class_2960.method_60654(name.contains(":") ? name : "minecraft:" + name);
        class_2338 start = new class_2338(Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2));
        net.minecraft.class_2382 size = new net.minecraft.class_2382(Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1, Math.abs(z2 - z1) + 1);
        var manager = overworld.method_14183();
        var template = manager.method_41328(id);
        template.method_15174(overworld, start, size, false, net.minecraft.class_2246.field_10369);
        manager.method_15093(id);
        Console.line("saved structure " + id + " " + size.method_10263() + "x" + size.method_10264() + "x" + size.method_10260());
    }

    void chat(String text) {
        if (text.startsWith("/")) {
            server.method_3734().method_44252(actor.method_5671(), text.substring(1));
        } else {
            server.method_3760().standinBroadcastChat(actor, text);
        }
    }

    // ---------------------------------------------------------------- input

    void key(int code, boolean down) {
        class_437 screen = client.field_1755;
        // Only a key press reaches the open screen here: a release skips the screen, unlike
        // Minecraft's keyboard handler, which passes it to the screen's keyReleased, and goes to
        // the key bindings instead.
        if (screen != null && down) {
            // The key is held for the screen's modifier checks (Shift, Ctrl), as the keyboard would hold it.
            net.minecraft.class_3675.standinSetDown(net.minecraft.class_3675.class_307.field_1668, code, true);
            screen.method_25404(code, 0, 0);
            return;
        }
        // F5 cycles the camera, as Minecraft's perspective key does.
        if (down && code == Keys.code("F5")) client.field_1690.method_31043(client.field_1690.method_31044().method_31036());
        net.minecraft.class_304.standinKey(code, down);
    }

    void press(int code) {
        class_437 screen = client.field_1755;
        if (screen == null) throw new Words.Usage("no screen open (press goes to a screen; use key KEY tap for the game)");
        screen.method_25404(code, 0, 0);
    }

    /** N wheel notches, one event each (positive = up, away from the user). */
    void scroll(double amount) {
        int notches = (int) Math.max(1, Math.round(Math.abs(amount)));
        for (int i = 0; i < notches; i++) scrollOnce(Math.signum(amount));
    }

    private void scrollOnce(double amount) {
        if (Hooks.mouseScroll(amount)) return;
        class_437 screen = client.field_1755;
        if (screen != null) {
            // The screen always gets the point (0, 0) here, where Minecraft passes the cursor's
            // scaled position, so screens that act on where the wheel turns see their top-left
            // corner.
            screen.method_25401(0, 0, 0, amount);
            return;
        }
        var inv = local.method_31548();
        int steps = (int) Math.signum(amount);
        inv.field_7545 = Math.floorMod(inv.field_7545 - steps, 9);
        Console.line("slot " + (inv.field_7545 + 1) + ": " + describe(local.method_6047()));
    }

    void mouse(int button, boolean down) {
        if (client.field_1755 != null) {
            // Presses and releases reach the screen at (0, 0) rather than at the cursor's position
            // as in Minecraft; clickAt is the way to hit a point.
            if (down) client.field_1755.method_25402(0, 0, button);
            else client.field_1755.method_25406(0, 0, button);
            return;
        }
        updateCrosshair();
        // A consumed press never reaches the game: no key binding state, no attack or use.
        if (Hooks.mouseButton(button, down ? GLFW_PRESS : GLFW_RELEASE)) return;
        net.minecraft.class_304.standinMouse(button, down);
        if (button == 1) {
            if (down) {
                useHeld = true;
                doUse();
                useCooldown = 4;
            } else {
                useHeld = false;
                releaseUse();
            }
        } else if (button == 0) {
            if (down) doAttack();
        }
    }

    /** The use button is up: an item in use stops through the interaction manager (checked again every tick, as Minecraft does). */
    private void releaseUse() {
        if (local.method_6115()) client.field_1761.method_2897(clientPlayer);
    }

    /** While the use button stays down and nothing is in use, the game uses again every 4 ticks (as Minecraft does). */
    private void heldUse() {
        if (!useHeld) { releaseUse(); return; }
        if (local.method_6115()) return;
        if (useCooldown > 0) { useCooldown--; return; }
        updateCrosshair();
        doUse();
        useCooldown = 4;
    }

    /** What the crosshair is on (the client's view: nearest entity within 3 blocks, else the block within 4.5). */
    private class_239 updateCrosshair() {
        copyServerToClient();
        client.standinUpdateCrosshair();
        return client.field_1765;
    }

    /** A right click: the entity under the crosshair, else the block, else the item in hand (client first, then server). */
    private void doUse() {
        class_239 target = client.field_1765;
        for (class_1268 hand : class_1268.values()) {
            class_1799 stack = local.method_5998(hand);
            if (target instanceof class_3966 eh) {
                class_1269 r = client.field_1761.method_2905(clientPlayer, eh.method_17782(), hand);
                if (r.method_23665()) return;
            } else if (target instanceof class_3965 bh && bh.method_17783() == class_239.class_240.field_1332) {
                class_1269 c = stack.method_7909().method_7884(new class_1838(clientPlayer, hand, bh));
                class_1269 r = stack.method_7909().method_7884(new class_1838(local, hand, bh));
                if (r.method_23665() || c.method_23665()) return;
            }
            if (stack.method_7960()) continue;
            class_1271<class_1799> c = stack.method_7909().method_7836(client.field_1687, clientPlayer, hand);
            class_1271<class_1799> r = stack.method_7909().method_7836(local.method_51469(), local, hand);
            if (r.method_5467().method_23665()) {
                if (r.method_5466() != stack) local.method_6122(hand, r.method_5466());
                return;
            }
            if (c.method_5467().method_23665()) return;
        }
    }

    /** A left click: attack the entity under the crosshair, else break the block, else the item's own swing. */
    private void doAttack() {
        class_239 target = client.field_1765;
        if (target instanceof class_3966 eh) {
            class_1799 stack = local.method_6047();
            if (stack.method_7909() instanceof opekope2.avm_staff.api.item.StaffItem staff
                && staff.attackEntity(stack, local.method_51469(), local, eh.method_17782(), class_1268.field_5808).isFalse()) return;
            local.method_7324(eh.method_17782());
        } else if (target instanceof class_3965 bh && bh.method_17783() == class_239.class_240.field_1332) {
            local.field_13974.method_14266(bh.method_17777());
        } else {
            local.method_6104(class_1268.field_5808);
        }
    }

    // ---------------------------------------------------------------- screens

    void openConfig() {
        class_437 screen = game.host.configScreen(game.host.mainModId(), client.field_1755);
        if (screen != null) client.method_1507(screen);
    }

    void printScreen() {
        class_437 screen = client.field_1755;
        if (screen == null) { Console.line("no screen"); return; }
        for (String line : client.standinDescribeScreen()) Console.line(line);
    }

    void click(String which, boolean right) {
        requireScreen();
        client.standinClick(which, right ? 1 : 0);
    }

    /** Clicks the open screen at a point (what it draws, not a widget: grids, lists). */
    void clickAt(int x, int y, boolean right) {
        requireScreen();
        client.standinClickAt(x, y, right ? 1 : 0);
    }

    void type(int index, String text) {
        requireScreen();
        client.standinType(index, text);
    }

    void closeScreen() {
        requireScreen();
        client.field_1755.method_25419();
    }

    private void requireScreen() {
        if (client.field_1755 == null) throw new Words.Usage("no screen open");
    }

    // ---------------------------------------------------------------- frames

    void printHud() {
        List<String> lines = client.standinHud();
        if (lines.isEmpty()) Console.line("hud: nothing drawn");
        for (String line : lines) Console.line(line);
    }

    void render() {
        RenderTally.reset();
        var matrices = new net.minecraft.class_4587();
        var camera = client.field_1773.method_19418();
        var counter = client.standinTickCounter();
        client.standinRenderHeldItems();
        game.host.renderWorld(matrices, camera, counter);
        client.standinRenderParticles();
        var counts = RenderTally.snapshot();
        if (counts.isEmpty()) Console.line("render: nothing drawn");
        counts.forEach((who, layers) -> {
            StringBuilder sb = new StringBuilder("render ").append(who).append(":");
            int total = 0;
            for (var e : layers.entrySet()) { sb.append(' ').append(e.getKey()).append('=').append(e.getValue()); total += e.getValue(); }
            Console.line(sb.append(" (").append(total).append(" vertices)").toString());
        });
    }

    // ---------------------------------------------------------------- looking

    void printBlocks(int x1, int y1, int z1, int x2, int y2, int z2) {
        int n = 0;
        for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
                for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
                    class_2680 state = overworld.method_8320(new class_2338(x, y, z));
                    if (state.method_26215()) continue;
                    Console.line(x + " " + y + " " + z + " " + state);
                    n++;
                }
        Console.line(n + " non-air blocks");
    }

    void printEntities() {
        int n = 0;
        for (class_1297 e : overworld.standinEntities()) {
            Console.line("#" + e.method_5628() + " " + class_7923.field_41177.method_10221(e.method_5864()) + " '" + e.method_5477().getString() + "' at "
                + fmt(e.method_23317()) + " " + fmt(e.method_23318()) + " " + fmt(e.method_23321()));
            n++;
        }
        Console.line(n + " entities");
    }

    void printStatus() {
        class_3222 p = actor;
        Console.line(p.getProfileName() + " at " + fmt(p.method_23317()) + " " + fmt(p.method_23318()) + " " + fmt(p.method_23321())
            + " in " + p.method_51469().method_27983().method_29177() + " look " + fmt(p.method_36454()) + " " + fmt(p.method_36455()) + (p.method_24828() ? " on ground" : " in air")
            + (p.method_5715() ? " sneaking" : ""));
        Console.line("health " + fmt(p.method_6032()) + "/" + fmt(p.method_6063()));
        for (var effect : p.method_6026()) Console.line("effect " + effect);
        Console.line("slot " + (p.method_31548().field_7545 + 1) + ": " + describe(p.method_6047()));
        class_1799 held = p.method_6047();
        if (!held.method_7960()) {
            class_1792 inStaff = opekope2.avm_staff.util.StaffUtil.getItemInStaff(held);
            if (inStaff != null) Console.line("  staff holds " + class_7923.field_41178.method_10221(inStaff));
            held.method_57353().forEach((type, value) -> Console.line("  component " + type + " = " + value));
        }
        if (!p.method_6079().method_7960()) Console.line("offhand: " + describe(p.method_6079()));
        if (p.method_6115()) Console.line("using item (" + p.method_6014() + " ticks left)");
        if (client.field_1755 != null) Console.line("screen open: " + client.field_1755.method_25440().getString());
    }

    static String describe(class_1799 stack) {
        if (stack.method_7960()) return "empty";
        return stack.toString();
    }

    static String fmt(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e9) return String.valueOf((long) d);
        return String.format(java.util.Locale.ROOT, "%.2f", d);
    }
}
