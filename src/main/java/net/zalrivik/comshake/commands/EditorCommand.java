package net.zalrivik.comshake.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.comshake.network.OpenEditorPayload;

/**
 * Operator command (permission level 2) that opens the effect editor on the executing player's
 * client.
 */
public class EditorCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Syntax is /comeditor. A source that is not a player, such as the console, fails with
        // the usual "a player is required" error.
        dispatcher.register(
                Commands.literal("comeditor")
                        .requires(source -> source.hasPermission(2))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // The payload is empty; receiving it is the whole signal.
                            PacketDistributor.sendToPlayer(player, new OpenEditorPayload());
                            return 1;
                        })
        );
    }
}
