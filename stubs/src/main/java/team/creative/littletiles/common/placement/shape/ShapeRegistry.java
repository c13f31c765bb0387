// Stand-in for LittleTiles' ShapeRegistry: the shapes.
package team.creative.littletiles.common.placement.shape;

public class ShapeRegistry {
    public static final LittleShape DRAG_BOX = new LittleShape();
}
