// Stand-in for Minecraft's CommandManager (intermediary class_2170): runs what its dispatcher knows; other command lines are printed.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** getDispatcher */
    public CommandDispatcher<class_2168> method_9235() {
        return dispatcher;
    }

    /** literal */
    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Mojang Commands.literal */
    public static LiteralArgumentBuilder<class_2168> literal(String literal) {
        return method_9247(literal);
    }

    /** Mojang Commands.argument */
    public static <T> RequiredArgumentBuilder<class_2168, T> argument(String name, ArgumentType<T> type) {
        return method_9244(name, type);
    }

    /**
     * executeWithPrefix: runs the command line (a leading slash is dropped). A command the dispatcher
     * knows runs there, its errors shown red to the source; any other line is vanilla's, which the
     * stand-in does not rebuild: it is printed as [command] line.
     */
    public void method_44252(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        String first = line.trim().split("\\s+", 2)[0];
        if (first.isEmpty() || dispatcher.getRoot().getChild(first) == null) {
            standin.Console.event("command", line);
            return;
        }
        try {
            ParseResults<class_2168> parse = dispatcher.parse(line, source);
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }
}
