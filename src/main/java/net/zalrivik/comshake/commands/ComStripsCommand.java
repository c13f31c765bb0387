/*
 * Registers /comstrips, which sends a StripsPayload to the clients of the selected players to show
 * strips that come in, hold and go out again. The color parsed by ColorArgumentType is split into
 * its r, g and b parts for the payload. The executor sends one shared payload to every matched
 * ServerPlayer and returns how many received it.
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
import net.zalrivik.comshake.network.StripsPayload;
import net.zalrivik.comshake.util.ColorUtil;

/**
 * Timed strips command
 *
 * /comstrips <selector> <scale> <rotate> <in> <hold> <out> <color_of_strips>
 */
public class ComStripsCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // register root literal
        dispatcher.register(build("comstrips"));
    }

    /**
     * Builds the whole tree under the given root literal with permission level 2. The path needs,
     * in order, scale from 0 to 1, rotate from -180 to 180, non-negative in, hold and out values
     * and a color. The execute node uses a method reference, so the executor reads every argument
     * from the context by these names.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> build(String literal) {
        return Commands.literal(literal)
                .requires(source -> source.hasPermission(2))
                .then(
                        Commands.argument("selector", EntityArgument.entities())
                                .then(
                                        Commands.argument("scale", FloatArgumentType.floatArg(0.0f, 1.0f))
                                                .then(
                                                        Commands.argument("rotate", FloatArgumentType.floatArg(-180.0f, 180.0f))
                                                                .then(
                                                                        Commands.argument("in", FloatArgumentType.floatArg(0.0f))
                                                                                .then(
                                                                                        Commands.argument("hold", FloatArgumentType.floatArg(0.0f))
                                                                                                .then(
                                                                                                        Commands.argument("out", FloatArgumentType.floatArg(0.0f))
                                                                                                                .then(
                                                                                                                        Commands.argument("color_of_strips", ColorArgumentType.color())
                                                                                                                                .executes(ComStripsCommand::executeStrips)
                                                                                                                )
                                                                                                )
                                                                                )
                                                                )
                                                )
                                )
                );
    }

    /**
     * Every value is read back from the context by the argument names used in build.
     */
    private static int executeStrips(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // When nothing matches, the collection is empty instead of an error being raised, so the
        // result is 0 with no feedback.
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(context, "selector");

        float scale = FloatArgumentType.getFloat(context, "scale");
        float rotate = FloatArgumentType.getFloat(context, "rotate");
        float inSec = FloatArgumentType.getFloat(context, "in");
        float holdSec = FloatArgumentType.getFloat(context, "hold");
        float outSec = FloatArgumentType.getFloat(context, "out");
        ColorUtil.RGB rgb = ColorArgumentType.getColor(context, "color_of_strips");

        // One payload instance goes to every player.
        StripsPayload payload = new StripsPayload(scale, rotate, inSec, holdSec, outSec, rgb.r(), rgb.g(), rgb.b());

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
            source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Triggered strips (scale: %.2f, rotate: %.1f°, in: %.2fs, hold: %.2fs, out: %.2fs) for %d player(s)", scale, rotate, inSec, holdSec, outSec, affected)), true);
        }
        // Returns the number of players reached, 0 when the selector matched none.
        return affected;
    }
}
