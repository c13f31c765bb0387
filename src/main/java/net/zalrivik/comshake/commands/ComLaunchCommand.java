package net.zalrivik.comshake.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.comshake.network.LaunchPayload;

/**
 * Operator command (permission level 2) that launches the selected players. The client replaces
 * the player's velocity with the given one.
 */
public class ComLaunchCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Syntax is /comlaunch <selector> <vx> <vy> <vz> <lift>, in the payload's field order.
        // Every argument is required.
        dispatcher.register(
                Commands.literal("comlaunch")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("selector", EntityArgument.entities())
                                .then(Commands.argument("vx", FloatArgumentType.floatArg())
                                        .then(Commands.argument("vy", FloatArgumentType.floatArg())
                                                .then(Commands.argument("vz", FloatArgumentType.floatArg())
                                                        .then(Commands.argument("lift", BoolArgumentType.bool())
                                                                .executes(ctx -> executeLaunch(ctx,
                                                                        BoolArgumentType.getBool(ctx, "lift")))
                                                        )
                                                )
                                        )
                                )
                        )
        );
    }

    private static int executeLaunch(CommandContext<CommandSourceStack> ctx, boolean lift) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        // An empty selector result yields 0 players and no feedback message.
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(ctx, "selector");

        // The payload carries doubles; the parsed floats are widened.
        double vx = FloatArgumentType.getFloat(ctx, "vx");
        double vy = FloatArgumentType.getFloat(ctx, "vy");
        double vz = FloatArgumentType.getFloat(ctx, "vz");

        LaunchPayload payload = new LaunchPayload(vx, vy, vz, lift);
        int count = 0;

        for (Entity entity : entities) {
            // Only players receive the payload and add to the count.
            if (entity instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }

        // An effectively final copy is needed for the message lambda.
        int launchCount = count;
        if (launchCount > 0) {
            source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Launched %d player(s) (velocity: %.2f, %.2f, %.2f, lift: %b)", launchCount, vx, vy, vz, lift)), true);
        }

        return launchCount;
    }
}
