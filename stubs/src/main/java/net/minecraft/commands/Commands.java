// Stand-in for Minecraft's Commands: the server's dispatcher (with the game's `op`, `deop` and `execute`
// commands), and running a typed command with the game's error reporting.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.ExecuteCommand;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        ExecuteCommand.register(dispatcher);
        dispatcher.register(literal("op").requires(source -> source.hasPermission(3))
            .then(argument("targets", StringArgumentType.word()).executes(context -> {
                String name = StringArgumentType.getString(context, "targets");
                // Any word is taken as a name here; Minecraft resolves game profiles and reports
                // no change when already an operator.
                context.getSource().getServer().addOperator(name);
                context.getSource().sendSuccess(() -> Component.literal("Made " + name + " a server operator"), true);
                return 1;
            })));
        dispatcher.register(literal("deop").requires(source -> source.hasPermission(3))
            .then(argument("targets", StringArgumentType.word()).executes(context -> {
                String name = StringArgumentType.getString(context, "targets");
                context.getSource().getServer().removeOperator(name);
                context.getSource().sendSuccess(() -> Component.literal("Made " + name + " no longer a server operator"), true);
                return 1;
            })));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        performCommand(source, command.startsWith("/") ? command.substring(1) : command);
    }

    public void performCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                int start = Math.max(0, cursor - 10);
                // Plain text here; Minecraft styles the part after the cursor red and underlined.
                source.sendFailure(Component.literal((start > 0 ? "..." : "") + e.getInput().substring(start) + "<--[HERE]"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }
}
