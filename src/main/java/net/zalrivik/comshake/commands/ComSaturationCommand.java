/*
 * Registers /comsaturation and, when it runs, builds one SaturationPayload from the parsed
 * saturation, duration and easing and sends it to every ServerPlayer the selector matches. Both
 * the none branch and the explicit-easing branch call executeSaturation, and they differ only in
 * the easing value and the noEasing flag. The executor counts the players it reached, reports to
 * the source only when that count is above zero, and returns the count as the command result.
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
import net.zalrivik.comshake.network.SaturationPayload;

/**
 * Operator command (permission level 2) that changes the colour saturation of the selected
 * players' screens for a while. 1.0 is neutral.
 */
public class ComSaturationCommand {
    /**
     * Brigadier only runs a command at a node that has an executes, so input that stops after
     * duration fails as an incomplete command. The floatArg lower bounds reject negative
     * saturation or duration while parsing, before executeSaturation is ever called.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Syntax is /comsaturation <selector> <saturation >= 0> <duration >= 0> none|<easing 0-1>.
        // The none branch sends easing 0.7 with noEasing set, so the receiver gets both values.
        dispatcher.register(
                Commands.literal("comsaturation")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("selector", EntityArgument.entities())
                                .then(Commands.argument("saturation", FloatArgumentType.floatArg(0.0f))
                                        .then(Commands.argument("duration", FloatArgumentType.floatArg(0.0f))
                                                .then(Commands.literal("none")
                                                        .executes(ctx -> executeSaturation(ctx, 
                                                                FloatArgumentType.getFloat(ctx, "saturation"), 
                                                                FloatArgumentType.getFloat(ctx, "duration"), 
                                                                0.7f, true))
                                                )
                                                .then(Commands.argument("easing", FloatArgumentType.floatArg(0.0f, 1.0f))
                                                        .executes(ctx -> executeSaturation(ctx, 
                                                                FloatArgumentType.getFloat(ctx, "saturation"), 
                                                                FloatArgumentType.getFloat(ctx, "duration"), 
                                                                FloatArgumentType.getFloat(ctx, "easing"), false))
                                                )
                                        )
                                )
                        )
        );
    }

    /**
     * Both lambdas read saturation and duration themselves and pass them in, so the two branches
     * share this body; the selector lookup is the only call here that is declared to throw.
     */
    private static int executeSaturation(CommandContext<CommandSourceStack> ctx, float saturation, float durationSec, float easing, boolean noEasing) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        // If the selector matches nothing, the loop does not run and the command returns 0 without
        // a message.
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(ctx, "selector");
        
        // Built once before the loop, so every recipient gets the same instance with identical
        // values.
        SaturationPayload payload = new SaturationPayload(saturation, durationSec, easing, noEasing);
        int count = 0;
        
        for (Entity entity : entities) {
            // Only players receive the payload and are counted.
            if (entity instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }
        
        // An effectively final copy is needed for the message lambda.
        int playerCount = count;
        // Feedback is skipped at zero, so a selector that matched only non-player entities looks
        // the same to the caller as one that matched nothing.
        if (playerCount > 0) {
            // The true argument lets the server also relay the message to other operators.
            // Example: saturation 1.5, duration 2 and easing 0.25 print "saturation: 1.50,
            // duration: 2.00s, easing: 0.25", while the none branch prints "easing: none" even
            // though 0.7 was sent.
            source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Triggered saturation (saturation: %.2f, duration: %.2fs, easing: %s) for %d player(s)", saturation, durationSec, noEasing ? "none" : String.format("%.2f", easing), playerCount)), true);
        }
        
        // The return value is the command result, so command blocks and /execute store see the
        // player count.
        return playerCount;
    }
}
