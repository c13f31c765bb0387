/*
 * Registers /permcomstrips, which sends a PermStripsPayload to the clients of the selected players
 * to start or remove a permanent strips effect. The start path reads scale, rotate, the in time
 * and a color parsed by ColorArgumentType, and splits the color into its r, g and b parts for the
 * payload. The reset path needs only the out time. Each executor sends one shared payload to every
 * matched ServerPlayer and returns how many received it.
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
import net.zalrivik.comshake.network.PermStripsPayload;
import net.zalrivik.comshake.util.ColorUtil;

/**
 * Permanent strips command
 *
 * /permcomstrips <selector> reset <out>
 * /permcomstrips <selector> <scale> <rotate> <in> <color_of_strips>
 */
public class PermStripsCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // register root literal
        dispatcher.register(build("permcomstrips"));
    }

    /**
     * Builds the whole tree under the given root literal with permission level 2. Reset takes a
     * non-negative out value. The start path needs, in order, scale from 0 to 1, rotate from -180
     * to 180, a non-negative in value and a color. Both execute nodes use method references, so
     * the executors read every argument from the context by these names.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> build(String literal) {
        return Commands.literal(literal)
                .requires(source -> source.hasPermission(2))
                .then(
                        Commands.argument("selector", EntityArgument.entities())
                                .then(
                                        Commands.literal("reset")
                                                .then(
                                                        Commands.argument("out", FloatArgumentType.floatArg(0.0f))
                                                                .executes(PermStripsCommand::executeStop)
                                                )
                                )
                                .then(
                                        Commands.argument("scale", FloatArgumentType.floatArg(0.0f, 1.0f))
                                                .then(
                                                        Commands.argument("rotate", FloatArgumentType.floatArg(-180.0f, 180.0f))
                                                                .then(
                                                                        Commands.argument("in", FloatArgumentType.floatArg(0.0f))
                                                                                .then(
                                                                                        Commands.argument("color_of_strips", ColorArgumentType.color())
                                                                                                .executes(PermStripsCommand::executeStart)
                                                                                )
                                                                )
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

        float scale = FloatArgumentType.getFloat(context, "scale");
        float rotate = FloatArgumentType.getFloat(context, "rotate");
        float inSec = FloatArgumentType.getFloat(context, "in");
        // getColor returns the parsed color as a ColorUtil.RGB, and its components are copied into
        // the payload one by one.
        ColorUtil.RGB rgb = ColorArgumentType.getColor(context, "color_of_strips");

        // isStop is false, and one payload instance goes to every player.
        PermStripsPayload payload = new PermStripsPayload(false, scale, rotate, inSec, rgb.r(), rgb.g(), rgb.b());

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
            // Example: scale 0.25, rotate 45 and in 1 for 3 players prints "(scale: 0.25, rotate:
            // 45.0°, in: 1.00s) for 3 player(s)"; the color is not shown.
            source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Started permanent strips (scale: %.2f, rotate: %.1f°, in: %.2fs) for %d player(s)", scale, rotate, inSec, affected)), true);
        }
        return affected;
    }

    /**
     * Stop executor; only the out value comes from the user.
     */
    private static int executeStop(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(context, "selector");

        float outSec = FloatArgumentType.getFloat(context, "out");

        // outSec fills the same payload slot that carries in on start, while scale, rotation and
        // color are zeroed and isStop is true.
        PermStripsPayload payload = new PermStripsPayload(true, 0.0f, 0.0f, outSec, 0.0f, 0.0f, 0.0f);

        int count = 0;
        for (Entity e : entities) {
            if (e instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }

        final int affected = count;
        if (affected > 0) {
            // Example: out 0.5 for 1 player prints "Stopping permanent strips (out: 0.50s) for 1
            // player(s)".
            source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Stopping permanent strips (out: %.2fs) for %d player(s)", outSec, affected)), true);
        }
        // Returns the number of players reached, 0 when the selector matched none.
        return affected;
    }
}
