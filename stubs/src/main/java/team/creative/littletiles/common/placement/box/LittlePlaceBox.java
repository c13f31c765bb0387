// Stand-in for LittleTiles' LittlePlaceBox: an extra box shown while placing.
package team.creative.littletiles.common.placement.box;

import team.creative.littletiles.common.math.box.LittleBox;

public class LittlePlaceBox {
    public LittlePlaceBox(LittleBox box) {}
}
