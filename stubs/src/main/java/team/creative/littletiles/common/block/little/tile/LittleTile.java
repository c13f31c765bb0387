// Stand-in for LittleTiles' LittleTile: an element filling a box of tiles.
package team.creative.littletiles.common.block.little.tile;

import team.creative.littletiles.common.block.little.element.LittleElement;
import team.creative.littletiles.common.math.box.LittleBox;

public class LittleTile extends LittleElement {
    private final LittleBox box;

    public LittleTile(LittleElement element, LittleBox box) {
        super(element.state, element.color);
        this.box = box;
    }

    public LittleBox getBox() {
        return box;
    }
}
