// Stand-in for LittleTiles' IParentCollection: tiles in one block, loose or belonging to a structure.
package team.creative.littletiles.common.block.little.tile.parent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.block.little.tile.LittleTile;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.structure.LittleStructure;

public interface IParentCollection extends Iterable<LittleTile> {
    boolean isStructure();

    LittleStructure getStructure();

    BETiles getBE();

    LittleGrid getGrid();

    /** Whether its block entity has left the level. */
    default boolean isRemoved() {
        return getLevel() == null || getLevel().getBlockEntity(getPos()) != getBE();
    }

    default BlockPos getPos() {
        return getBE().getBlockPos();
    }

    default Level getLevel() {
        return getBE().getLevel();
    }
}
