/*
 * This mixin forwards the section coordinates of each Sodium rebuild request to
 * BetterTilesClientLight.onSectionDirty.
 */
package net.zalrivik.bettertiles.mixin.client;

import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.zalrivik.bettertiles.client.BetterTilesClientLight;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Notifies {@link BetterTilesClientLight} whenever Sodium schedules a section rebuild
 * through {@code RenderSectionManager.scheduleRebuild}.
 */
@Mixin(value = RenderSectionManager.class, remap = false)
public class SodiumRenderSectionManagerMixin {

    /**
     * Injecting at TAIL means the notice comes after Sodium's own scheduling code.
     */
    @Inject(
        method = "scheduleRebuild",
        at = @At("TAIL")
    )
    private void bettertiles$onScheduleRebuild(int x, int y, int z, boolean important, CallbackInfo ci) {
        // Only the x, y and z coordinates are passed on; the important flag is not.
        BetterTilesClientLight.onSectionDirty(x, y, z);
    }
}
