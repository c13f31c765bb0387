// Stand-in for Minecraft's Shapes: the shapes every block may use.
package net.minecraft.world.phys.shapes;

public class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape();

    public static VoxelShape empty() { return EMPTY; }
}
