// Stand-in for LittleTiles' ParentCollection: the base of the tile collections of a block.
package team.creative.littletiles.common.block.little.tile.parent;

public abstract class ParentCollection {
}
