// Stand-in for Minecraft's LevelRenderer: draws the level (nothing, here) but for its block entities' renderers
// (LittleTiles' tiles blocks), into buffers that draw nothing; blocks marked dirty are not rebuilt.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import team.creative.littletiles.common.block.entity.BETiles;

public class LevelRenderer {
    public void setBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {}

    public void renderBlockEntities(Level level, float partialTick) {
        for (BlockEntity blockEntity : level.getBlockEntities()) {
            if (blockEntity instanceof BETiles tiles) tiles.render(new PoseStack(), type -> new VertexConsumer() {}, partialTick);
        }
    }
}
