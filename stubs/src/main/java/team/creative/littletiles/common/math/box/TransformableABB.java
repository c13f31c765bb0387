// Stand-in for LittleTiles' TransformableABB: the collision box of a transformable tile box.
package team.creative.littletiles.common.math.box;

public class TransformableABB {
}
