/*
 * Changes what LittleActionDestroyBoxes destroys. Tiles whose parent is a BetterTilesScreen are
 * skipped during box destruction. When actionDone starts, the destroyedStructures list is filtered
 * in place: screen previews are always removed. Unbreakable structures are also removed unless a
 * creative player performed the action.
 */
package net.zalrivik.bettertiles.mixin;

import java.util.List;

import net.minecraft.world.level.Level;
import net.zalrivik.bettertiles.api.IUnbreakableStructure;
import net.zalrivik.bettertiles.structure.screen.BetterTilesScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import team.creative.littletiles.common.action.LittleActionDestroy;
import team.creative.littletiles.common.action.LittleActionDestroyBoxes;
import team.creative.littletiles.common.action.source.LittleActionSource;
import team.creative.littletiles.common.block.little.tile.LittleTile;
import team.creative.littletiles.common.block.little.tile.parent.IParentCollection;
import team.creative.littletiles.common.structure.LittleStructure;

@Mixin(value = LittleActionDestroyBoxes.class, remap = false)
public class LittleActionDestroyBoxesMixin {

    /**
     * This is the action's own list. The removeIf calls below change it in place before the
     * original actionDone reads it.
     */
    @Shadow
    public List<LittleActionDestroy.StructurePreview> destroyedStructures;

    @Inject(method = "shouldSkipTile", at = @At("HEAD"), cancellable = true)
    private void bettertiles$shouldSkipTile(IParentCollection parent, LittleTile tile,
            CallbackInfoReturnable<Boolean> cir) {
        // Returning true skips the tile. Otherwise the original method decides.
        if (parent != null && parent.isStructure()) {
            boolean isScreen = BetterTilesScreen.isScreenParent(parent);
            if (isScreen) {
                cir.setReturnValue(true);
                return;
            }
        }
    }

    @Inject(method = "actionDone", at = @At("HEAD"))
    private void bettertiles$onActionDone(Level level, LittleActionSource source, CallbackInfo ci) {
        // Screens are removed for every source, creative players included.
        if (destroyedStructures != null) {
            destroyedStructures.removeIf(preview ->
                preview != null && preview.structure instanceof BetterTilesScreen);
        }

        // Only a player source with a non-null creative player counts as creative. A null source
        // or a non-player source counts as non-creative, so unbreakable structures are kept out of
        // the list for them.
        boolean isCreative = source != null && source.isPlayer() && source.asPlayer() != null && source.asPlayer().isCreative();

        if (!isCreative && destroyedStructures != null) {
            destroyedStructures.removeIf(preview -> {
                // Null previews are kept, and only an unbreakable structure triggers removal.
                if (preview != null) {
                    LittleStructure structure = preview.structure;
                    if (structure instanceof IUnbreakableStructure usb && usb.bettertiles$isUnbreakable()) {
                        return true;
                    }
                }
                return false;
            });
        }
    }
}
