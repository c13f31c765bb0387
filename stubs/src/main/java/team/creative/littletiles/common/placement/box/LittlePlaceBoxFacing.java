// Stand-in for LittleTiles' LittlePlaceBoxFacing: a coloured marker of the facing while placing.
package team.creative.littletiles.common.placement.box;

import team.creative.creativecore.common.util.math.base.Facing;
import team.creative.littletiles.common.math.box.LittleBox;

public class LittlePlaceBoxFacing extends LittlePlaceBox {
    public LittlePlaceBoxFacing(LittleBox box, Facing facing, int color) {
        super(box);
    }
}
