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
import net.zalrivik.comshake.network.VignettePayload;
import net.zalrivik.comshake.util.ColorUtil;

/**
 * Registers /comvignette and sends a VignettePayload to each matched player, showing a shaped
 * vignette for a while.
 */
public class ComVignetteCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Syntax is /comvignette <selector> display|circular|square <scale 0-1> <fade_color>
        // <fade_strength 0-1> <duration >= 0> none|<easing 0-1>. The three shape literals share
        // one subtree built by buildShapeBranch.
        dispatcher.register(Commands.literal("comvignette")
                .requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("selector", EntityArgument.entities())
                        .then(buildShapeBranch("display"))
                        .then(buildShapeBranch("circular"))
                        .then(buildShapeBranch("square"))
                )
        );
    }

    /**
     * shapeName is both the literal the user types and the shape string sent in the payload.
     * Argument names here must match the names read in executeVignette.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildShapeBranch(String shapeName) {
        return Commands.literal(shapeName)
                .then(Commands.argument("scale", FloatArgumentType.floatArg(0f, 1f))
                        .then(Commands.argument("fade_color", ColorArgumentType.color())
                                .then(Commands.argument("fade_strength", FloatArgumentType.floatArg(0f, 1f))
                                        .then(Commands.argument("duration", FloatArgumentType.floatArg(0f))
                                                .then(Commands.literal("none")
                                                        .executes(ctx -> executeVignette(ctx, shapeName, 0.7f, true))
                                                )
                                                .then(Commands.argument("easing", FloatArgumentType.floatArg(0f, 1f))
                                                        .executes(ctx -> executeVignette(ctx, shapeName,
                                                                FloatArgumentType.getFloat(ctx, "easing"), false))
                                                )
                                        )
                                )
                        )
                );
    }

    /**
     * "none" passes easing 0.7 with noEasing true. Returns the number of players the payload went
     * to. Non-player entities are skipped.
     */
    private static int executeVignette(CommandContext<CommandSourceStack> ctx, String shape, float easing, boolean noEasing) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(ctx, "selector");

        float scale = FloatArgumentType.getFloat(ctx, "scale");
        ColorUtil.RGB color = ColorArgumentType.getColor(ctx, "fade_color");
        float fadeStrength = FloatArgumentType.getFloat(ctx, "fade_strength");
        float duration = FloatArgumentType.getFloat(ctx, "duration");

        // The color is sent as its three separate components.
        VignettePayload payload = new VignettePayload(
                shape, scale,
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
        // An effectively final copy, so the feedback lambda can capture it.
        int playerCount = count;

        if (playerCount > 0) {
            source.sendSuccess(() -> Component.literal(String.format(
                    "§a[AUC] Triggered %s vignette (scale: %.2f, duration: %.2fs, easing: %s) for %d player(s)",
                    shape, scale, duration, noEasing ? "none" : String.format("%.2f", easing), playerCount)), true);
        }
        return playerCount;
    }
}
