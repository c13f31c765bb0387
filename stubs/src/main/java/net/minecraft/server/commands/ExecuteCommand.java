// Stand-in for Minecraft's execute command: only "if" and "unless" (whose conditions mods add as children that fork
// back to "execute") and "run" (a redirect to the root).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public class ExecuteCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("execute").requires(source -> source.hasPermission(2))
            .then(Commands.literal("run").redirect(dispatcher.getRoot()))
            .then(Commands.literal("if"))
            .then(Commands.literal("unless")));
    }
}
