// Stand-in for CreativeCore's Vec3f: a vector of floats.
package team.creative.creativecore.common.util.math.vec;

import team.creative.creativecore.common.util.math.base.Axis;

public class Vec3f {
    public float x, y, z;

    public Vec3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float get(Axis axis) {
        return axis == Axis.X ? x : axis == Axis.Y ? y : z;
    }
}
