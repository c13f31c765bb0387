/*
 * Registers the /comfreeze operator command, which freezes the selected players for a duration,
 * with choices for gravity, HUD visibility and camera rotation. executeFreeze builds one
 * FreezePayload and also changes each player's gravity on the server. Gravity is switched off only
 * for a real freeze with gravity disabled, and switched back on in every other case. A duration of
 * 0.0001 or less acts as an unfreeze, both for gravity and in the feedback text.
 */
package net.zalrivik.comshake.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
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
import net.zalrivik.comshake.network.FreezePayload;

public class ComFreezeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("comfreeze")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("selector", EntityArgument.entities())
                                .then(Commands.argument("duration", FloatArgumentType.floatArg(0.0f))
                                        .then(Commands.argument("gravity", BoolArgumentType.bool())
                                            .then(Commands.argument("is_hud_visible", BoolArgumentType.bool())
                                                .then(Commands.argument("camera_rotation", BoolArgumentType.bool())
                                                        .executes(ctx -> executeFreeze(ctx, 
                                                                BoolArgumentType.getBool(ctx, "gravity"),
                                                                BoolArgumentType.getBool(ctx, "is_hud_visible"),
                                                                BoolArgumentType.getBool(ctx, "camera_rotation")))
                                                )
                                            )
                                        )
                                )
                        )
        );
    }

    private static int executeFreeze(CommandContext<CommandSourceStack> ctx,
                                     boolean gravity,
                                     boolean isHudVisible,
                                     boolean cameraRotation) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        Collection<? extends Entity> entities = EntityArgument.getOptionalEntities(ctx, "selector");

        float duration = FloatArgumentType.getFloat(ctx, "duration");

        FreezePayload payload = new FreezePayload(duration, gravity, isHudVisible, cameraRotation);
        
        int count = 0;
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) {
                // Gravity is turned off only when it is disabled and the duration exceeds 0.0001;
                // gravity false with duration 0 falls to the else branch, so an unfreeze always
                // clears the no-gravity flag.
                if (!gravity && duration > 0.0001f) {
                    player.setNoGravity(true);
                    // Clearing fall distance stops the distance built up before the freeze from
                    // counting toward a later fall.
                    player.resetFallDistance();
                } else {
                    player.setNoGravity(false);
                }
                
                // The payload is sent after the server-side gravity change, to every matched
                // player whichever branch ran.
                PacketDistributor.sendToPlayer(player, payload);
                count++;
            }
        }
        
        // Effectively final copy for the feedback lambdas.
        int freezeCount = count;
        if (freezeCount > 0) {
            // Uses the same 0.0001 threshold as the gravity test, so the message matches what was
            // done to gravity.
            if (duration <= 0.0001f) {
                source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Unfroze %d player(s)", freezeCount)), true);
            } else {
                source.sendSuccess(() -> Component.literal(String.format("§a[AUC] Frozen %d player(s) for %.2fs (gravity: %b, hud: %b, camera: %b)", freezeCount, duration, gravity, isHudVisible, cameraRotation)), true);
            }
        }
        
        // Returns how many players were affected, which is 0 when the selector matched no players.
        return freezeCount;
    }
}
