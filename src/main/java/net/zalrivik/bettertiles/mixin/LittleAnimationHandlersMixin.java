/*
 * Neutralises the two LTDiag calls that LittleAnimationHandlers makes when an animation entity
 * starts and stops being tracked for a player, by redirecting each call to an empty method with
 * matching parameters. Because both redirects use require = 0, a missing call site leaves its
 * target method unchanged instead of making the mixin fail to apply.
 */
package net.zalrivik.bettertiles.mixin;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import team.creative.littletiles.common.level.handler.LittleAnimationHandlers;

/**
 * remap = false makes the method names and descriptors below be matched exactly as written.
 */
@Mixin(
        value = LittleAnimationHandlers.class,
        remap = false
)
public abstract class LittleAnimationHandlersMixin {

    /**
     * Skip the LTDiag.trackEntity call inside trackEntity().
     */
    @Redirect(
            method = "trackEntity",
            at = @At(
                    value  = "INVOKE",
                    target = "Lteam/creative/littletiles/LTDiag;trackEntity(Ljava/util/UUID;Ljava/lang/Object;)V"
            ),
            require = 0
    )
    private void bettertiles$redirectTrackEntity(UUID uuid, Object player) {
        // do nothing
    }

    /**
     * Skip the LTDiag.stopTrackEntity call inside stopTrackEntity().
     */
    @Redirect(
            method = "stopTrackEntity",
            at = @At(
                    value  = "INVOKE",
                    target = "Lteam/creative/littletiles/LTDiag;stopTrackEntity(Ljava/util/UUID;Ljava/lang/Object;)V"
            ),
            require = 0
    )
    private void bettertiles$redirectStopTrackEntity(UUID uuid, Object player) {
        // do nothing
    }
}
