// Stand-in for LittleTiles' LittleGroupAbsolute: a group placed at a block position (sharing its structure tag and
// children).
package team.creative.littletiles.common.block.little.tile.group;

import net.minecraft.core.BlockPos;

public class LittleGroupAbsolute extends LittleGroup {
    public final BlockPos pos;
    public final LittleGroup group;

    public LittleGroupAbsolute(BlockPos pos, LittleGroup group) {
        super(group.getStructureTag(), group.children.all());
        this.pos = pos;
        this.group = group;
    }
}
