/*
 * Registers the permission-gated /permcomfreeze command and applies it to every player the
 * selector matches. The server changes the player's gravity itself, then sends a PermFreezePayload
 * to each player's client. The payload carries the stop flag and three booleans. The reset branch
 * and the freeze branch both run one executor, which returns the number of affected players as the
 * command result.
 */
package net.zalrivik.comshake.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.comshake.network.PermFreezePayload;

/**
 * PermFreezeCommand - управление постоянной заморозкой
 * Команды:
 * /permcomfreeze <selector> reset
 * /permcomfreeze <selector> <gravity> <is_hud_visible> <camera_rotation>
 */
public class PermFreezeCommand {

    /**
     * Builds the tree under a permission level 2 requirement. The reset literal executes directly
     * with isStop true and all three flags true. The freeze path needs all three booleans in the
     * order gravity, is_hud_visible, camera_rotation before it can execute, so the parser rejects
     * a partial command.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("permcomfreeze")
                        .requires(source -> source.hasPermission(2))
                        .then(
                                Commands.argument("selector", EntityArgument.entities())
                                        // reset shorthand: не нужен gravity и остальное
                                        .then(
                                                Commands.literal("reset")
                                                        .executes(context -> executePermFreeze(context, true, true, true, true))
                                        )
                                        .then(
                                                Commands.argument("gravity", BoolArgumentType.bool())
                                                        .then(
                                                                Commands.argument("is_hud_visible", BoolArgumentType.bool())
                                                                        .then(
                                                                                Commands.argument("camera_rotation", BoolArgumentType.bool())
                                                                                        .executes(context -> executePermFreeze(context, false,
                                                                                                BoolArgumentType.getBool(context, "gravity"),
                                                                                                BoolArgumentType.getBool(context, "is_hud_visible"),
                                                                                                BoolArgumentType.getBool(context, "camera_rotation")))
                                                                        )
                                                        )
                                        )
                        )
        );
    }

    /**
     * Shared executor for both branches. When isStop is true, the three flags only go into the
     * payload and are not used for physics or the message, so reset always sends true for them.
     */
    private static int executePermFreeze(CommandContext<CommandSourceStack> context, boolean isStop, boolean gravity, boolean isHudVisible, boolean cameraRotation) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();

        // getOptionalEntities gives an empty collection instead of failing when nothing matches,
        // so an empty selector leads to a zero result with no feedback message.
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(context, "selector");

        // One payload instance is built once and sent unchanged to every matched player.
        PermFreezePayload payload = new PermFreezePayload(isStop, gravity, isHudVisible, cameraRotation);

        int count = 0;
        for (net.minecraft.world.entity.Entity entity : entities) {
            // Only server players are affected and counted; other entities the selector matches
            // are skipped, so a selector matching only non-players returns 0.
            if (entity instanceof net.minecraft.server.level.ServerPlayer player) {
                // Reset always clears no-gravity, even on players whose gravity this command never
                // turned off.
                if (isStop) {
                    // Unfreeze: restore gravity
                    player.setNoGravity(false);
                } else {
                    // Freeze: remove gravity if requested
                    if (!gravity) {
                        // Only the gravity=false case changes physics; with gravity=true the
                        // player's existing no-gravity setting is left as it was.
                        player.setNoGravity(true);
                        // Clearing the fall distance at the moment gravity is removed keeps the
                        // distance already fallen from counting once the player falls again.
                        player.resetFallDistance();
                    }
                }
                // Отправляем пакет (stop или start)
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }

        // count is reassigned in the loop, so the feedback lambdas below need this effectively
        // final copy.
        final int playerCount = count;

        if (playerCount > 0) {
            if (isStop) {
                // Example feedback for two players: "Unfroze 2 player(s)". The true argument lets
                // the message also go to other operators and the log.
                source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Unfroze %d player(s)", playerCount)), true);
            } else {
                // %b prints the booleans literally; for example false, true, false gives
                // "(gravity: false, hud: true, camera: false)".
                source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Permanently frozen %d player(s) (gravity: %b, hud: %b, camera: %b)",
                        playerCount, gravity, isHudVisible, cameraRotation)), true);
            }
        }

        // The number of players reached becomes the Brigadier command result, which is 0 when none
        // matched.
        return playerCount;
    }
}
