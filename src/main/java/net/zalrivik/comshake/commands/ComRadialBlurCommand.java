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
import net.zalrivik.comshake.network.RadialBlurPayload;

/**
 * ComRadialBlurCommand - timed radial blur
 *
 * /comradialblur <selector> <shape: display|circular|square> <scale> <blur_out> <blur_in> <duration> <easing|'none'>
 */
public class ComRadialBlurCommand {

    /**
     * The tree requires permission level 2. Each shape literal gets an identical subtree built by
     * buildShapeBranch. Choosing none calls the executor with easing 0.7f and noEasing true.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("comradialblur")
                        .requires(source -> source.hasPermission(2))
                        .then(
                                Commands.argument("selector", EntityArgument.entities())
                                        .then(buildShapeBranch("display"))
                                        .then(buildShapeBranch("circular"))
                                        .then(buildShapeBranch("square"))
                        )
        );
    }

    /**
     * Builds the subtree for one shape literal: scale from 0 to 1, non-negative outer and inner
     * blur amounts, a non-negative duration, then none or an easing. The literal the user typed
     * becomes the payload's shape string.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildShapeBranch(String shapeLiteral) {
        return Commands.literal(shapeLiteral)
                .then(
                        Commands.argument("scale", FloatArgumentType.floatArg(0.0f, 1.0f))
                                .then(
                                        Commands.argument("blur_out", FloatArgumentType.floatArg(0.0f))
                                                .then(
                                                        Commands.argument("blur_in", FloatArgumentType.floatArg(0.0f))
                                                                .then(
                                                                        Commands.argument("duration", FloatArgumentType.floatArg(0.0f))
                                                                                .then(Commands.literal("none")
                                                                                        .executes(ctx -> executeRadialBlur(ctx, shapeLiteral, 0.7f, true)))
                                                                                .then(Commands.argument("easing", FloatArgumentType.floatArg(0.0f, 1.0f))
                                                                                        .executes(ctx -> executeRadialBlur(ctx, shapeLiteral, FloatArgumentType.getFloat(ctx, "easing"), false)))
                                                                )
                                                )
                                )
                );
    }

    /**
     * Scale, the blur amounts and duration are read from the context by the names buildShapeBranch
     * registered.
     */
    private static int executeRadialBlur(CommandContext<CommandSourceStack> context, String shape, float easing, boolean noEasing) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        Collection<? extends net.minecraft.world.entity.Entity> entities = EntityArgument.getOptionalEntities(context, "selector");

        float scale = FloatArgumentType.getFloat(context, "scale");
        float blurOut = FloatArgumentType.getFloat(context, "blur_out");
        float blurIn = FloatArgumentType.getFloat(context, "blur_in");
        float duration = FloatArgumentType.getFloat(context, "duration");

        // The same payload instance goes to every matched player.
        RadialBlurPayload payload = new RadialBlurPayload(shape, scale, blurOut, blurIn, duration, easing, noEasing);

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
            source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Triggered %s radial blur (scale: %.2f, out: %.1f, in: %.1f, duration: %.2fs) for %d player(s)",
                    shape, scale, blurOut, blurIn, duration, playerCount)), true);
        }

        // Returns the number of players reached, 0 when the selector matched none.
        return playerCount;
    }
}
