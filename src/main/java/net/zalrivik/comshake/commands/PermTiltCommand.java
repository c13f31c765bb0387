/*
 * Registers the operator-only permcomtilt command and turns each parsed form into a
 * PermTiltPayload for the targeted players. Its reset branch and its angle branch each end in
 * either the literal none or a numeric easing, and every leaf calls executePermTilt. That method
 * sends one payload to the server players among the selector's matches, reports the outcome and
 * returns how many players it reached.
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
import net.zalrivik.comshake.network.PermTiltPayload;

public class PermTiltCommand {

    /**
     * The argument names registered here (selector, duration, easing, angle) are the keys the
     * lambdas and executePermTilt read back, so renaming one side alone makes the lookup fail when
     * the command runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // LEVEL_GAMEMASTERS gates the whole tree. Duration has only a lower bound of 0, angle is
        // limited to -360..360 and easing to 0..1, and Brigadier rejects out-of-range input before
        // any executes lambda runs.
        dispatcher.register(Commands.literal("permcomtilt")
                        .requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("selector", EntityArgument.entities())

                                // Resets
                                .then(Commands.literal("reset")
                                        .then(Commands.argument("duration", FloatArgumentType.floatArg(0f))
                                                .then(Commands.literal("none")
                                                        .executes(ctx -> executePermTilt(ctx, true, 0f, FloatArgumentType.getFloat(ctx, "duration"), 0.7f, true))
                                                )
                                                .then(Commands.argument("easing", FloatArgumentType.floatArg(0f, 1f))
                                                        .executes(ctx -> {
                                                            float duration = FloatArgumentType.getFloat(ctx, "duration");
                                                            float easing = FloatArgumentType.getFloat(ctx, "easing");
                                                            // The reset path always targets angle 0, and an
                                                            // easing typed here goes through with noEasing
                                                            // false, while the none leaf above sends a fixed 0.7
                                                            // together with noEasing true.
                                                            return executePermTilt(ctx, true, 0f, duration, easing, false);
                                                        })
                                                )
                                        )
                                )

                                // Starts
                                .then(Commands.argument("angle", FloatArgumentType.floatArg(-360f, 360f))
                                        .then(Commands.argument("duration", FloatArgumentType.floatArg(0f))
                                                .then(Commands.literal("none")
                                                        .executes(ctx -> executePermTilt(
                                                                ctx, false,
                                                                FloatArgumentType.getFloat(ctx, "angle"),
                                                                FloatArgumentType.getFloat(ctx, "duration"),
                                                                0.7f, true))
                                                )
                                                .then(Commands.argument("easing", FloatArgumentType.floatArg(0f, 1f))
                                                        .executes(ctx -> {
                                                            float angle = FloatArgumentType.getFloat(ctx, "angle");
                                                            float duration = FloatArgumentType.getFloat(ctx, "duration");
                                                            float easing = FloatArgumentType.getFloat(ctx, "easing");
                                                            // For example, permcomtilt @a 15 2 0.5 arrives here
                                                            // as angle 15, duration 2 and easing 0.5, and the
                                                            // feedback then reads target: 15.0°, duration:
                                                            // 2.00s, easing: 0.50.
                                                            return executePermTilt(ctx, false, angle, duration, easing, false);
                                                        })
                                                )
                                        )
                                )
                        )
        );
    }

    private static int executePermTilt(CommandContext<CommandSourceStack> ctx, boolean isReset, float targetAngle, float durationSec, float easing, boolean noEasing) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        // The selector may match non-player entities or nothing at all; only ServerPlayer
        // instances are sent the payload and counted below, so a match without players sends
        // nothing and the command returns 0 without any feedback.
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(ctx, "selector");
        PermTiltPayload payload = new PermTiltPayload(isReset, targetAngle, durationSec, easing, noEasing);
        int count = 0;

        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }
        // count is reassigned in the loop, so this effectively final copy is what the sendSuccess
        // lambdas are allowed to capture.
        int playerCount = count;

        if (playerCount > 0) {
            if (isReset) {
                // The true flag lets the feedback also be broadcast to other operators; when
                // noEasing is set the message prints none instead of the 0.7 carried in the
                // payload.
                source.sendSuccess(() -> Component.literal(String.format(
                        "§a[AUC] Resetting permanent tilt over %.2fs (easing: %s) for %d player(s)",
                        durationSec, noEasing ? "none" : String.format("%.2f", easing), playerCount)), true);
            } else {
                source.sendSuccess(() -> Component.literal(String.format(
                        "§a[AUC] Started permanent tilt (target: %.1f°, duration: %.2fs, easing: %s) for %d player(s)",
                        targetAngle, durationSec, noEasing ? "none" : String.format("%.2f", easing), playerCount)), true);
            }
        }
        return playerCount;
    }
}
