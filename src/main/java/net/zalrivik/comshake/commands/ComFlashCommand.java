/*
 * Registers the /comflash operator command, which sends a timed screen color flash to the selected
 * players. The command takes a fade-in color, the fade-in, hold and fade-out times, and a fade-out
 * color, all of them required. executeFlash reads these values and splits both colors into their
 * r, g and b parts. It then sends one FlashPayload to each matched server player.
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
import net.zalrivik.comshake.commands.argument.ColorArgumentType;
import net.zalrivik.comshake.network.FlashPayload;
import net.zalrivik.comshake.util.ColorUtil;

public class ComFlashCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("comflash")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("selector", EntityArgument.entities())
                                .then(Commands.argument("color_in", ColorArgumentType.color())
                                        .then(Commands.argument("fade_in", FloatArgumentType.floatArg(0.0f))
                                                .then(Commands.argument("hold", FloatArgumentType.floatArg(0.0f))
                                                        .then(Commands.argument("fade_out", FloatArgumentType.floatArg(0.0f))
                                                                .then(Commands.argument("color_out", ColorArgumentType.color())
                                                                        .executes(ctx -> executeFlash(ctx, true))
                                                                )
                                                        )
                                                )
                                        )
                                )
                        )
        );
    }

    private static int executeFlash(CommandContext<CommandSourceStack> ctx, boolean hasOut) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(ctx, "selector");
        
        ColorUtil.RGB colorIn = ColorArgumentType.getColor(ctx, "color_in");
        float fadeIn = FloatArgumentType.getFloat(ctx, "fade_in");
        float hold = FloatArgumentType.getFloat(ctx, "hold");
        float fadeOut = FloatArgumentType.getFloat(ctx, "fade_out");

        ColorUtil.RGB colorOut = hasOut ? ColorArgumentType.getColor(ctx, "color_out") : colorIn;

        // Colors travel as separate components in this order: fade-in r, g, b, the three timings,
        // the hasOut flag, then fade-out r, g, b.
        FlashPayload payload = new FlashPayload(
                colorIn.r(), colorIn.g(), colorIn.b(),
                fadeIn, hold, fadeOut,
                hasOut,
                colorOut.r(), colorOut.g(), colorOut.b()
        );
        
        int count = 0;
        // Only server players receive the payload; other entities matched by the selector are
        // skipped.
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }
        
        // Effectively final copy so the feedback supplier can capture the count.
        int flashedCount = count;
        if (flashedCount > 0) {
            source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Triggered screen flash for %d player(s)", flashedCount)), true);
        }
        
        // The player count is the command result; it is 0 when nobody was matched, and then no
        // feedback is sent.
        return flashedCount;
    }
}
