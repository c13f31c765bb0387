/*
 * Registers one operator-only command under three names. Running it as a player makes that player
 * the sync sender and returns 1, while a console or other non-player source gets a failure message
 * and result 0.
 */
package net.zalrivik.hesync;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.zalrivik.hesync.network.ServerSyncManager;

public class HESyncCommands {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        String[] aliases = {"lumierasync", "lsync", "hesync"};

        for (String name : aliases) {
            // Each alias is built as a separate root literal with its own permission check and
            // handler, and none redirects to another, so every name behaves identically.
            dispatcher.register(Commands.literal(name)
                .requires(source -> source.hasPermission(2))
                .executes(context -> {
                    CommandSourceStack source = context.getSource();
                    Entity entity = source.getEntity();

                    if (entity instanceof ServerPlayer player) {
                        ServerSyncManager.startSync(player);
                        return 1;
                    } else {
                        source.sendFailure(Component.literal("§c[LumieraSync] This command can only be executed by a player.§r"));
                        return 0;
                    }
                })
            );
        }
    }
}
