// Stand-in for CreativeCore's Vec3d: a vector of doubles that can be changed.
package team.creative.creativecore.common.util.math.vec;

public class Vec3d {
    public double x, y, z;

    public Vec3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3d(Vec3d vec) {
        this(vec.x, vec.y, vec.z);
    }
}
