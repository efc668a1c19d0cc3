// The stand-in client's vertex tally: vertices sent per drawing caller and render layer (what the render word prints).
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RenderTally {
    private RenderTally() {}

    /** Who is drawing now; the game may set it before each world-render listener. Null: the first add-on class on the call stack. */
    public static volatile String label;

    private static final Map<String, Map<String, Integer>> COUNTS = new LinkedHashMap<>();

    /** Counts vertices sent to one render layer (or shader/draw mode) under the current label. */
    public static void add(String layer, int vertices) {
        if (vertices <= 0) return;
        String who = label != null ? label : caller();
        synchronized (COUNTS) {
            COUNTS.computeIfAbsent(who, k -> new LinkedHashMap<>()).merge(layer, vertices, Integer::sum);
        }
    }

    /** The counts so far: label -> (layer -> vertices), in first-seen order. */
    public static Map<String, Map<String, Integer>> snapshot() {
        synchronized (COUNTS) {
            Map<String, Map<String, Integer>> copy = new LinkedHashMap<>();
            COUNTS.forEach((k, v) -> copy.put(k, new LinkedHashMap<>(v)));
            return copy;
        }
    }

    /** Forgets all counts (start of a frame). */
    public static void reset() {
        synchronized (COUNTS) { COUNTS.clear(); }
    }

    private static String caller() {
        return StackWalker.getInstance().walk(s -> s
            .map(StackWalker.StackFrame::getClassName)
            .filter(n -> n.startsWith("draberio.") && !n.startsWith("draberio.avm_staff.mixin."))
            .findFirst()
            .map(n -> {
                String simple = n.substring(n.lastIndexOf('.') + 1);
                int d = simple.indexOf('$');
                return d > 0 ? simple.substring(0, d) : simple;
            })
            .orElse("game"));
    }
}
