// Stand-in for LittleTiles' LittleBoxes: boxes of tiles at a block position.
package team.creative.littletiles.common.math.box.collection;

import java.util.ArrayList;

import team.creative.littletiles.common.math.box.LittleBox;

public class LittleBoxes extends ArrayList<LittleBox> {
}
