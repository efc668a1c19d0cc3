// Stand-in for Minecraft's EntityArgumentType (intermediary class_2186): a command argument naming a player (@s, @p, @r, a name or a UUID).
package net.minecraft;

import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class class_2186 implements ArgumentType<class_2186.Selector> {
    /** PLAYER_NOT_FOUND_EXCEPTION */
    public static final SimpleCommandExceptionType field_9863 = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    /** What was written for the argument, resolved when the command runs. */
    public static final class Selector {
        private final String text;

        Selector(String text) {
            this.text = text;
        }

        public String text() {
            return text;
        }

        /** The one player the selector names, seen from the source. */
        public class_3222 getPlayer(class_2168 source) throws CommandSyntaxException {
            class_3324 players = source.method_9211().method_3760();
            List<class_3222> all = players.method_14571();
            class_3222 found = null;
            switch (text) {
                case "@s" -> found = source.method_9228() instanceof class_3222 p ? p : null;
                case "@p" -> {
                    double best = Double.MAX_VALUE;
                    for (class_3222 p : all) {
                        double d = p.method_5707(source.method_9222());
                        if (d < best) {
                            best = d;
                            found = p;
                        }
                    }
                }
                case "@r" -> found = all.isEmpty() ? null : all.get(source.method_9225().javaRandom().nextInt(all.size()));
                default -> {
                    found = players.method_14566(text);
                    if (found == null) {
                        try {
                            found = players.method_14602(UUID.fromString(text));
                        } catch (IllegalArgumentException ignored) {
                            found = null;
                        }
                    }
                }
            }
            if (found == null) throw field_9863.create();
            return found;
        }
    }

    /** player: one player. */
    public static class_2186 method_9305() {
        return new class_2186();
    }

    /** Mojang EntityArgument.player */
    public static class_2186 player() {
        return method_9305();
    }

    /** getPlayer: the player the named argument selects. */
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Selector.class).getPlayer(context.getSource());
    }

    /** Mojang EntityArgument.getPlayer */
    public static class_3222 getPlayer(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return method_9315(context, name);
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String kind = reader.readUnquotedString();
            // Only the letter after @ is read here, so options in brackets are not parsed, and any
            // letter other than s, p or r fails with the not-found error. The real argument
            // instead reports that only one player is allowed for a selector such as @a or @e.
            if (!kind.equals("s") && !kind.equals("p") && !kind.equals("r")) {
                reader.setCursor(start);
                throw field_9863.createWithContext(reader);
            }
            return new Selector("@" + kind);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw field_9863.createWithContext(reader);
        return new Selector(name);
    }
}
