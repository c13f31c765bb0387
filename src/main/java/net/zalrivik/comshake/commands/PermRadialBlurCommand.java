/*
 * Registers /permcomradialblur, which sends a PermRadialBlurPayload to every player a selector
 * matches, to start or reset a radial blur. The reset branch ends in executeReset, and the three
 * shape branches end in executeStart. Each executor reads the remaining arguments back from the
 * context, builds one payload, sends it to each ServerPlayer and returns the count. Nothing here
 * records which players currently have a blur.
 */
package net.zalrivik.comshake.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.comshake.network.PermRadialBlurPayload;

/**
 * PermRadialBlurCommand - permanent radial blur
 *
 * /permcomradialblur <selector> reset <duration> <easing|'none'>
 * /permcomradialblur <selector> <shape: display|circular|square> <scale> <intesity_of_blur_out> <intesity_of_blur_in> <duration> <easing|'none'>
 */
public class PermRadialBlurCommand {

    /**
     * The tree requires permission level 2. After the selector, reset needs a duration and then
     * either the literal none or an easing from 0 to 1. Each shape literal gets an identical
     * subtree built by buildShapeBranch. Choosing none calls the executor with easing 0.7f and
     * noEasing true, so noEasing is the only thing that tells it apart from an explicit easing of
     * 0.7.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("permcomradialblur")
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
                                        // shape branches
                                        .then(buildShapeBranch("display"))
                                        .then(buildShapeBranch("circular"))
                                        .then(buildShapeBranch("square"))
                        )
        );
    }

    /**
     * Builds the subtree for one shape literal: scale from 0 to 1, non-negative outer and inner
     * intensities, a non-negative duration, then none or an easing. Both executes lambdas capture
     * shapeLiteral, so the literal the user typed, for example circular, becomes the payload's
     * shape string.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildShapeBranch(String shapeLiteral) {
        return Commands.literal(shapeLiteral)
                .then(
                        Commands.argument("scale", FloatArgumentType.floatArg(0.0f, 1.0f))
                                .then(
                                        Commands.argument("intesity_of_blur_out", FloatArgumentType.floatArg(0.0f))
                                                .then(
                                                        Commands.argument("intesity_of_blur_in", FloatArgumentType.floatArg(0.0f))
                                                                .then(
                                                                        Commands.argument("duration", FloatArgumentType.floatArg(0.0f))
                                                                                .then(Commands.literal("none")
                                                                                        .executes(ctx -> executeStart(ctx, shapeLiteral, 0.7f, true)))
                                                                                .then(Commands.argument("easing", FloatArgumentType.floatArg(0.0f, 1.0f))
                                                                                        .executes(ctx -> executeStart(ctx, shapeLiteral, FloatArgumentType.getFloat(ctx, "easing"), false)))
                                                                )
                                                )
                                )
                );
    }

    /**
     * Handles every shape branch. Scale, the intensities and duration are not passed in; they are
     * read from the context by the names buildShapeBranch registered, so renaming an argument
     * there needs the same change here.
     */
    private static int executeStart(CommandContext<CommandSourceStack> context, String shape, float easing, boolean noEasing) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        Collection<? extends net.minecraft.world.entity.Entity> entities = EntityArgument.getOptionalEntities(context, "selector");

        float scale = FloatArgumentType.getFloat(context, "scale");
        float intesityBlurOut = FloatArgumentType.getFloat(context, "intesity_of_blur_out");
        float intesityBlurIn = FloatArgumentType.getFloat(context, "intesity_of_blur_in");
        float duration = FloatArgumentType.getFloat(context, "duration");

        // isStop is false for the start payload, and the same instance goes to every matched
        // player.
        PermRadialBlurPayload payload = new PermRadialBlurPayload(false, shape, scale, intesityBlurOut, intesityBlurIn, duration, easing, noEasing);

        int count = 0;
        for (net.minecraft.world.entity.Entity e : entities) {
            // Non-player entities the selector matches are skipped and not counted.
            if (e instanceof net.minecraft.server.level.ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }

        // Effectively final copy of count for the feedback lambda.
        final int playerCount = count;
        if (playerCount > 0) {
            // Example: circular with scale 0.5, out 2, in 1 and duration 1.5 for 4 players reads
            // "Started permanent circular radial blur (scale: 0.50, out: 2.0, in: 1.0, duration:
            // 1.50s) for 4 player(s)". The easing is not shown.
            source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Started permanent %s radial blur (scale: %.2f, out: %.1f, in: %.1f, duration: %.2fs) for %d player(s)",
                    shape, scale, intesityBlurOut, intesityBlurIn, duration, playerCount)), true);
        }

        // Returns the number of players reached. When the selector matched no players, this is 0
        // and no feedback is sent, because getOptionalEntities gives an empty collection rather
        // than failing.
        return playerCount;
    }

    /**
     * Reset takes only duration and easing from the user; the shape, scale and intensity fields of
     * the payload get fixed values.
     */
    private static int executeReset(CommandContext<CommandSourceStack> context, float easing, boolean noEasing) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        Collection<? extends net.minecraft.world.entity.Entity> entities = EntityArgument.getOptionalEntities(context, "selector");

        float duration = FloatArgumentType.getFloat(context, "duration");

        // The reset payload sets isStop true with shape display and zero scale and intensities,
        // whatever shape the player was last sent.
        PermRadialBlurPayload payload = new PermRadialBlurPayload(true, "display", 0.0f, 0.0f, 0.0f, duration, easing, noEasing);

        int count = 0;
        for (net.minecraft.world.entity.Entity e : entities) {
            if (e instanceof net.minecraft.server.level.ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }

        final int playerCount = count;
        if (playerCount > 0) {
            // Reset feedback reports only the duration, for example "Resetting permanent radial
            // blur over 0.75s for 1 player(s)".
            source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Resetting permanent radial blur over %.2fs for %d player(s)",
                    duration, playerCount)), true);
        }

        // Returns the number of players reached, which is 0 when the selector matched no player.
        return playerCount;
    }
}
