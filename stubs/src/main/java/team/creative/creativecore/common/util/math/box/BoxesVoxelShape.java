// Stand-in for CreativeCore's BoxesVoxelShape: a block shape made of boxes.
package team.creative.creativecore.common.util.math.box;

import java.util.List;

import net.minecraft.world.phys.shapes.VoxelShape;

public class BoxesVoxelShape extends VoxelShape {
    public final List<ABB> boxes;

    private BoxesVoxelShape(List<ABB> boxes) {
        this.boxes = boxes;
    }

    public static VoxelShape create(List<ABB> boxes) {
        return new BoxesVoxelShape(boxes);
    }
}
