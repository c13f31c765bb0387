// Stand-in for LittleTiles' LittleRenderBox: a box of tiles to render (drawn by nothing here).
package team.creative.littletiles.client.render.tile;

import net.minecraft.world.level.block.state.BlockState;
import team.creative.creativecore.client.render.box.RenderBox;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.math.box.LittleBox;

public class LittleRenderBox extends RenderBox {
    public boolean allowOverlap;
    public boolean emissive;

    public LittleRenderBox(LittleGrid grid, LittleBox box, BlockState state) {
        super((float) box.minX / grid.count, (float) box.minY / grid.count, (float) box.minZ / grid.count,
            (float) box.maxX / grid.count, (float) box.maxY / grid.count, (float) box.maxZ / grid.count, state.getBlock());
    }
}
