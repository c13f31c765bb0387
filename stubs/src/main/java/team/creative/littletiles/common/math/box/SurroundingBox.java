// Stand-in for LittleTiles' SurroundingBox: the world box around a structure's tiles.
package team.creative.littletiles.common.math.box;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import team.creative.littletiles.common.block.little.tile.LittleTile;
import team.creative.littletiles.common.grid.LittleGrid;

public class SurroundingBox {
    private LittleGrid grid;
    private double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
    private double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
    private int count;

    public SurroundingBox(boolean mapScannedLists, Level level) {
    }

    public SurroundingBox add(LittleGrid grid, BlockPos pos, List<LittleTile> tiles) {
        this.grid = grid;
        for (LittleTile tile : tiles) {
            LittleBox box = tile.getBox();
            minX = Math.min(minX, pos.getX() + (double) box.minX / grid.count);
            minY = Math.min(minY, pos.getY() + (double) box.minY / grid.count);
            minZ = Math.min(minZ, pos.getZ() + (double) box.minZ / grid.count);
            maxX = Math.max(maxX, pos.getX() + (double) box.maxX / grid.count);
            maxY = Math.max(maxY, pos.getY() + (double) box.maxY / grid.count);
            maxZ = Math.max(maxZ, pos.getZ() + (double) box.maxZ / grid.count);
            count++;
        }
        return this;
    }

    public int count() {
        return count;
    }

    public LittleGrid getGrid() {
        return grid;
    }

    public AABB getAABB() {
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public BlockPos getMinPos() {
        return new BlockPos((int) Math.floor(minX), (int) Math.floor(minY), (int) Math.floor(minZ));
    }

    public BlockPos getMaxPos() {
        return new BlockPos((int) Math.ceil(maxX) - 1, (int) Math.ceil(maxY) - 1, (int) Math.ceil(maxZ) - 1);
    }
}
