package net.zalrivik.bettertiles.mixin.client;

import net.zalrivik.bettertiles.structure.screen.BetterTilesScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import team.creative.littletiles.client.render.block.BETilesRenderer;
import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.structure.LittleStructure;

/**
 * Forces off-screen rendering for block entities containing a BetterTilesScreen,
 * so the screen is not culled when the camera turns away from the block entity.
 */
@Mixin(value = BETilesRenderer.class, remap = false)
public class BETilesRendererMixin {

    /**
     * Runs at HEAD and only ever forces true. When no screen is found, the callback is left alone
     * and the renderer's own answer stands.
     */
    @Inject(method = "shouldRenderOffScreen(Lteam/creative/littletiles/common/block/entity/BETiles;)Z", at = @At("HEAD"), cancellable = true)
    private void bettertiles$shouldRenderOffScreen(BETiles be, CallbackInfoReturnable<Boolean> cir) {
        // Null or not-yet-loaded block entities fall through to the original logic without walking
        // rendering().
        if (be != null && be.hasLoaded()) {
            for (LittleStructure s : be.rendering()) {
                if (s instanceof BetterTilesScreen) {
                    // One screen anywhere in the rendered structures is enough, so the scan stops
                    // at the first match.
                    cir.setReturnValue(true);
                    return;
                }
            }
        }
    }
}
