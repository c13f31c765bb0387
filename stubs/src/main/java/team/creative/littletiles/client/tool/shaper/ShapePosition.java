// Stand-in for LittleTiles' ShapePosition: one clicked corner of a shape, in absolute grid units.
package team.creative.littletiles.client.tool.shaper;

import net.minecraft.core.BlockPos;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.math.box.LittleBox;

public class ShapePosition {
    public final BlockPos pos;
    public final int x, y, z;

    public ShapePosition(BlockPos pos, int x, int y, int z) {
        this.pos = pos;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The one-tile box at this position, relative to origin. */
    public LittleBox getRelative(BlockPos origin, LittleGrid grid) {
        int rx = (pos.getX() - origin.getX()) * grid.count + x;
        int ry = (pos.getY() - origin.getY()) * grid.count + y;
        int rz = (pos.getZ() - origin.getZ()) * grid.count + z;
        return new LittleBox(rx, ry, rz, rx + 1, ry + 1, rz + 1);
    }
}
