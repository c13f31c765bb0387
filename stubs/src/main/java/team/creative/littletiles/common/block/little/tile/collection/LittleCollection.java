// Stand-in for LittleTiles' LittleCollection: the tiles of a group.
package team.creative.littletiles.common.block.little.tile.collection;

import java.util.ArrayList;

import team.creative.littletiles.common.block.little.tile.LittleTile;

public class LittleCollection extends ArrayList<LittleTile> {
}
