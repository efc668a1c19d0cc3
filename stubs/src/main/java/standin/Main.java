// The start of the stand-in game: `standin.Main fabric|neoforge`, actions one a line on standard input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        if (args.length != 1 || !(args[0].equals("fabric") || args[0].equals("neoforge"))) {
            System.err.println("usage: standin.Main fabric|neoforge   (actions one a line on standard input)");
            System.exit(2);
        }
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        Boot.console(args[0], Path.of(""), in, out);
        out.flush();
        System.exit(0);
    }
}
