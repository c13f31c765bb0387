// Stand-in for LittleTiles' IStructureParentCollection: the tiles of a structure in one block.
package team.creative.littletiles.common.block.little.tile.parent;

import team.creative.littletiles.common.grid.LittleGrid;

public interface IStructureParentCollection extends IParentCollection {
    int getIndex();

    LittleGrid getGrid();
}
