/*
 * Stops BlockSnapshot from restoring a block entity when the target position currently holds a
 * BETiles. In that case the restore reports false and the original method does not run.
 */
package net.zalrivik.bettertiles.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.util.BlockSnapshot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import team.creative.littletiles.common.block.entity.BETiles;

/**
 * Prevent BlockSnapshot from restoring BETiles block entities.
 */
@Mixin(value = BlockSnapshot.class, remap = false)
public class BlockSnapshotMixin {

    @Inject(method = "restoreBlockEntity", at = @At("HEAD"), cancellable = true)
    private void bettertiles$preventBETilesSnapshotRestore(LevelAccessor level, BlockPos pos,
            CallbackInfoReturnable<Boolean> cir) {
        // With a null level or position, the original restore logic runs unchanged.
        if (level == null || pos == null) return;

        BlockEntity be = level.getBlockEntity(pos);
        // The check looks at the block entity now in the level, not at anything stored in the
        // snapshot.
        if (be instanceof BETiles) {
            cir.setReturnValue(false);
        }
    }
}
