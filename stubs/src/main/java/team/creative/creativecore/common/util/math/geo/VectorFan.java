// Stand-in for CreativeCore's VectorFan: a flat polygon of points, turning counter-clockwise seen from its front.
package team.creative.creativecore.common.util.math.geo;

import team.creative.creativecore.common.util.math.vec.Vec3f;

public class VectorFan {
    private final Vec3f[] coords;

    public VectorFan(Vec3f... coords) {
        this.coords = coords;
    }

    /** The plane of its first three points, the normal of unit length toward its front. */
    public NormalPlaneF createPlane() {
        Vec3f a = coords[0], b = coords[1], c = coords[2];
        float ux = b.x - a.x, uy = b.y - a.y, uz = b.z - a.z, vx = c.x - a.x, vy = c.y - a.y, vz = c.z - a.z;
        float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        return new NormalPlaneF(a, new Vec3f(nx / length, ny / length, nz / length));
    }
}
