/*
 * Registers /permcomchromatic, which sends a PermChromaticPayload to the clients of the selected
 * players to set a permanent chromatic aberration strength over a duration, or to reset it. The
 * start branch reads its arguments inside the lambdas and passes them to executeStart.
 * executeReset reads duration from the context itself. Both executors build a single payload, send
 * it to each matched ServerPlayer, give feedback only when at least one player was reached, and
 * return that count.
 */
package net.zalrivik.comshake.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.comshake.network.PermChromaticPayload;

/**
 * PermChromaticCommand - permanent chromatic aberration
 *
 * /permcomchromatic <selector> <strength> <duration> <easing|'none'>
 * /permcomchromatic <selector> reset <duration> <easing|'none'>
 */
public class PermChromaticCommand {

    /**
     * Requires permission level 2. Because reset is a literal, Brigadier matches it ahead of the
     * strength float. Strength and duration must be at least 0 with no upper bound, and easing is
     * limited to 0 through 1. The none literal runs the executor with easing 0.7f and noEasing
     * true.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("permcomchromatic")
                        .requires(source -> source.hasPermission(2))
                        .then(
                                Commands.argument("selector", EntityArgument.entities())
                                        // reset branch
                                        .then(
                                                Commands.literal("reset")
                                                        .then(
                                                                Commands.argument("duration", FloatArgumentType.floatArg(0.0f))
                                                                        .then(Commands.literal("none")
                                                                                .executes(ctx -> executeReset(ctx, 0.7f, true)))
                                                                        .then(Commands.argument("easing", FloatArgumentType.floatArg(0.0f, 1.0f))
                                                                                .executes(ctx -> executeReset(ctx, FloatArgumentType.getFloat(ctx, "easing"), false)))
                                                        )
                                        )
                                        // start branch
                                        .then(
                                                Commands.argument("strength", FloatArgumentType.floatArg(0.0f))
                                                        .then(
                                                                Commands.argument("duration", FloatArgumentType.floatArg(0.0f))
                                                                        .then(
                                                                                Commands.literal("none")
                                                                                        .executes(ctx -> executeStart(ctx,
                                                                                                FloatArgumentType.getFloat(ctx, "strength"),
                                                                                                FloatArgumentType.getFloat(ctx, "duration"),
                                                                                                0.7f, true))
                                                                        )
                                                                        .then(
                                                                                Commands.argument("easing", FloatArgumentType.floatArg(0.0f, 1.0f))
                                                                                        .executes(ctx -> executeStart(ctx,
                                                                                                FloatArgumentType.getFloat(ctx, "strength"),
                                                                                                FloatArgumentType.getFloat(ctx, "duration"),
                                                                                                FloatArgumentType.getFloat(ctx, "easing"),
                                                                                                false))
                                                                        )
                                                        )
                                        )
                        )
        );
    }

    /**
     * Start executor. strength and durationSec arrive already parsed, so this method does not read
     * those arguments again.
     */
    private static int executeStart(CommandContext<CommandSourceStack> context, float strength, float durationSec, float easing, boolean noEasing) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // An empty match yields an empty collection rather than an error, which leads to a result
        // of 0.
        Collection<? extends net.minecraft.world.entity.Entity> entities = EntityArgument.getOptionalEntities(context, "selector");

        // isReset is false, and one payload is shared by all recipients.
        PermChromaticPayload payload = new PermChromaticPayload(false, strength, durationSec, easing, noEasing);

        int count = 0;
        for (net.minecraft.world.entity.Entity e : entities) {
            // Only ServerPlayer entities receive the packet and are counted.
            if (e instanceof net.minecraft.server.level.ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }

        // count changes in the loop, so the lambda captures this final copy instead.
        final int playerCount = count;
        if (playerCount > 0) {
            source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Started permanent chromatic aberration (strength: %.2f, duration: %.2fs) for %d player(s)",
                    strength, durationSec, playerCount)), true);
        }

        // Returns the number of players reached, which is 0 when none matched.
        return playerCount;
    }

    /**
     * Reset executor. Unlike executeStart, it reads duration from the context, so it depends on
     * the reset branch naming that argument duration.
     */
    private static int executeReset(CommandContext<CommandSourceStack> context, float easing, boolean noEasing) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        Collection<? extends net.minecraft.world.entity.Entity> entities = EntityArgument.getOptionalEntities(context, "selector");

        float durationSec = FloatArgumentType.getFloat(context, "duration");

        // Reset sends isReset true with a fixed strength of 0, whatever value an earlier start
        // used.
        PermChromaticPayload payload = new PermChromaticPayload(true, 0.0f, durationSec, easing, noEasing);

        int count = 0;
        for (net.minecraft.world.entity.Entity e : entities) {
            if (e instanceof net.minecraft.server.level.ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }

        final int playerCount = count;
        if (playerCount > 0) {
            source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Resetting permanent chromatic aberration over %.2fs for %d player(s)",
                    durationSec, playerCount)), true);
        }

        // Returns the number of players reached.
        return playerCount;
    }
}
