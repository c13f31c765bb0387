// Stand-in for Minecraft's LevelChunk: a 16x16 column of a level (the stand-in level keeps no chunks, so this is
// a view of it).
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> map = new LinkedHashMap<>();
        for (BlockEntity be : level.getBlockEntities()) {
            BlockPos p = be.getBlockPos();
            if (p.getX() >> 4 == pos.x() && p.getZ() >> 4 == pos.z()) map.put(p, be);
        }
        return map;
    }
}
