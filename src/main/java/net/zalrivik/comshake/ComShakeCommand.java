/*
 * Registers the operator-only comshake command and, when it runs, turns its strength, seconds and
 * easing arguments into a ShakePayload sent to each player the selector matches. The command tree
 * ends either in the literal none or in an easing value from 0 to 1, and both branches call
 * executeShake. executeShake converts seconds to ticks, counts the players it reached, reports
 * that count to the source and returns it as the command result.
 */
package net.zalrivik.comshake;

import com.mojang.brigadier.CommandDispatcher;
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
import net.zalrivik.comshake.network.ShakePayload;

public class ComShakeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("comshake")
            .requires(source -> source.hasPermission(2))
            .then(Commands.argument("selector", EntityArgument.entities())
                .then(Commands.argument("strength", FloatArgumentType.floatArg(0.0f))
                    .then(Commands.argument("time", FloatArgumentType.floatArg(0.0f))
                        .then(Commands.literal("none")
                            .executes(ctx -> executeShake(ctx, 0f, true))
                        )
                        .then(Commands.argument("easing", FloatArgumentType.floatArg(0.0f, 1.0f))
                            .executes(ctx -> executeShake(ctx, FloatArgumentType.getFloat(ctx, "easing"), false))
                        )
                    )
                )
            )
        );
    }

    /**
     * noEasing is true only on the none branch, where easing is passed as 0 and printed as "none"
     * instead of a number.
     */
    private static int executeShake(CommandContext<CommandSourceStack> ctx, float easing, boolean noEasing) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        // getOptionalEntities returns an empty collection instead of failing when nothing matches,
        // so the loop sends nothing and the command returns 0.
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(ctx, "selector");

        float strength = FloatArgumentType.getFloat(ctx, "strength");
        float seconds = FloatArgumentType.getFloat(ctx, "time");
        // Seconds become game ticks at 20 per second, rounded and clamped to at least 1: 0.5s
        // gives 10 ticks, while 0.02s rounds to 0 and is raised to 1.
        int durationTicks = Math.max(1, Math.round(seconds * 20));

        int count = 0;
        for (Entity entity : entities) {
            // Entities that are not server players are skipped, since payloads go only to player
            // connections and only players add to the count.
            if (entity instanceof ServerPlayer serverPlayer) {
                PacketDistributor.sendToPlayer(serverPlayer, new ShakePayload(strength, durationTicks, easing, noEasing));
                count++;
            }
        }

        // With no player reached, no feedback is sent; the true flag on success also broadcasts
        // the message to other operators.
        if (count > 0) {
            final int finalCount = count;
            source.sendSuccess(() -> Component.literal(
                String.format("§a[ComShake] Applied shake (strength: %.1f, time: %.2fs/%dt, easing: %s) to %d player(s)",
                    strength, seconds, durationTicks, noEasing ? "none" : String.format("%.2f", easing), finalCount)
            ), true);
        }

        return count;
    }
}
