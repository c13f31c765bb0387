/*
 * Registers the /comfov operator command, which either resets the selected players' field of view
 * or sends them an FOV pulse with a peak, a duration and an optional easing. Three branches lead
 * into executeFov: reset, a peak followed by the word none, and a peak followed by an easing value
 * between 0 and 1. executeFov rejects a near-zero peak before anything is sent. It then sends one
 * FovPayload to each matched server player and reports how many were reached.
 */
package net.zalrivik.comshake.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.comshake.network.FovPayload;

public class ComFovCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("comfov")
                        .requires(source -> source.hasPermission(2))
                        // reset case: /comfov <selector> reset
                        .then(Commands.argument("selector", EntityArgument.entities())
                                .then(Commands.literal("reset")
                                        .executes(ctx -> executeFov(ctx, 70.0f, true, 0.0f, 0.7f, false))
                                )
                                // /comfov <selector> <fov> <duration> [none | easing]
                                .then(Commands.argument("fov", FloatArgumentType.floatArg())
                                        .then(Commands.argument("duration", FloatArgumentType.floatArg(0.0f))
                                                .then(Commands.literal("none")
                                                        .executes(ctx -> executeFov(ctx,
                                                                FloatArgumentType.getFloat(ctx, "fov"),
                                                                false,
                                                                FloatArgumentType.getFloat(ctx, "duration"),
                                                                0.7f, true))
                                                )
                                                .then(Commands.argument("easing", FloatArgumentType.floatArg(0.0f, 1.0f))
                                                        .executes(ctx -> executeFov(ctx,
                                                                FloatArgumentType.getFloat(ctx, "fov"),
                                                                false,
                                                                FloatArgumentType.getFloat(ctx, "duration"),
                                                                FloatArgumentType.getFloat(ctx, "easing"),
                                                                false))
                                                )
                                        )
                                )
                        )
        );
    }

    private static int executeFov(CommandContext<CommandSourceStack> ctx,
                                  float targetFov,
                                  boolean isReset,
                                  float durationSec,
                                  float easing,
                                  boolean noEasing) throws CommandSyntaxException {
        // A peak whose absolute value is under 0.0001, such as 0.00005 or -0.00005, throws a
        // command error before any packet goes out; a reset passes 70 and skips the test anyway.
        if (!isReset && Math.abs(targetFov) < 0.0001f) {
            throw new SimpleCommandExceptionType(Component.literal("FOV cannot be 0!")).create();
        }

        CommandSourceStack source = ctx.getSource();
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(ctx, "selector");

        FovPayload payload = new FovPayload(targetFov, durationSec, easing, noEasing, isReset);
        int count = 0;

        // Non-player entities are skipped and not counted.
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }

        // Effectively final copy so the feedback lambdas can capture it.
        int fovCount = count;
        if (fovCount > 0) {
            // Reset and pulse report different messages; neither is sent when no player was
            // matched.
            if (isReset) {
                source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Reset FOV for %d player(s)", fovCount)), true);
            } else {
                source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Applied FOV pulse (peak: %.1f, duration: %.2fs, easing: %s) to %d player(s)", targetFov, durationSec, noEasing ? "none" : String.format("%.2f", easing), fovCount)), true);
            }
        }

        // The number of players reached is the command result.
        return fovCount;
    }
}
