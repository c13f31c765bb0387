// Stand-in for LittleTiles' IStructureParentCollection: the tiles of a structure in one block.
package team.creative.littletiles.common.block.little.tile.parent;

public interface IStructureParentCollection extends IParentCollection {
    int getIndex();
}
