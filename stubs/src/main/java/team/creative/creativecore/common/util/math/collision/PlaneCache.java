// Stand-in for CreativeCore's PlaneCache: the planes of a box, with the box.
package team.creative.creativecore.common.util.math.collision;

import team.creative.creativecore.common.util.math.box.ABB;

public class PlaneCache {
    public ABB bb;
}
