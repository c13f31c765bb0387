// Stand-in for CreativeCore's NormalPlaneF: a plane through a point with a normal, solved for one coordinate.
package team.creative.creativecore.common.util.math.geo;

import team.creative.creativecore.common.util.math.base.Axis;
import team.creative.creativecore.common.util.math.vec.Vec3f;

public class NormalPlaneF {
    public final Vec3f origin;
    public final Vec3f normal;

    public NormalPlaneF(Vec3f origin, Vec3f normal) {
        this.origin = origin;
        this.normal = normal;
    }

    /** The value along axis of the plane's point whose one and two coordinates are given; null if the plane is parallel to axis. */
    public Float project(Axis one, Axis two, Axis axis, float valueOne, float valueTwo) {
        float n = normal.get(axis);
        if (n == 0) return null;
        return origin.get(axis) - (normal.get(one) * (valueOne - origin.get(one)) + normal.get(two) * (valueTwo - origin.get(two))) / n;
    }
}
