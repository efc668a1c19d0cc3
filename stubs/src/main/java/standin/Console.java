// The stand-in game's output: one event a line, what the player would see or hear.
package standin;

import java.io.PrintStream;

public final class Console {
    private Console() {}

    /** Where events go; the game or a test may point it elsewhere. */
    public static PrintStream out = System.out;

    /** Prints one event as "[tag] text", e.g. [chat], [sound], [block], [entity+], [c2s]. */
    public static void event(String tag, String text) {
        out.println("[" + tag + "] " + text);
    }

    /** Prints a plain line (answers to console words such as status or screen). */
    public static void line(String text) {
        out.println(text);
    }
}
