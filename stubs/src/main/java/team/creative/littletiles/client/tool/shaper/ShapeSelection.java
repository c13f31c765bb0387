// Stand-in for LittleTiles' ShapeSelection: the clicked positions of a shape, at an origin block and grid.
package team.creative.littletiles.client.tool.shaper;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import team.creative.littletiles.common.grid.LittleGrid;

public class ShapeSelection extends ArrayList<ShapePosition> {
    public final BlockPos pos;
    public final LittleGrid grid;

    public ShapeSelection(BlockPos pos, LittleGrid grid) {
        this.pos = pos;
        this.grid = grid;
    }

    public ShapePosition getFirst() {
        return get(0);
    }

    public ShapePosition getLast() {
        return get(size() - 1);
    }
}
