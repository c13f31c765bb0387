/*
 * Registers /permcomflash, which sends a PermFlashPayload to the clients of the selected players
 * to fade a permanent screen colour in or out. The start path reads a color parsed by
 * ColorArgumentType and the fade time, and splits the color into its r, g and b parts for the
 * payload. The reset path needs only the fade time. Each executor sends one shared payload to
 * every matched ServerPlayer and returns how many received it.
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
import net.zalrivik.comshake.network.PermFlashPayload;
import net.zalrivik.comshake.util.ColorUtil;

/**
 * Permanent flash command
 *
 * /permcomflash <selector> reset <fade>
 * /permcomflash <selector> <color> <fade>
 */
public class PermFlashCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // register root literal
        dispatcher.register(build("permcomflash"));
    }

    /**
     * Builds the whole tree under the given root literal with permission level 2. Reset takes a
     * non-negative fade value. The start path needs a color and then a non-negative fade value.
     * Both execute nodes use method references, so the executors read every argument from the
     * context by these names.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> build(String literal) {
        return Commands.literal(literal)
                .requires(source -> source.hasPermission(2))
                .then(
                        Commands.argument("selector", EntityArgument.entities())
                                .then(
                                        Commands.literal("reset")
                                                .then(
                                                        Commands.argument("fade", FloatArgumentType.floatArg(0.0f))
                                                                .executes(PermFlashCommand::executeStop)
                                                )
                                )
                                .then(
                                        Commands.argument("color", ColorArgumentType.color())
                                                .then(
                                                        Commands.argument("fade", FloatArgumentType.floatArg(0.0f))
                                                                .executes(PermFlashCommand::executeStart)
                                                )
                                )
                );
    }

    /**
     * Start executor; every value it needs is read back from the context by the argument names
     * used in build.
     */
    private static int executeStart(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // When nothing matches, the collection is empty instead of an error being raised, so the
        // result is 0 with no feedback.
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(context, "selector");

        ColorUtil.RGB rgb = ColorArgumentType.getColor(context, "color");
        float fadeSec = FloatArgumentType.getFloat(context, "fade");

        // isStop is false, and one payload instance goes to every player.
        PermFlashPayload payload = new PermFlashPayload(false, rgb.r(), rgb.g(), rgb.b(), fadeSec);

        int count = 0;
        for (Entity e : entities) {
            // Only server players receive the packet and are counted; other matched entities are
            // skipped.
            if (e instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }

        // Effectively final copy of count for the feedback lambda.
        final int affected = count;
        if (affected > 0) {
            source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Started permanent flash (fade: %.2fs) for %d player(s)", fadeSec, affected)), true);
        }
        return affected;
    }

    /**
     * Stop executor; only the fade value comes from the user.
     */
    private static int executeStop(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(context, "selector");

        float fadeSec = FloatArgumentType.getFloat(context, "fade");

        // The color is zeroed and isStop is true.
        PermFlashPayload payload = new PermFlashPayload(true, 0.0f, 0.0f, 0.0f, fadeSec);

        int count = 0;
        for (Entity e : entities) {
            if (e instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }

        final int affected = count;
        if (affected > 0) {
            source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Stopping permanent flash (fade: %.2fs) for %d player(s)", fadeSec, affected)), true);
        }
        // Returns the number of players reached, 0 when the selector matched none.
        return affected;
    }
}
