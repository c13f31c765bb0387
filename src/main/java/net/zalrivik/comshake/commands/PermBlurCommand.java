/*
 * Registers /permcomblur with two paths under the selector: a reset path that sends a stop
 * carrying intensity 0, and an intensity path that starts a permanent blur. Every leaf on both
 * paths calls executePermBlur and tells it only whether this is a stop and whether easing is off.
 * The executor reads the remaining arguments from the context, builds a single PermBlurPayload and
 * sends it to every matched ServerPlayer. The feedback text differs between a stop and a start,
 * and the number of players reached becomes the command result.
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
import net.zalrivik.comshake.network.PermBlurPayload;

/**
 * Registers /permcomblur and sends a PermBlurPayload to each matched player, moving the blur to a
 * permanent intensity or fading it out.
 */
public class PermBlurCommand {

    /**
     * Both paths declare arguments named duration and easing_strength, so executePermBlur can read
     * them by the same names whichever path matched. Only the start path has intensity.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Syntax is /permcomblur <selector> <intensity 0-10> <duration >= 0> <easing_strength 0-1>
        // in|out|inout|none, the form the editor writes, or /permcomblur <selector> reset
        // <duration >= 0> <easing_strength 0-1> in|out|inout|none. The payload has no easing
        // type, so in, out and inout all ease, and none sends noEasing true.
        dispatcher.register(Commands.literal("permcomblur")
                .requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("selector", EntityArgument.entities())

                        // Resets
                        .then(Commands.literal("reset")
                                .then(Commands.argument("duration", FloatArgumentType.floatArg(0f))
                                        .then(Commands.argument("easing_strength", FloatArgumentType.floatArg(0f, 1f))
                                                .then(Commands.literal("in")
                                                        .executes(ctx -> executePermBlur(ctx, true, false))
                                                )
                                                .then(Commands.literal("out")
                                                        .executes(ctx -> executePermBlur(ctx, true, false))
                                                )
                                                .then(Commands.literal("inout")
                                                        .executes(ctx -> executePermBlur(ctx, true, false))
                                                )
                                                .then(Commands.literal("none")
                                                        .executes(ctx -> executePermBlur(ctx, true, true))
                                                )
                                        )
                                )
                        )

                        // Starts
                        .then(Commands.argument("intensity", FloatArgumentType.floatArg(0f, 10f))
                                .then(Commands.argument("duration", FloatArgumentType.floatArg(0f))
                                        .then(Commands.argument("easing_strength", FloatArgumentType.floatArg(0f, 1f))
                                                .then(Commands.literal("in")
                                                        .executes(ctx -> executePermBlur(ctx, false, false))
                                                )
                                                .then(Commands.literal("out")
                                                        .executes(ctx -> executePermBlur(ctx, false, false))
                                                )
                                                .then(Commands.literal("inout")
                                                        .executes(ctx -> executePermBlur(ctx, false, false))
                                                )
                                                .then(Commands.literal("none")
                                                        .executes(ctx -> executePermBlur(ctx, false, true))
                                                )
                                        )
                                )
                        )
                )
        );
    }

    /**
     * Reads duration and easing_strength, and intensity on a start, from the context. Returns how
     * many players received the payload, skipping non-player entities.
     */
    private static int executePermBlur(CommandContext<CommandSourceStack> ctx, boolean isStop, boolean noEasing) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        // This returns an empty collection rather than failing when nothing matches, so zero
        // players yields 0 with no feedback.
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(ctx, "selector");

        // A reset leaves no intensity argument in the context, and reading a missing argument
        // throws IllegalArgumentException, so isStop must be tested before the read. A stop sends
        // 0 instead.
        float intensity = isStop ? 0.0f : FloatArgumentType.getFloat(ctx, "intensity");
        float durationSec = FloatArgumentType.getFloat(ctx, "duration");
        // This is still read and sent when the none literal sets noEasing, because both paths
        // require easing_strength before the easing literal.
        float easingStr = FloatArgumentType.getFloat(ctx, "easing_strength");

        // Arguments go in the order isStop, intensity, duration, easing strength, noEasing.
        // Example: /permcomblur @a 4 1.5 0.3 out sends (false, 4.0, 1.5, 0.3, false), the same
        // payload that in or inout would produce.
        PermBlurPayload payload = new PermBlurPayload(isStop, intensity, durationSec, easingStr, noEasing);
        int count = 0;

        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) {
                // Each player receives the same payload instance built above.
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }
        // An effectively final copy, so the feedback lambdas can capture it.
        int playerCount = count;

        // No message is sent at zero, so a selector that matched only non-player entities returns
        // 0 as silently as one that matched nothing.
        if (playerCount > 0) {
            // The stop message leaves out intensity and easing, since a stop always carries
            // intensity 0.
            if (isStop) {
                // Example: a reset with duration 2 that reaches three players prints "over 2.00s
                // for 3 player(s)". The true flag lets the server also relay this message to other
                // operators.
                source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Stopping permanent blur over %.2fs for %d player(s)", durationSec, playerCount)), true);
            } else {
                // Intensity prints with one decimal and duration and easing with two. When
                // noEasing is set, easing shows "none" even though easing_strength was sent.
                // Example: intensity 4, duration 1.5 and easing 0.3 print "intensity: 4.0,
                // transition: 1.50s, easing: 0.30".
                source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Started permanent blur (intensity: %.1f, transition: %.2fs, easing: %s) for %d player(s)", intensity, durationSec, noEasing ? "none" : String.format("%.2f", easingStr), playerCount)), true);
            }
        }
        // The count becomes the command result, which /execute store and command blocks can read.
        // A reset that reaches players reports its count the same way a start does.
        return playerCount;
    }
}
