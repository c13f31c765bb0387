// Stand-in for CreativeCore's CollisionCoordinator: the move of a structure in one tick (nothing moves here).
package team.creative.creativecore.common.util.math.collision;

import team.creative.creativecore.common.util.math.box.ABB;
import team.creative.creativecore.common.util.math.vec.Vec3d;

public class CollisionCoordinator {
    /** The box that holds the given box along the whole move. */
    public ABB computeSurroundingBox(ABB box) {
        return box;
    }

    /** Moves the point as the move does over the given part of it. */
    public void transform(Vec3d vec, double progress) {}
}
