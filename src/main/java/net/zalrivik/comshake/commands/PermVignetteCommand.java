/*
 * Registers the operator-only permcomvignette command and sends a PermVignettePayload to each
 * targeted player. Next to a reset branch sit three shape branches from buildShapeBranch, which
 * differ only in the literal later sent as the payload's shape string. Start leaves call
 * executeStart and reset leaves call executeReset; both send one payload to the matching server
 * players and return how many received it.
 */
package net.zalrivik.comshake.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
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
import net.zalrivik.comshake.commands.argument.ColorArgumentType;
import net.zalrivik.comshake.network.PermVignettePayload;
import net.zalrivik.comshake.util.ColorUtil;

public class PermVignetteCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // LEVEL_GAMEMASTERS gates every branch. In the reset path the none leaf passes a fixed
        // easing of 0.7 with noEasing true, while an easing typed in 0..1 goes through with
        // noEasing false.
        dispatcher.register(Commands.literal("permcomvignette")
                .requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("selector", EntityArgument.entities())
                        // Reset
                        .then(Commands.literal("reset")
                                .then(Commands.argument("duration", FloatArgumentType.floatArg(0f))
                                        .then(Commands.literal("none")
                                                .executes(ctx -> executeReset(ctx, 0.7f, true))
                                        )
                                        .then(Commands.argument("easing", FloatArgumentType.floatArg(0f, 1f))
                                                .executes(ctx -> executeReset(ctx,
                                                        FloatArgumentType.getFloat(ctx, "easing"), false))
                                        )
                                )
                        )
                        // Shapes
                        .then(buildShapeBranch("display"))
                        .then(buildShapeBranch("circular"))
                        .then(buildShapeBranch("square"))
                )
        );
    }

    /**
     * Each call returns a new subtree, so display, circular and square get separate nodes, and
     * shapeName is captured by the executes lambdas as executeStart's shape. Scale, fade strength
     * and easing are bounded to 0..1, duration only from below by 0.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildShapeBranch(String shapeName) {
        return Commands.literal(shapeName)
                .then(Commands.argument("scale", FloatArgumentType.floatArg(0f, 1f))
                        .then(Commands.argument("fade_color", ColorArgumentType.color())
                                .then(Commands.argument("fade_strengh", FloatArgumentType.floatArg(0f, 1f))
                                        .then(Commands.argument("duration", FloatArgumentType.floatArg(0f))
                                                .then(Commands.literal("none")
                                                        .executes(ctx -> executeStart(ctx, shapeName, 0.7f, true))
                                                )
                                                .then(Commands.argument("easing", FloatArgumentType.floatArg(0f, 1f))
                                                        .executes(ctx -> executeStart(ctx, shapeName,
                                                                FloatArgumentType.getFloat(ctx, "easing"), false))
                                                )
                                        )
                                )
                        )
                );
    }

    /**
     * Reads scale, fade_color, fade_strengh and duration from the context itself, so it works only
     * when called from a leaf of the buildShapeBranch tree, where all of those arguments were
     * parsed.
     */
    private static int executeStart(CommandContext<CommandSourceStack> ctx, String shape, float easing, boolean noEasing) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(ctx, "selector");

        float scale = FloatArgumentType.getFloat(ctx, "scale");
        ColorUtil.RGB color = ColorArgumentType.getColor(ctx, "fade_color");
        // The key fade_strengh must match the name registered in buildShapeBranch character for
        // character, or getFloat fails when the command runs.
        float fadeStrength = FloatArgumentType.getFloat(ctx, "fade_strengh");
        float duration = FloatArgumentType.getFloat(ctx, "duration");

        // The first field false marks a start rather than a reset, and the color travels as its
        // three separate r, g and b components.
        PermVignettePayload payload = new PermVignettePayload(
                false, shape, scale,
                color.r(), color.g(), color.b(),
                fadeStrength, duration, easing, noEasing
        );

        int count = 0;
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }
        // Copied into an effectively final variable because count changes in the loop and the
        // feedback lambda must capture a fixed value.
        int playerCount = count;

        if (playerCount > 0) {
            // The feedback leaves out color, fade strength and easing; true lets it be broadcast
            // to other operators, and nothing is reported when no player was reached.
            source.sendSuccess(() -> Component.literal(String.format(
                    "§a[AUC] Started permanent %s vignette (scale: %.2f, duration: %.2fs) for %d player(s)",
                    shape, scale, duration, playerCount)), true);
        }
        return playerCount;
    }

    private static int executeReset(CommandContext<CommandSourceStack> ctx, float easing, boolean noEasing) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(ctx, "selector");
        float duration = FloatArgumentType.getFloat(ctx, "duration");

        // A reset sends the shape display and zeros for scale, color and fade strength; only
        // duration, easing and noEasing carry values taken from the command.
        PermVignettePayload payload = new PermVignettePayload(
                true, "display", 0f, 0f, 0f, 0f, 0f, duration, easing, noEasing
        );

        int count = 0;
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }
        int playerCount = count;

        // As in executeStart, non-player matches are skipped, and a selector that reaches no
        // player gives no feedback and a result of 0.
        if (playerCount > 0) {
            source.sendSuccess(() -> Component.literal(String.format(
                    "§a[AUC] Resetting permanent vignette over %.2fs for %d player(s)",
                    duration, playerCount)), true);
        }
        return playerCount;
    }
}
