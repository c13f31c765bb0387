// Stand-in for LittleTiles' LittleBox: a box of tiles in grid units.
package team.creative.littletiles.common.math.box;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import team.creative.creativecore.common.util.math.box.ABB;
import team.creative.littletiles.common.grid.LittleGrid;

public class LittleBox {
    public int minX, minY, minZ, maxX, maxY, maxZ;

    public LittleBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public ABB getABB(LittleGrid grid) {
        return new ABB(grid.toVanillaGrid(minX), grid.toVanillaGrid(minY), grid.toVanillaGrid(minZ), grid.toVanillaGrid(maxX), grid.toVanillaGrid(maxY),
            grid.toVanillaGrid(maxZ));
    }

    /** The box in the world, its tiles counted from the block at pos. */
    public AABB getBB(LittleGrid grid, BlockPos pos) {
        return new AABB(pos.getX() + grid.toVanillaGrid(minX), pos.getY() + grid.toVanillaGrid(minY), pos.getZ() + grid.toVanillaGrid(minZ),
            pos.getX() + grid.toVanillaGrid(maxX), pos.getY() + grid.toVanillaGrid(maxY), pos.getZ() + grid.toVanillaGrid(maxZ));
    }
}
