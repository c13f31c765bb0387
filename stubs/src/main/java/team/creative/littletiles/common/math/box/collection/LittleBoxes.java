// Stand-in for LittleTiles' LittleBoxes: boxes of tiles at a block position.
package team.creative.littletiles.common.math.box.collection;

import java.util.ArrayList;

import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.math.box.LittleBox;

public class LittleBoxes extends ArrayList<LittleBox> {
    private final LittleGrid grid;

    public LittleBoxes(LittleGrid grid) {
        this.grid = grid;
    }

    public LittleGrid getGrid() {
        return grid;
    }

    /** The smallest box holding all its boxes. */
    public LittleBox getSurroundingBox() {
        LittleBox box = new LittleBox(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        for (LittleBox b : this) {
            box = new LittleBox(Math.min(box.minX, b.minX), Math.min(box.minY, b.minY), Math.min(box.minZ, b.minZ), Math.max(box.maxX, b.maxX),
                Math.max(box.maxY, b.maxY), Math.max(box.maxZ, b.maxZ));
        }
        return box;
    }
}
