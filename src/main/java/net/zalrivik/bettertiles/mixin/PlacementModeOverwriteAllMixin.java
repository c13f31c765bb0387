/*
 * Stops the overwrite-all placement mode from preparing blocks that belong to a BetterTilesScreen
 * by cancelling prepareBlock at its head. A block is protected when either the context's parent is
 * a screen parent or its block entity is a screen block, so both ways of identifying a screen are
 * checked.
 */
package net.zalrivik.bettertiles.mixin;

import net.zalrivik.bettertiles.structure.screen.BetterTilesScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import team.creative.littletiles.common.placement.PlacementContext;
import team.creative.littletiles.common.placement.mode.PlacementModeOverwriteAll;

@Mixin(value = PlacementModeOverwriteAll.class, remap = false)
public class PlacementModeOverwriteAllMixin {

    /**
     * Keeps PlacementModeOverwriteAll from preparing (and thereby overwriting) blocks that belong to a
     * BetterTilesScreen.
     */
    @Inject(method = "prepareBlock", at = @At("HEAD"), cancellable = true)
    private void bettertiles$protectScreen(PlacementContext context, CallbackInfo ci) {
        // A null context is not inspected; the original method runs unchanged.
        if (context == null) return;
        boolean isScreen = BetterTilesScreen.isScreenParent(context.getParent());
        // The null check keeps isScreenBlock from receiving a null block entity; without a block
        // entity only the parent test can protect the block.
        boolean isScreenBE = context.getBE() != null
            && BetterTilesScreen.isScreenBlock(context.getBE());
        if (isScreen || isScreenBE) {
            ci.cancel(); // Skip overwrite — leave the screen block untouched
        }
    }
}
