// Stand-in for LittleTiles' LittleTile: an element filling a box of tiles.
package team.creative.littletiles.common.block.little.tile;

import java.util.Iterator;
import java.util.List;

import team.creative.creativecore.common.util.math.box.ABB;
import team.creative.littletiles.common.block.little.element.LittleElement;
import team.creative.littletiles.common.block.little.tile.parent.IParentCollection;
import team.creative.littletiles.common.math.box.LittleBox;

public class LittleTile extends LittleElement implements Iterable<LittleBox> {
    private final LittleBox box;

    public LittleTile(LittleElement element, LittleBox box) {
        super(element.state, element.color);
        this.box = box;
    }

    public LittleBox getBox() {
        return box;
    }

    @Override
    public Iterator<LittleBox> iterator() {
        return List.of(box).iterator();
    }

    /** Adds its boxes in blocks, in the grid of its parent. */
    public void collectBoxes(IParentCollection parent, List<ABB> boxes) {
        boxes.add(box.getABB(parent.getGrid()));
    }
}
