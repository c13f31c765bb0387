/*
 * Static helpers that resolve LittleTiles animation state against the current client level. They
 * end block-state predictions for an animation level, guard and refresh the cached
 * LittleTilesClient.ANIMATION_HANDLER, and find animation entities by UUID. Lookups prefer the
 * handler that LittleTiles.ANIMATION_HANDLERS holds for mc.level and otherwise fall back to the
 * cached static field. Parameters are typed Object, so arguments of the wrong type are silently
 * ignored.
 */
package net.zalrivik.bettertiles.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import team.creative.littletiles.LittleTiles;
import team.creative.littletiles.client.level.BlockStatePredictionHandlerExtender;
import team.creative.littletiles.common.entity.animation.LittleAnimationLevel;
import team.creative.littletiles.common.level.handler.LevelHandler;
import team.creative.littletiles.common.level.handler.LittleAnimationHandler;

/**
 * Client-side helpers for LittleTiles animation levels and animation handlers.
 */
public class LittleAnimationLevelClientBridge {
    private static final org.apache.logging.log4j.Logger LOGGER = org.apache.logging.log4j.LogManager.getLogger("LT-DIAG");

    /**
     * Bridged logic for ClientboundBlockChangedAckPacket handling.
     */
    public static void handleBlockChangedAckExtender(Object levelObj, int seq) {
        // If levelObj is not a LittleAnimationLevel, or its handler is not an extender, the
        // acknowledgement is dropped without ending any predictions.
        if (levelObj instanceof LittleAnimationLevel level) {
            if (level.blockStatePredictionHandler() != null) {
                var handler = level.blockStatePredictionHandler();
                if (handler instanceof BlockStatePredictionHandlerExtender extender) {
                    // Bind the animation level only while ending the predictions
                    extender.setLevel(level);
                    // A null ClientLevel is passed; the extender gets its level from the setLevel
                    // call just before this one, which is undone right after.
                    handler.endPredictionsUpTo(seq, (ClientLevel) null);
                    extender.setLevel(null);
                }
            }
        }
    }

    /**
     * Bridged logic for LittleTilesClient.ANIMATION_HANDLER setter protection.
     * An existing handler is only replaced for the current client level.
     */
    public static void setAnimationHandlerIfActive(Object handler, Object levelObj) {
        Minecraft mc = Minecraft.getInstance();
        // A handler may be replaced only when none is cached, when there is no Minecraft instance
        // or level, or when levelObj is the very same object as mc.level; otherwise the call does
        // nothing.
        if (team.creative.littletiles.client.LittleTilesClient.ANIMATION_HANDLER != null && mc != null && mc.level != null && levelObj != mc.level) {
            return;
        }
        // Even when replacement is allowed, a handler that is not a LittleAnimationHandlerClient
        // leaves the cached field unchanged.
        if (handler instanceof team.creative.littletiles.client.level.LittleAnimationHandlerClient client) {
            team.creative.littletiles.client.LittleTilesClient.ANIMATION_HANDLER = client;
        }
    }

    /**
     * Bridged logic for LittleTilesClient animation handler lookup.
     */
    public static Object getClientAnimationHandler() {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.level != null) {
            LevelHandler handler = LittleTiles.ANIMATION_HANDLERS.get(mc.level);
            if (handler instanceof team.creative.littletiles.client.level.LittleAnimationHandlerClient client) {
                // Update cache
                team.creative.littletiles.client.LittleTilesClient.ANIMATION_HANDLER = client;
                return client;
            }
        }
        // With no level, or no client handler registered for it, the cached value is returned as
        // is, which may be null.
        return team.creative.littletiles.client.LittleTilesClient.ANIMATION_HANDLER;
    }

    /**
     * Bridged logic for animation entity lookup (level-specific).
     */
    public static Object findAnimationEntityClient(java.util.UUID uuid) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.level != null) {
            LevelHandler handler = LittleTiles.ANIMATION_HANDLERS.get(mc.level);
            if (handler instanceof LittleAnimationHandler anim) {
                team.creative.littletiles.common.entity.LittleEntity entity = anim.find(uuid);
                // Entities of other LittleEntity kinds are not returned here; the search falls
                // through to the cached handler.
                if (entity instanceof team.creative.littletiles.common.entity.animation.LittleAnimationEntity animEntity) {
                    return animEntity;
                }
            }
        }
        // Fall back to the global client handler
        if (team.creative.littletiles.client.LittleTilesClient.ANIMATION_HANDLER != null) {
            var entity = team.creative.littletiles.client.LittleTilesClient.ANIMATION_HANDLER.find(uuid);
            if (entity instanceof team.creative.littletiles.common.entity.animation.LittleAnimationEntity animEntity) {
                return animEntity;
            }
        }
        // Null means neither the current level's handler nor the cached one holds an animation
        // entity with this UUID.
        return null;
    }

}
