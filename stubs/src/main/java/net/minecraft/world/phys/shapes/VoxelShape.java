// Stand-in for Minecraft's VoxelShape: the shape of a block (blocks have no shapes in the stand-in).
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
