/*
 * During the LittleTiles Forge-pipeline cache build, this mixin adds an extra zero-area quad that
 * carries a colored block state's Iris block context. At the head of buildCache, the per-build set
 * of already-handled states is cleared. Each wrapped beginBlock call then checks its box for a
 * colored state and emits at most one quad per distinct state before the original call runs. Quads
 * are written only when Iris shaders are on and the buffers object is a BufferBuilder. Failures
 * are logged and swallowed, so the original beginBlock still runs.
 */
package net.zalrivik.bettertiles.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.zalrivik.bettertiles.BetterTilesMod;
import net.zalrivik.bettertiles.api.IColoredLightRenderBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import team.creative.littletiles.client.mod.iris.IrisManager;
import team.creative.littletiles.client.render.cache.pipeline.LittleRenderPipelineForge;
import team.creative.littletiles.client.render.tile.LittleRenderBox;

/**
 * Forge pipeline counterpart to LittleRenderPipelineSodiumMixin.
 *
 * Wraps the {@code IrisManager.beginBlock} call and, for boxes with a colored state, emits a
 * degenerate colored-light quad into the same {@link BufferBuilder}, once per colored state per build.
 */
@Mixin(value = LittleRenderPipelineForge.class, remap = false)
public class LittleRenderPipelineForgeMixin {

    /**
     * This is read when the quad is emitted, so the quad sits at whatever offset buildCache has
     * set at the wrapped call.
     */
    @Shadow private BlockPos.MutableBlockPos modelOffset;

    /**
     * This holds the colored states already handled in the current build, compared by BlockState
     * equality. It is cleared only at the head of buildCache.
     */
    @Unique private final Set<BlockState> bettertiles$emittedStates = new HashSet<>();

    @Inject(method = "buildCache", at = @At("HEAD"))
    private void bettertiles$onBuildCacheHead(CallbackInfo ci) {
        // Clearing here limits deduplication to one build. Without it, a state handled in an
        // earlier build would never get a quad again from this pipeline instance.
        bettertiles$emittedStates.clear();
    }

    @WrapOperation(
        method = "buildCache",
        at = @At(
            value = "INVOKE",
            target = "Lteam/creative/littletiles/client/mod/iris/IrisManager;"
                   + "beginBlock(Ljava/lang/Object;Lnet/minecraft/world/level/block/state/BlockState;"
                   + "Lnet/minecraft/core/BlockPos;)V"
        )
    )
    private void bettertiles$wrapBeginBlock(
            Object buffers,
            BlockState state,
            BlockPos pos,
            Operation<Void> original,
            @Local LittleRenderBox box) {

        // Boxes that do not implement IColoredLightRenderBox, or that have no colored state, pass
        // straight through to the original call.
        if (!(box instanceof IColoredLightRenderBox clb) || !clb.bettertiles$hasColoredState()) {
            original.call(buffers, state, pos);
            return;
        }

        BlockState coloredState = clb.bettertiles$getColoredState();
        // Set.add returns false for a duplicate, so three boxes sharing one colored state produce
        // a single quad. The state is recorded even if emission later bails out.
        if (bettertiles$emittedStates.add(coloredState))
            bettertiles$emitForgeVoxelLight(buffers, coloredState);

        // The original beginBlock runs after any extra quad is appended, so the real box's block
        // context is the one left in place for its vertices.
        original.call(buffers, state, pos);
    }

    @Unique
    private void bettertiles$emitForgeVoxelLight(Object buffers, BlockState coloredState) {
        // When shaders are off or the buffers are not a BufferBuilder, nothing is written, but the
        // state stays marked for this build.
        if (!IrisManager.isShaders() || !(buffers instanceof BufferBuilder builder))
            return;

        try {
            // The colored state is set as the block context so the four vertices below are tagged
            // with it. resetBlockContext afterwards stops later vertices from inheriting that tag.
            IrisManager.beginBlock(builder, coloredState, modelOffset);

            // This is the centre of the block at modelOffset; for example, an offset of (3, 64, 7)
            // gives (3.5, 64.5, 7.5).
            float cx = modelOffset.getX() + 0.5F;
            float cy = modelOffset.getY() + 0.5F;
            float cz = modelOffset.getZ() + 0.5F;

            // All four vertices are identical and transparent, so the quad has no area and draws
            // nothing visible; it exists only to carry the block context.
            builder.addVertex(cx, cy, cz).setColor(0, 0, 0, 0).setUv(0, 0).setLight(0xF000F0).setNormal(0F, 1F, 0F);
            builder.addVertex(cx, cy, cz).setColor(0, 0, 0, 0).setUv(0, 0).setLight(0xF000F0).setNormal(0F, 1F, 0F);
            builder.addVertex(cx, cy, cz).setColor(0, 0, 0, 0).setUv(0, 0).setLight(0xF000F0).setNormal(0F, 1F, 0F);
            builder.addVertex(cx, cy, cz).setColor(0, 0, 0, 0).setUv(0, 0).setLight(0xF000F0).setNormal(0F, 1F, 0F);

            IrisManager.resetBlockContext(builder);
        } catch (Throwable t) {
            BetterTilesMod.LOGGER.error("Failed to emit Forge colored voxel light", t);
        }
    }
}
