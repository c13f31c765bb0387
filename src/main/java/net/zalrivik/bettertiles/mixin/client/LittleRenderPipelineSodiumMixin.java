/*
 * During the LittleTiles Sodium-pipeline cache build, this mixin first passes a section-local
 * position to the wrapped beginBlock call. Then, for boxes with a colored state, it pushes one
 * zero-area quad into the cutout-mipped vertex buffer, with Iris vertex data holding that state's
 * block id and light emission. A per-build set, cleared at the head of buildCache, limits this to
 * once per distinct state. Emission stops quietly when shaders are off, the buffers or the id map
 * are missing, or the state has no Iris id. Any other failure is logged.
 */
package net.zalrivik.bettertiles.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.HashSet;
import java.util.Set;

import net.caffeinemc.mods.sodium.client.model.quad.properties.ModelQuadFacing;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.ChunkBuildBuffers;
import net.caffeinemc.mods.sodium.client.render.chunk.compile.buffers.ChunkModelBuilder;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.material.DefaultMaterials;
import net.caffeinemc.mods.sodium.client.render.chunk.vertex.builder.ChunkMeshBufferBuilder;
import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;
import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;
import net.irisshaders.iris.vertices.sodium.terrain.ChunkVertexExtension;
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
import team.creative.littletiles.client.mod.sodium.pipeline.LittleRenderPipelineSodium;
import team.creative.littletiles.client.render.cache.build.RenderingBlockContext;
import team.creative.littletiles.client.render.tile.LittleRenderBox;

/**
 * Pushes one synthetic voxel-light quad per colored state into the cutout-mipped
 * {@code ChunkMeshBufferBuilder}, tagged with the Iris block id of that state.
 */
@Mixin(value = LittleRenderPipelineSodium.class, remap = false)
public class LittleRenderPipelineSodiumMixin {

    /**
     * This is the source of the cutout-mipped model builder. It is checked for null before use.
     */
    @Shadow private ChunkBuildBuffers buildBuffers;
    /**
     * This supplies both the quad's position and the location passed to iris$setData.
     */
    @Shadow private BlockPos.MutableBlockPos modelOffset;

    /**
     * This holds the colored states already pushed in the current build, compared by BlockState
     * equality.
     */
    @Unique private final Set<BlockState> bettertiles$emittedStates = new HashSet<>();

    @Inject(method = "buildCache", at = @At("HEAD"))
    private void bettertiles$onBuildCacheHead(
            CallbackInfo ci,
            @Local(argsOnly = true) RenderingBlockContext context) {
        // Clearing here scopes deduplication to one buildCache run, so every build can emit each
        // colored state again.
        bettertiles$emittedStates.clear();
    }

    /**
     * Wraps {@link IrisManager#beginBlock} so the {@code BlockPos} is masked to a
     * section-local coordinate, and captures the {@link LittleRenderBox} being rendered.
     */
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

        // Masking with & 15 keeps the low four bits of each coordinate. For example, x = 37
        // becomes 5 and x = -3 becomes 13, so the original call always gets values from 0 to 15.
        BlockPos localPos = new BlockPos(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
        // Unlike the Forge path, the original call runs before the extra quad is pushed, and the
        // position check applies to every box.
        original.call(buffers, state, localPos);

        // Emit a voxel light only for boxes with a colored state, once per state per build.
        if (!(box instanceof IColoredLightRenderBox clb) || !clb.bettertiles$hasColoredState())
            return;
        BlockState coloredState = clb.bettertiles$getColoredState();
        // Set.add returns false for a repeat, so boxes sharing a colored state push one quad in
        // total. The state stays marked even if emission returns early.
        if (bettertiles$emittedStates.add(coloredState))
            bettertiles$emitSodiumVoxelLight(coloredState);
    }

    @Unique
    private void bettertiles$emitSodiumVoxelLight(BlockState coloredState) {
        if (!IrisManager.isShaders() || buildBuffers == null)
            return;

        try {
            Object2IntMap<BlockState> blockStateIds = WorldRenderingSettings.INSTANCE.getBlockStateIds();
            if (blockStateIds == null)
                return;

            // States missing from the Iris map fall back to -1, and such states get no quad.
            int id = blockStateIds.getOrDefault(coloredState, -1);
            if (id == -1)
                return;

            ChunkModelBuilder builder = buildBuffers.get(DefaultMaterials.CUTOUT_MIPPED);
            if (builder == null)
                return;

            ChunkMeshBufferBuilder vertexBuffer = builder.getVertexBuffer(ModelQuadFacing.UNASSIGNED);
            if (vertexBuffer == null)
                return;

            int locX = modelOffset.getX(), locY = modelOffset.getY(), locZ = modelOffset.getZ();

            // The emission is cast to byte, and zero is replaced by 15, so a colored state that
            // gives off no light still carries full light. A state emitting 12 keeps 12.
            byte le = (byte) coloredState.getLightEmission();
            if (le == 0)
                le = 15;

            // The loop fills all four vertices of the quad with the same data.
            ChunkVertexEncoder.Vertex[] vertices = ChunkVertexEncoder.Vertex.uninitializedQuad();
            for (int i = 0; i < 4; i++) {
                ((ChunkVertexExtension) vertices[i]).iris$ignoresMidBlock(true);
                ((ChunkVertexExtension) vertices[i]).iris$setData(le, (byte) 0, id, locX, locY, locZ);
                // Every vertex sits at the block centre, so the pushed quad has no area.
                vertices[i].x = locX + 0.5f;
                vertices[i].y = locY + 0.5f;
                vertices[i].z = locZ + 0.5f;
                vertices[i].u = 0;
                vertices[i].v = 0;
                vertices[i].color = 0;
                // This packs le into bits 4 to 7 and bits 20 to 23. For example, le = 15 gives
                // 0xF0 | 0xF00000, and le = 12 gives 0xC000C0.
                vertices[i].light = le << 4 | le << 20;
            }
            // The quad goes to the unassigned-facing buffer under the CUTOUT_MIPPED material,
            // matching the builder chosen above.
            vertexBuffer.push(vertices, DefaultMaterials.CUTOUT_MIPPED);
        } catch (Throwable t) {
            BetterTilesMod.LOGGER.error("Failed to emit colored voxel light", t);
        }
    }
}
