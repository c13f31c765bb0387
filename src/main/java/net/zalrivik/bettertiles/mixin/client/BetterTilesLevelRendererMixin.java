/*
 * Forwards every section-dirty notification from the level renderer to the colored-light code, for
 * both the single-section and the with-neighbors variants. Section coordinates are passed through
 * unchanged.
 */
package net.zalrivik.bettertiles.mixin.client;

import net.minecraft.client.renderer.LevelRenderer;
import net.zalrivik.bettertiles.client.BetterTilesClientLight;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public class BetterTilesLevelRendererMixin {

    /**
     * require = 0 lets the game start even if this target method is absent; the notification is
     * then simply not forwarded.
     */
    @Inject(method = "setSectionDirtyWithNeighbors(III)V", at = @At("TAIL"), require = 0)
    private void bettertiles$onSectionDirtyWithNeighbors(int sectionX, int sectionY, int sectionZ, CallbackInfo ci) {
        BetterTilesClientLight.onSectionDirty(sectionX, sectionY, sectionZ);
    }

    /**
     * Same forwarding for the single-section variant, also optional through require = 0.
     */
    @Inject(method = "setSectionDirty(III)V", at = @At("TAIL"), require = 0)
    private void bettertiles$onSectionDirty(int sectionX, int sectionY, int sectionZ, CallbackInfo ci) {
        BetterTilesClientLight.onSectionDirty(sectionX, sectionY, sectionZ);
    }
}
