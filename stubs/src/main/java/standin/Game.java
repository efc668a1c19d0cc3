// The stand-in game: one integrated server, one client, the mods loaded as Fabric or NeoForge would, driven by console words.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Stream;

public final class Game implements Function<String, String> {
    final String loader;
    final Path workDir;
    final LoaderHost host;
    final World world;

    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private final PrintStream capture = new PrintStream(captured, true, StandardCharsets.UTF_8);
    private final PrintStream live;
    private Map<Path, Long> files = new TreeMap<>();
    private boolean quit;

    public Game(String loader, Path workDir, PrintStream live) {
        this.loader = loader;
        this.workDir = workDir;
        this.live = live;
        Console.out = live != null ? live : capture;
        Session.loader = loader;
        Session.gameDir = workDir.resolve("run");
        Session.configDir = Session.gameDir.resolve("config");
        try {
            Files.createDirectories(Session.configDir);
        } catch (IOException e) {
            throw new IllegalStateException("cannot create " + Session.configDir, e);
        }
        files = scanFiles();
        bootstrap();
        host = loader.equals("fabric") ? new FabricHost(this) : new NeoForgeHost(this);
        host.loadMods();
        world = new World(this);
        world.start();
        reportFiles();
    }

    /** As Minecraft's Bootstrap: the built-in registries are filled before any mod runs. */
    private static void bootstrap() {
        try {
            Class.forName("net.minecraft.class_7923", true, Game.class.getClassLoader());
            // The Staff Mod's items register when its class is first used (as the base mod would at its own start).
            if (Game.class.getClassLoader().getResource("opekope2/avm_staff/api/item/StaffItem.class") != null) {
                Class.forName("opekope2.avm_staff.api.item.StaffItem", true, Game.class.getClassLoader());
                registerStaffRenderer();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * As the Staff Mod's client does: the staff draws the item in it through that item's StaffItemRenderer, whose
     * vertices the render tally counts under the renderer's class name.
     */
    private static void registerStaffRenderer() {
        var staff = opekope2.avm_staff.api.item.StaffItem.STAFF;
        net.minecraft.class_918.standinRegisterBuiltin(staff, (stack, mode, matrices, vertexConsumers, light, overlay) -> {
            net.minecraft.class_1799 inner = opekope2.avm_staff.api.item.StaffItem.getStackInStaff(stack);
            if (inner == null || inner.method_7960()) return;
            var renderer = opekope2.avm_staff.api.item.renderer.StaffItemRenderer.REGISTRY
                .method_10223(net.minecraft.class_7923.field_41178.method_10221(inner.method_7909()));
            if (renderer == null) return;
            var transform = net.minecraft.class_310.method_1551().method_1554()
                .method_4742(new net.minecraft.class_1091(net.minecraft.class_7923.field_41178.method_10221(staff), "inventory")).method_4709();
            var batched = vertexConsumers instanceof net.minecraft.class_4597.class_4598 b ? b : null;
            String before = RenderTally.label;
            if (batched != null) batched.method_22993();
            RenderTally.label = renderer.getClass().getSimpleName();
            try {
                renderer.renderItemInStaff(stack, transform, mode, matrices, vertexConsumers, light, overlay);
                if (batched != null) batched.method_22993();
            } finally {
                RenderTally.label = before;
            }
        });
    }

    /** Runs newline-separated actions; returns what they printed (the first call also returns what the start printed). */
    @Override
    public String apply(String actions) {
        Console.out = capture;
        try {
            for (String line : actions.split("\n")) {
                if (quit) break;
                run(line);
            }
        } finally {
            Console.out = live != null ? live : capture;
        }
        String out = captured.toString(StandardCharsets.UTF_8);
        captured.reset();
        return out;
    }

    /** Reads actions one a line until `quit` or the end of input, printing as it goes. */
    public void console(BufferedReader in) throws IOException {
        String line;
        while (!quit && (line = in.readLine()) != null) run(line);
    }

    /** Runs one console action; errors are printed, not thrown (the game goes on). */
    void run(String raw) {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        ClassLoader ctx = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(Game.class.getClassLoader());
        try {
            if (line.equals("quit")) {
                quit = true;
                world.stop();
            } else {
                Words.run(this, line);
            }
        } catch (Words.Usage e) {
            Console.line("? " + e.getMessage());
        } catch (RuntimeException | Error e) {
            Console.line("! " + line + ": " + e);
            StackTraceElement[] trace = e.getStackTrace();
            for (int i = 0; i < Math.min(trace.length, Boolean.getBoolean("standin.trace") ? 60 : 6); i++) Console.line("!   at " + trace[i]);
        } finally {
            Thread.currentThread().setContextClassLoader(ctx);
        }
        reportFiles();
    }

    /** Prints [file] for every file under run/ that is new or changed since the last look. */
    void reportFiles() {
        Map<Path, Long> now = scanFiles();
        for (Map.Entry<Path, Long> e : now.entrySet()) {
            Long old = files.get(e.getKey());
            if (old == null || !old.equals(e.getValue())) {
                String rel = Session.gameDir.relativize(e.getKey()).toString().replace('\\', '/');
                Console.event("file", rel + (old == null ? " (new)" : "") + " " + size(e.getKey()) + " bytes");
            }
        }
        files = now;
    }

    private static long size(Path p) {
        try { return Files.size(p); } catch (IOException e) { return -1; }
    }

    private static Map<Path, Long> scanFiles() {
        Map<Path, Long> out = new TreeMap<>();
        if (!Files.isDirectory(Session.gameDir)) return out;
        try (Stream<Path> s = Files.walk(Session.gameDir)) {
            s.filter(Files::isRegularFile).forEach(p -> {
                try {
                    out.put(p, Files.getLastModifiedTime(p).toMillis() * 31 + Files.size(p) + (long) Files.readString(p, StandardCharsets.ISO_8859_1).hashCode() * 7);
                } catch (IOException ignored) {
                }
            });
        } catch (IOException ignored) {
        }
        return out;
    }
}
