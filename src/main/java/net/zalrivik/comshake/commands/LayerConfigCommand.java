package net.zalrivik.comshake.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.comshake.layers.LayerManager;
import net.zalrivik.comshake.network.OpenLayerConfigPayload;

/**
 * Operator command (permission level 2) that opens the layer configuration screen on the executing
 * player's client, filled with the server's current config.
 */
public class LayerConfigCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Syntax is /comlayers. A source that is not a player, such as the console, fails with
        // the usual "a player is required" error.
        dispatcher.register(
                Commands.literal("comlayers")
                        .requires(source -> source.hasPermission(2))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // The JSON is built at this moment from whatever config LayerManager
                            // holds.
                            PacketDistributor.sendToPlayer(player, new OpenLayerConfigPayload(LayerManager.getConfig().toJson()));
                            return 1;
                        })
        );
    }
}
