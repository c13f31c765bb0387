// Stand-in for LittleTiles' LittleGroupAbsolute: a group placed at a block position.
package team.creative.littletiles.common.block.little.tile.group;

import net.minecraft.core.BlockPos;

public class LittleGroupAbsolute {
    public final BlockPos pos;
    public final LittleGroup group;

    public LittleGroupAbsolute(BlockPos pos, LittleGroup group) {
        this.pos = pos;
        this.group = group;
    }
}
