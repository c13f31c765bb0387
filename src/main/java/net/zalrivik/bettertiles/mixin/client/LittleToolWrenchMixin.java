/*
 * This mixin takes over the LittleTiles wrench's right-click in second mode when the focused tile
 * belongs to a structure. A BetterTilesScreen opens GuiScreenChannel for the face that was hit. An
 * unbreakable structure swallows the click for players not in creative. Setting the return value
 * to true cancels the original method; every other case falls through to it unchanged.
 */
package net.zalrivik.bettertiles.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.zalrivik.bettertiles.api.IUnbreakableStructure;
import net.zalrivik.bettertiles.client.gui.GuiScreenChannel;
import net.zalrivik.bettertiles.structure.screen.BetterTilesScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import team.creative.creativecore.common.util.math.base.Facing;
import team.creative.littletiles.client.render.overlay.PreviewRenderer;
import team.creative.littletiles.client.tool.LittleToolWrench;
import team.creative.littletiles.common.block.little.tile.LittleTileContext;
import team.creative.littletiles.common.structure.LittleStructure;

/**
 * Intercepts the wrench's second-mode right-click to open the configuration GUI or block it.
 * Non-screen structure types use {@link IUnbreakableStructure#bettertiles$isUnbreakable()} to block the right-click for non-creative players.
 */
@Mixin(value = LittleToolWrench.class, remap = false)
public class LittleToolWrenchMixin {

    /**
     * Because this runs at HEAD and is cancellable, calling cir.setReturnValue here skips the
     * original onRightClick completely.
     */
    @Inject(method = "onRightClick", at = @At("HEAD"), cancellable = true)
    private void bettertiles$onRightClick(PreviewRenderer renderer, Level level, BlockHitResult result, CallbackInfoReturnable<Boolean> cir) {
        // Only handle the second mode.
        if (!renderer.isUsingSecondMode())
            return;

        // Only a complete context whose parent is a structure continues; in any other case, the
        // original handling runs untouched.
        LittleTileContext context = renderer.selectFocused(result);
        if (context == null || !context.isComplete() || context.parent == null || !context.parent.isStructure())
            return;

        // Any Throwable below is swallowed, and the original method then runs as if this hook had
        // not matched.
        try {
            LittleStructure structure = context.parent.getStructure();

            // BetterTilesScreen instances open the configuration GUI.
            if (structure instanceof BetterTilesScreen screen) {
                Direction hitDir = result.getDirection();
                // When the hit has no direction, the GUI receives a null facing.
                Facing f = hitDir != null ? Facing.get(hitDir) : null;
                Minecraft.getInstance().setScreen(new GuiScreenChannel(screen, f));
                cir.setReturnValue(true);
                return;
            }

            // Block the right-click on unbreakable structures for non-creative players.
            var player = renderer.player();
            // A missing player counts as non-creative, so unbreakable structures still block the
            // click.
            boolean isCreative = player != null && player.isCreative();
            if (!isCreative && structure instanceof IUnbreakableStructure usb && usb.bettertiles$isUnbreakable()) {
                cir.setReturnValue(true);
            }
        } catch (Throwable ignored) {
        }
    }
}
