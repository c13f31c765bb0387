/*
 * Registers the operator-only permcomvolume command and sends a PermVolumePayload to each targeted
 * player. The reset branch and the start branch, which takes a volume, each end in a none leaf or
 * an easing_strength leaf, and all four leaves call executePermVolume. That method sends one
 * payload to the server players among the selector's matches, reports the result and returns the
 * player count.
 */
package net.zalrivik.comshake.commands;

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
import net.zalrivik.comshake.network.PermVolumePayload;

public class PermVolumeCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // LEVEL_GAMEMASTERS gates every branch; volume and duration have a lower bound of 0 but no
        // upper bound, while easing_strength is limited to 0..1.
        dispatcher.register(Commands.literal("permcomvolume")
                .requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("selector", EntityArgument.entities())

                        // Resets
                        .then(Commands.literal("reset")
                                .then(Commands.argument("duration", FloatArgumentType.floatArg(0f))
                                        .then(Commands.literal("none")
                                                .executes(ctx -> executePermVolume(ctx, true, 1.0f, FloatArgumentType.getFloat(ctx, "duration"), 0.7f, true))
                                        )
                                        .then(Commands.argument("easing_strength", FloatArgumentType.floatArg(0f, 1f))
                                                .executes(ctx -> {
                                                    float duration = FloatArgumentType.getFloat(ctx, "duration");
                                                    float easingStrength = FloatArgumentType.getFloat(ctx, "easing_strength");
                                                    return executePermVolume(ctx, true, 1.0f, duration, easingStrength, false);
                                                })
                                        )
                                )
                        )

                        // Starts
                        .then(Commands.argument("volume", FloatArgumentType.floatArg(0f))
                                .then(Commands.argument("duration", FloatArgumentType.floatArg(0f))
                                        .then(Commands.literal("none")
                                                .executes(ctx -> executePermVolume(
                                                        ctx, false,
                                                        FloatArgumentType.getFloat(ctx, "volume"),
                                                        FloatArgumentType.getFloat(ctx, "duration"),
                                                        0.7f, true))
                                        )
                                        .then(Commands.argument("easing_strength", FloatArgumentType.floatArg(0f, 1f))
                                                .executes(ctx -> {
                                                    // For example, permcomvolume @a 0.5 3 0.2 arrives
                                                    // here as volume 0.5, duration 3 and easing strength
                                                    // 0.2, and the feedback reads 0.50x (transition:
                                                    // 3.00s, easing: 0.20).
                                                    float volume = FloatArgumentType.getFloat(ctx, "volume");
                                                    float duration = FloatArgumentType.getFloat(ctx, "duration");
                                                    float easingStrength = FloatArgumentType.getFloat(ctx, "easing_strength");
                                                    return executePermVolume(ctx, false, volume, duration, easingStrength, false);
                                                })
                                        )
                                )
                        )
                )
        );
    }

    private static int executePermVolume(CommandContext<CommandSourceStack> ctx, boolean isStop, float volume, float durationSec, float easingStr, boolean noEasing) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        // Non-player matches are skipped by the loop below, so a selector that finds no
        // ServerPlayer sends nothing and the command returns 0 without feedback.
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(ctx, "selector");

        PermVolumePayload payload = new PermVolumePayload(isStop, volume, durationSec, easingStr, noEasing);
        int count = 0;

        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }
        // A copy of count that stays effectively final, as the sendSuccess lambdas require.
        int playerCount = count;

        if (playerCount > 0) {
            // The restore message states 1.0x and leaves out easing, matching the fixed volume the
            // reset leaves pass in; true lets the message be broadcast to other operators.
            if (isStop) {
                source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Restoring volume to 1.0x over %.2fs for %d player(s)", durationSec, playerCount)), true);
            } else {
                // When noEasing is set the message prints none in place of the 0.7 still carried
                // in the payload.
                source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Started permanent volume %.2fx (transition: %.2fs, easing: %s) for %d player(s)", volume, durationSec, noEasing ? "none" : String.format("%.2f", easingStr), playerCount)), true);
            }
        }
        return playerCount;
    }
}
