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
import net.zalrivik.comshake.network.VolumePayload;

/**
 * Operator command (permission level 2) that changes the game volume of the selected players for a
 * while.
 */
public class ComVolumeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Syntax is /comvolume <selector> <volume >= 0> <duration >= 0.01> <easing_strength 0-1>
        // in|out|inout|none. Easing strength is required even with none. Each literal passes its
        // own name as the easing type.
        dispatcher.register(
                Commands.literal("comvolume")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("selector", EntityArgument.entities())
                                .then(Commands.argument("volume", FloatArgumentType.floatArg(0.0f))
                                        .then(Commands.argument("duration", FloatArgumentType.floatArg(0.01f))
                                                .then(Commands.argument("easing_strength", FloatArgumentType.floatArg(0.0f, 1.0f))
                                                        .then(Commands.literal("in")
                                                                .executes(ctx -> executeVolume(ctx, FloatArgumentType.getFloat(ctx, "easing_strength"), "in"))
                                                        )
                                                        .then(Commands.literal("out")
                                                                .executes(ctx -> executeVolume(ctx, FloatArgumentType.getFloat(ctx, "easing_strength"), "out"))
                                                        )
                                                        .then(Commands.literal("inout")
                                                                .executes(ctx -> executeVolume(ctx, FloatArgumentType.getFloat(ctx, "easing_strength"), "inout"))
                                                        )
                                                        .then(Commands.literal("none")
                                                                .executes(ctx -> executeVolume(ctx, FloatArgumentType.getFloat(ctx, "easing_strength"), "none"))
                                                        )
                                                )
                                        )
                                )
                        )
        );
    }

    private static int executeVolume(CommandContext<CommandSourceStack> ctx, float easingStrength, String easingType) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        // An empty selector result gives an empty collection here. The command then sends nothing,
        // prints no message and returns 0.
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(ctx, "selector");
        float volume = FloatArgumentType.getFloat(ctx, "volume");
        float duration = FloatArgumentType.getFloat(ctx, "duration");

        // One payload is built once and sent to every matched player.
        VolumePayload payload = new VolumePayload(volume, duration, easingStrength, easingType);
        int count = 0;

        for (Entity entity : entities) {
            // Non-player entities matched by the selector are skipped and not counted.
            if (entity instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }

        // An effectively final copy is needed to use the count inside the message lambda.
        int volumeCount = count;
        if (volumeCount > 0) {
            source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Applied volume %.2fx (duration: %.2fs, easing: %.2f [%s]) to %d player(s)", volume, duration, easingStrength, easingType, volumeCount)), true);
        }

        // The command result is the number of players reached, 0 when none.
        return volumeCount;
    }
}
