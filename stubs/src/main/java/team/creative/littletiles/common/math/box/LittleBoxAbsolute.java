// Stand-in for LittleTiles' LittleBoxAbsolute: a box of tiles at a block position.
package team.creative.littletiles.common.math.box;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import team.creative.littletiles.common.grid.LittleGrid;

public class LittleBoxAbsolute {
    public final BlockPos pos;
    public final LittleGrid grid;
    public final LittleBox box;

    public LittleBoxAbsolute(BlockPos pos, LittleBox box, LittleGrid grid) {
        this.pos = pos;
        this.box = box;
        this.grid = grid;
    }

    public AABB toAABB() {
        return box.getBB(grid, pos);
    }
}
