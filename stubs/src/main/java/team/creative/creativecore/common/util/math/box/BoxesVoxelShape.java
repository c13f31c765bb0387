// Stand-in for CreativeCore's BoxesVoxelShape: a block shape made of boxes.
package team.creative.creativecore.common.util.math.box;

import java.util.List;

import net.minecraft.world.phys.shapes.VoxelShape;

public class BoxesVoxelShape extends VoxelShape {
    private BoxesVoxelShape(List<ABB> boxes) {}

    public static VoxelShape create(List<ABB> boxes) {
        return new BoxesVoxelShape(boxes);
    }
}
