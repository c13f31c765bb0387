/*
 * Registers /permcomsaturation, which sends a PermSaturationPayload to the clients of the selected
 * players to set a permanent saturation value over a duration, or to reset it. The start branch
 * reads its arguments inside the lambdas and passes them to executeStart. executeReset reads
 * duration from the context itself. Both executors build a single payload, send it to each matched
 * ServerPlayer, give feedback only when at least one player was reached, and return that count.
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
import net.zalrivik.comshake.network.PermSaturationPayload;

/**
 * PermSaturationCommand - permanent saturation
 *
 * /permcomsaturation <selector> <saturation> <duration> <easing|'none'>
 * /permcomsaturation <selector> reset <duration> <easing|'none'>
 */
public class PermSaturationCommand {

    /**
     * Requires permission level 2. Because reset is a literal, Brigadier matches it ahead of the
     * saturation float, so "reset 1 none" resets instead of failing to parse a number. Saturation
     * and duration must be at least 0 with no upper bound, and easing is limited to 0 through 1.
     * The none literal runs the executor with easing 0.7f and noEasing true.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("permcomsaturation")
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
                                                Commands.argument("saturation", FloatArgumentType.floatArg(0.0f))
                                                        .then(
                                                                Commands.argument("duration", FloatArgumentType.floatArg(0.0f))
                                                                        .then(
                                                                                Commands.literal("none")
                                                                                        .executes(ctx -> executeStart(ctx,
                                                                                                FloatArgumentType.getFloat(ctx, "saturation"),
                                                                                                FloatArgumentType.getFloat(ctx, "duration"),
                                                                                                0.7f, true))
                                                                        )
                                                                        .then(
                                                                                Commands.argument("easing", FloatArgumentType.floatArg(0.0f, 1.0f))
                                                                                        .executes(ctx -> executeStart(ctx,
                                                                                                FloatArgumentType.getFloat(ctx, "saturation"),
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
     * Start executor. saturation and durationSec arrive already parsed, so this method does not
     * read those arguments again.
     */
    private static int executeStart(CommandContext<CommandSourceStack> context, float saturation, float durationSec, float easing, boolean noEasing) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // An empty match yields an empty collection rather than an error, which leads to a result
        // of 0.
        Collection<? extends net.minecraft.world.entity.Entity> entities = EntityArgument.getOptionalEntities(context, "selector");

        // isStop is false, and one payload is shared by all recipients.
        PermSaturationPayload payload = new PermSaturationPayload(false, saturation, durationSec, easing, noEasing);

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
            // Example: saturation 0 over 2 seconds for 5 players prints "(saturation: 0.00,
            // duration: 2.00s) for 5 player(s)"; the easing is left out of the message.
            source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Started permanent saturation (saturation: %.2f, duration: %.2fs) for %d player(s)",
                    saturation, durationSec, playerCount)), true);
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

        // The reset branch allows any duration of 0 or more; 0 is passed through unchanged.
        float durationSec = FloatArgumentType.getFloat(context, "duration");

        // Reset sends isStop true with a fixed saturation of 1.0f, whatever value an earlier start
        // used.
        PermSaturationPayload payload = new PermSaturationPayload(true, 1.0f, durationSec, easing, noEasing);

        int count = 0;
        for (net.minecraft.world.entity.Entity e : entities) {
            if (e instanceof net.minecraft.server.level.ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }

        final int playerCount = count;
        if (playerCount > 0) {
            // Example feedback: a 1.5 second reset for 2 players prints "over 1.50s for 2
            // player(s)".
            source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Resetting permanent saturation over %.2fs for %d player(s)",
                    durationSec, playerCount)), true);
        }

        // Returns the number of players reached.
        return playerCount;
    }
}
