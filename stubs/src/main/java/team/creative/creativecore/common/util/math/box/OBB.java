// Stand-in for CreativeCore's OBB: a box in the local space of a moving origin.
package team.creative.creativecore.common.util.math.box;

import team.creative.creativecore.common.util.math.origin.IVecOrigin;

public class OBB extends ABB {
    public IVecOrigin origin;

    public OBB(IVecOrigin origin, double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        super(minX, minY, minZ, maxX, maxY, maxZ);
        this.origin = origin;
    }
}
