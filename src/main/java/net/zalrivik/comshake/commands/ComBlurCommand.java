/*
 * Registers the /comblur operator command, which sends a screen blur request to every player
 * matched by a selector. Brigadier parses the selector, intensity, duration and easing strength in
 * that order, then requires one of four easing words. Each word's branch calls executeBlur with
 * that word as a string. executeBlur builds a single BlurPayload, sends it to each matched server
 * player, and counts them for the feedback and the command result.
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
import net.zalrivik.comshake.network.BlurPayload;

public class ComBlurCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("comblur")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("selector", EntityArgument.entities())
                                .then(Commands.argument("intensity", FloatArgumentType.floatArg(0.1f, 10.0f))
                                        .then(Commands.argument("duration", FloatArgumentType.floatArg(0.01f))
                                                .then(Commands.argument("easing_strength", FloatArgumentType.floatArg(0.0f, 1.0f))
                                                        .then(Commands.literal("in")
                                                                .executes(ctx -> executeBlur(ctx, FloatArgumentType.getFloat(ctx, "easing_strength"), "in"))
                                                        )
                                                        .then(Commands.literal("out")
                                                                .executes(ctx -> executeBlur(ctx, FloatArgumentType.getFloat(ctx, "easing_strength"), "out"))
                                                        )
                                                        .then(Commands.literal("inout")
                                                                .executes(ctx -> executeBlur(ctx, FloatArgumentType.getFloat(ctx, "easing_strength"), "inout"))
                                                        )
                                                        .then(Commands.literal("none")
                                                                .executes(ctx -> executeBlur(ctx, FloatArgumentType.getFloat(ctx, "easing_strength"), "none"))
                                                        )
                                                )
                                        )
                                )
                        )
        );
    }

    private static int executeBlur(CommandContext<CommandSourceStack> ctx, float easingStrength, String easingType) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(ctx, "selector");
        float intensity = FloatArgumentType.getFloat(ctx, "intensity");
        float duration = FloatArgumentType.getFloat(ctx, "duration");

        BlurPayload payload = new BlurPayload(intensity, duration, easingStrength, easingType);
        int count = 0;

        // Entities that are not players are skipped, and one payload instance is shared by every
        // matched player.
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }

        // Copied into an effectively final local so the feedback lambda can capture it.
        int blurCount = count;
        // With no player matched, no message is sent and the command returns 0.
        if (blurCount > 0) {
            source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Applied blur (intensity: %.1f, duration: %.2fs, easing: %.2f [%s]) to %d player(s)", intensity, duration, easingStrength, easingType, blurCount)), true);
        }

        return blurCount;
    }
}
