// The stand-in game's console words: one action a line, parsed and handed to the world.
package standin;

import java.util.ArrayList;
import java.util.List;

final class Words {
    private Words() {}

    /** A line the game does not understand; printed as "? message". */
    static final class Usage extends RuntimeException {
        Usage(String message) { super(message); }
    }

    static final String HELP = "words: tick [N] | give staff [ITEM] | give ITEM [N] | slot 1-9 | tp X Y Z | look YAW PITCH | setblock X Y Z BLOCK"
        + " | world NAME | summon ENTITY X Y Z [NAME] | structure NAME X1 Y1 Z1 X2 Y2 Z2 | config | join NAME | as NAME"
        + " | key KEY down|up|tap | scroll N | mouse left|right down|up|click | sneak on|off | jump | forward on|off"
        + " | chat TEXT | screen | click INDEX|\"LABEL\"|X Y [right] | type INDEX TEXT | press KEY | close | hud | render"
        + " | blocks X1 Y1 Z1 X2 Y2 Z2 | entities | status | quit";

    static void run(Game game, String line) {
        List<String> a = split(line);
        String word = a.get(0);
        World w = game.world;
        switch (word) {
            case "help" -> Console.line(HELP);
            case "tick" -> w.tick(a.size() > 1 ? integer(a, 1) : 1);
            case "give" -> {
                need(a, 2, "give staff [ITEM] | give ITEM [N]");
                if (a.get(1).equals("staff")) w.giveStaff(a.size() > 2 ? a.get(2) : "command_block");
                else w.give(a.get(1), a.size() > 2 ? integer(a, 2) : 1);
            }
            case "slot" -> w.slot(integer(a, 1));
            case "tp" -> { need(a, 4, "tp X Y Z"); w.teleport(number(a, 1), number(a, 2), number(a, 3)); }
            case "world" -> { need(a, 2, "world NAME"); w.changeWorld(a.get(1)); }
            case "look" -> { need(a, 3, "look YAW PITCH"); w.look((float) number(a, 1), (float) number(a, 2)); }
            case "setblock" -> { need(a, 5, "setblock X Y Z BLOCK"); w.setBlock(integer(a, 1), integer(a, 2), integer(a, 3), a.get(4)); }
            case "summon" -> {
                need(a, 5, "summon ENTITY X Y Z [NAME]");
                w.summon(a.get(1), number(a, 2), number(a, 3), number(a, 4), a.size() > 5 ? String.join(" ", a.subList(5, a.size())) : null);
            }
            case "structure" -> {
                need(a, 8, "structure NAME X1 Y1 Z1 X2 Y2 Z2");
                w.structure(a.get(1), integer(a, 2), integer(a, 3), integer(a, 4), integer(a, 5), integer(a, 6), integer(a, 7));
            }
            case "config" -> w.openConfig();
            case "join" -> { need(a, 2, "join NAME"); w.join(a.get(1)); }
            case "as" -> { need(a, 2, "as NAME"); w.actAs(a.get(1)); }
            case "key" -> {
                need(a, 3, "key KEY down|up|tap");
                int code = Keys.code(a.get(1));
                switch (a.get(2)) {
                    case "down" -> w.key(code, true);
                    case "up" -> w.key(code, false);
                    case "tap" -> { w.key(code, true); w.key(code, false); }
                    default -> throw new Usage("key KEY down|up|tap");
                }
            }
            case "scroll" -> w.scroll(number(a, 1));
            case "mouse" -> {
                need(a, 3, "mouse left|right down|up|click");
                int button = switch (a.get(1)) {
                    case "left" -> 0;
                    case "right" -> 1;
                    case "middle" -> 2;
                    default -> throw new Usage("mouse left|right down|up|click");
                };
                switch (a.get(2)) {
                    case "down" -> w.mouse(button, true);
                    case "up" -> w.mouse(button, false);
                    case "click" -> { w.mouse(button, true); w.mouse(button, false); }
                    default -> throw new Usage("mouse left|right down|up|click");
                }
            }
            case "sneak" -> w.sneak(onOff(a));
            case "jump" -> w.jump();
            case "forward" -> w.forward(onOff(a));
            case "chat" -> { need(a, 2, "chat TEXT"); w.chat(line.substring(line.indexOf("chat") + 4).strip()); }
            case "screen" -> w.printScreen();
            case "click" -> {
                need(a, 2, "click INDEX|\"LABEL\"|X Y [right]");
                if (a.size() > 2 && a.get(2).matches("-?\\d+")) w.clickAt(integer(a, 1), integer(a, 2), a.size() > 3 && a.get(3).equals("right"));
                else w.click(a.get(1), a.size() > 2 && a.get(2).equals("right"));
            }
            case "type" -> {
                need(a, 3, "type INDEX TEXT");
                String rest = line.substring(line.indexOf(a.get(1), line.indexOf("type") + 4) + a.get(1).length());
                w.type(integer(a, 1), rest.startsWith(" ") ? rest.substring(1) : rest);
            }
            case "press" -> { need(a, 2, "press KEY"); w.press(Keys.code(a.get(1))); }
            case "close" -> w.closeScreen();
            case "hud" -> w.printHud();
            case "render" -> w.render();
            case "blocks" -> {
                need(a, 7, "blocks X1 Y1 Z1 X2 Y2 Z2");
                w.printBlocks(integer(a, 1), integer(a, 2), integer(a, 3), integer(a, 4), integer(a, 5), integer(a, 6));
            }
            case "entities" -> w.printEntities();
            case "status" -> w.printStatus();
            default -> throw new Usage("unknown word '" + word + "' (help lists them)");
        }
    }

    /** Splits on spaces; "double quoted" parts stay one (quotes kept, so click can tell a label from an index). */
    static List<String> split(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false, any = false;
        for (char c : line.toCharArray()) {
            if (c == '"') { quoted = !quoted; cur.append(c); any = true; }
            else if (c == ' ' && !quoted) { if (any) out.add(cur.toString()); cur.setLength(0); any = false; }
            else { cur.append(c); any = true; }
        }
        if (any) out.add(cur.toString());
        return out;
    }

    private static void need(List<String> a, int n, String usage) {
        if (a.size() < n) throw new Usage(usage);
    }

    private static int integer(List<String> a, int i) {
        if (a.size() <= i) throw new Usage("missing number after '" + a.get(i - 1) + "'");
        try {
            return Integer.parseInt(a.get(i));
        } catch (NumberFormatException e) {
            throw new Usage("not a whole number: " + a.get(i));
        }
    }

    private static double number(List<String> a, int i) {
        if (a.size() <= i) throw new Usage("missing number after '" + a.get(i - 1) + "'");
        try {
            return Double.parseDouble(a.get(i));
        } catch (NumberFormatException e) {
            throw new Usage("not a number: " + a.get(i));
        }
    }

    private static boolean onOff(List<String> a) {
        if (a.size() < 2) throw new Usage(a.get(0) + " on|off");
        return switch (a.get(1)) {
            case "on" -> true;
            case "off" -> false;
            default -> throw new Usage(a.get(0) + " on|off");
        };
    }
}
