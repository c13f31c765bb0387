package net.zalrivik.comshake.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.comshake.network.PermFovPayload;

/**
 * Registers /permcomfov and sends a PermFovPayload to every player the selector matches. The
 * client moves the field of view to the target and holds it until a reset.
 */
public class PermFovCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Syntax is <selector> reset <duration> (none|<easing>) or <selector> <fov> <duration>
        // (none|<easing>). Fov has no bounds but may not be 0, duration must be at least 0 and
        // easing must be in 0..1.
        dispatcher.register(Commands.literal("permcomfov")
                        .requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("selector", EntityArgument.entities())

                                // Resets
                                .then(Commands.literal("reset")
                                        .then(Commands.argument("duration", FloatArgumentType.floatArg(0f))
                                                .then(Commands.literal("none")
                                                        .executes(ctx -> executePermFov(ctx, true, 70.0f, FloatArgumentType.getFloat(ctx, "duration"), 0.7f, true))
                                                )
                                                .then(Commands.argument("easing", FloatArgumentType.floatArg(0f, 1f))
                                                        .executes(ctx -> {
                                                            float duration = FloatArgumentType.getFloat(ctx, "duration");
                                                            float easing = FloatArgumentType.getFloat(ctx, "easing");
                                                            // The client ignores the fov of a reset;
                                                            // 70 is sent as ComFovCommand does.
                                                            return executePermFov(ctx, true, 70.0f, duration, easing, false);
                                                        })
                                                )
                                        )
                                )

                                // Starts
                                .then(Commands.argument("fov", FloatArgumentType.floatArg())
                                        .then(Commands.argument("duration", FloatArgumentType.floatArg(0f))
                                                .then(Commands.literal("none")
                                                        .executes(ctx -> executePermFov(
                                                                ctx, false,
                                                                FloatArgumentType.getFloat(ctx, "fov"),
                                                                FloatArgumentType.getFloat(ctx, "duration"),
                                                                0.7f, true))
                                                )
                                                .then(Commands.argument("easing", FloatArgumentType.floatArg(0f, 1f))
                                                        .executes(ctx -> {
                                                            float fov = FloatArgumentType.getFloat(ctx, "fov");
                                                            float duration = FloatArgumentType.getFloat(ctx, "duration");
                                                            float easing = FloatArgumentType.getFloat(ctx, "easing");
                                                            return executePermFov(ctx, false, fov, duration, easing, false);
                                                        })
                                                )
                                        )
                                )
                        )
        );
    }

    /**
     * With "none", noEasing is true and easing arrives as 0.7. The payload still carries that
     * value, but the feedback prints "none". Returns the number of players the payload went to.
     * Non-player entities are skipped.
     */
    private static int executePermFov(CommandContext<CommandSourceStack> ctx, boolean isReset, float targetFov, float durationSec, float easing, boolean noEasing) throws CommandSyntaxException {
        // Checked before anything is sent, as in ComFovCommand. A start with a fov of 0 fails the
        // whole command and no player receives a payload.
        if (!isReset && Math.abs(targetFov) < 0.0001f) {
            throw new SimpleCommandExceptionType(Component.literal("FOV cannot be 0!")).create();
        }

        CommandSourceStack source = ctx.getSource();
        // The optional variant returns an empty collection instead of failing when the selector
        // matches nothing, so the result is then 0 with no feedback.
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(ctx, "selector");
        // One payload instance is built once and sent to every recipient.
        PermFovPayload payload = new PermFovPayload(isReset, targetFov, durationSec, easing, noEasing);
        int count = 0;

        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }
        // This effectively final copy of count is needed because the feedback lambda cannot
        // capture the loop-mutated variable.
        int playerCount = count;

        if (playerCount > 0) {
            if (isReset) {
                source.sendSuccess(() -> Component.literal(String.format(
                        "§a[AUC] Resetting permanent FOV over %.2fs (easing: %s) for %d player(s)",
                        durationSec, noEasing ? "none" : String.format("%.2f", easing), playerCount)), true);
            } else {
                source.sendSuccess(() -> Component.literal(String.format(
                        "§a[AUC] Started permanent FOV (target: %.1f, duration: %.2fs, easing: %s) for %d player(s)",
                        targetFov, durationSec, noEasing ? "none" : String.format("%.2f", easing), playerCount)), true);
            }
        }
        return playerCount;
    }
}
