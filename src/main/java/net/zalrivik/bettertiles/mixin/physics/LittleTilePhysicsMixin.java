/*
 * Replaces LittleTile.collectBoxes whenever both arguments are non-null. Each stored box is
 * converted using the parent collection's grid. Transformable boxes are handed to
 * TransformableBoxVoxelizer, which adds axis-aligned pieces to the same list, and other boxes add
 * their single ABB.
 */
package net.zalrivik.bettertiles.mixin.physics;

import java.util.List;

import net.zalrivik.bettertiles.physics.TransformableBoxVoxelizer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import team.creative.creativecore.common.util.math.box.ABB;
import team.creative.creativecore.common.util.type.list.CopyArrayCollection;
import team.creative.littletiles.common.block.little.tile.LittleTile;
import team.creative.littletiles.common.block.little.tile.parent.IParentCollection;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.math.box.LittleBox;
import team.creative.littletiles.common.math.box.LittleTransformableBox;

@Mixin(value = LittleTile.class, remap = false)
public abstract class LittleTilePhysicsMixin {

    @Shadow
    private CopyArrayCollection<LittleBox> boxes;
    @Unique
    private static long bettertiles$lastSlopeLog = 0;

    @Inject(method = "collectBoxes", at = @At("HEAD"), cancellable = true)
    private void bettertiles$collectBoxesVoxelized(IParentCollection keys, List<ABB> abbs, CallbackInfo ci) {
        // With a null argument the original method runs unchanged.
        if (keys == null || abbs == null) return;
        // Cancelling at the head stops the original from also adding boxes, which would duplicate
        // them in abbs.
        ci.cancel();

        LittleGrid grid = keys.getGrid();
        for (LittleBox box : boxes) {
            if (box instanceof LittleTransformableBox transformable) {
                // Transformable boxes are split into axis-aligned pieces
                TransformableBoxVoxelizer.voxelize(transformable, grid, abbs);
            } else {
                abbs.add(box.getABB(grid));
            }
        }
    }
}
