/*
 * Registers /permcomshake, which sends a PermShakePayload to the clients of the selected players
 * to start or wind down an ongoing shake. There are four executable paths: reset or start, each
 * followed by none or an easing. All four call the single executePermShake with the parsed values,
 * and they differ only in isStop, strength and the easing pair. The server forwards the request
 * and counts players, and keeps no record of who is shaking.
 */
package net.zalrivik.comshake.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.comshake.network.PermShakePayload;

/**
 * PermShakeCommand - ОБЫЧНЫЙ постоянный шейк до принудительной остановки
 * Команды:
 * - /permcomshake <selector> reset <time> <easing:float | 'none'> -> мягко затухает
 * - /permcomshake <selector> <strength> <time> <easing:float | 'none'> -> постоянная тряска
 */
public class PermShakeCommand {

    /**
     * Permission level 2 is required. The reset path passes strength 0 with isStop true. The start
     * path passes the typed strength with isStop false. Strength and time must be at least 0, and
     * easing lies from 0 to 1. Choosing none passes easing 0.7f with noEasing true, so the
     * payload's easing field always holds a number.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("permcomshake")
                        .requires(source -> source.hasPermission(2))
                        .then(
                                Commands.argument("selector", EntityArgument.entities())
                                        // reset branch
                                        .then(
                                                Commands.literal("reset")
                                                        .then(
                                                                Commands.argument("time", FloatArgumentType.floatArg(0f))
                                                                        .then(
                                                                                Commands.literal("none")
                                                                                        .executes(context -> executePermShake(context, true, 0f, FloatArgumentType.getFloat(context, "time"), 0.7f, true))
                                                                        )
                                                                        .then(
                                                                                Commands.argument("easing", FloatArgumentType.floatArg(0f, 1f))
                                                                                        .executes(context -> executePermShake(context, true, 0f,
                                                                                                FloatArgumentType.getFloat(context, "time"),
                                                                                                FloatArgumentType.getFloat(context, "easing"), false))
                                                                        )
                                                        )
                                        )
                                        // start branch
                                        .then(
                                                Commands.argument("strength", FloatArgumentType.floatArg(0f))
                                                        .then(
                                                                Commands.argument("time", FloatArgumentType.floatArg(0f))
                                                                        .then(
                                                                                Commands.literal("none")
                                                                                        .executes(context -> executePermShake(context, false,
                                                                                                FloatArgumentType.getFloat(context, "strength"),
                                                                                                FloatArgumentType.getFloat(context, "time"),
                                                                                                0.7f, true))
                                                                        )
                                                                        .then(
                                                                                Commands.argument("easing", FloatArgumentType.floatArg(0f, 1f))
                                                                                        .executes(context -> executePermShake(context, false,
                                                                                                FloatArgumentType.getFloat(context, "strength"),
                                                                                                FloatArgumentType.getFloat(context, "time"),
                                                                                                FloatArgumentType.getFloat(context, "easing"), false))
                                                                        )
                                                        )
                                        )
                        )
        );
    }

    /**
     * Builds one payload from the arguments and sends it to every ServerPlayer in the selector.
     * When isStop is true, strength is always 0, because only the reset branch sets that flag.
     */
    private static int executePermShake(CommandContext<CommandSourceStack> context, boolean isStop, float strength, float timeSec, float easing, boolean noEasing) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CommandSourceStack source = context.getSource();

        // getOptionalEntities returns an empty collection when nothing matches, so the method then
        // returns 0 without feedback.
        Collection<? extends net.minecraft.world.entity.Entity> entities = EntityArgument.getOptionalEntities(context, "selector");

        // The payload is built once, and every recipient gets the same instance.
        PermShakePayload payload = new PermShakePayload(isStop, strength, timeSec, easing, noEasing);

        int count = 0;
        for (net.minecraft.world.entity.Entity entity : entities) {
            // Non-player entities the selector matches are ignored and not counted.
            if (entity instanceof net.minecraft.server.level.ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }

        // Effectively final copy for the feedback lambdas, since count is changed in the loop.
        final int playerCount = count;
        if (playerCount > 0) {
            if (isStop) {
                // Easing is shown as none when noEasing is set, otherwise with two decimals. For
                // example, a reset over 1.5s with easing 0.3 for 2 players reads "Stopping
                // permanent shake over 1.50s (easing: 0.30) for 2 player(s)".
                source.sendSuccess(() -> net.minecraft.network.chat.Component.literal(String.format("§a[AUC] Stopping permanent shake over %.2fs (easing: %s) for %d player(s)", timeSec, noEasing ? "none" : String.format("%.2f", easing), playerCount)), true);
            } else {
                // Strength is printed with one decimal and time is labelled as ramp time. For
                // example, strength 2.5, time 1 and none give "(strength: 2.5, ramp time: 1.00s,
                // easing: none)".
                source.sendSuccess(() -> net.minecraft.network.chat.Component.literal(String.format("§a[AUC] Started permanent shake (strength: %.1f, ramp time: %.2fs, easing: %s) for %d player(s)", strength, timeSec, noEasing ? "none" : String.format("%.2f", easing), playerCount)), true);
            }
        }

        // The number of players reached is the command result, 0 when no player matched.
        return playerCount;
    }
}
