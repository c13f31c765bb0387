// Stand-in for LittleTiles' LittleTransformableBox: a box of tiles whose eight corners may be moved, in grid units.
// Corner i lies on the max X side for i < 4, on top for i % 4 < 2 and on the max Z side for odd i. Its face cache
// holds the top and the bottom face, each as two triangles.
package team.creative.littletiles.common.math.box;

import java.util.EnumMap;
import java.util.Map;

import team.creative.creativecore.common.util.math.base.Facing;
import team.creative.creativecore.common.util.math.geo.VectorFan;
import team.creative.creativecore.common.util.math.vec.Vec3f;

public class LittleTransformableBox extends LittleBox {
    private final Vec3f[] corners;

    public LittleTransformableBox(LittleBox box, Vec3f[] corners) {
        super(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
        this.corners = corners;
    }

    public Vec3f[] getTiltedCorners() {
        return corners;
    }

    public VectorFanCache requestCache() {
        VectorFanCache cache = new VectorFanCache();
        Vec3f[] c = corners;
        cache.faces.put(Facing.UP, new VectorFanFaceCache(new VectorFan(c[4], c[5], c[1]), new VectorFan(c[4], c[1], c[0])));
        cache.faces.put(Facing.DOWN, new VectorFanFaceCache(new VectorFan(c[6], c[2], c[3]), new VectorFan(c[6], c[3], c[7])));
        return cache;
    }

    public static class VectorFanCache {
        final Map<Facing, VectorFanFaceCache> faces = new EnumMap<>(Facing.class);

        public VectorFanFaceCache get(Facing facing) {
            return faces.get(facing);
        }
    }

    public static class VectorFanFaceCache {
        public final VectorFan tiltedStrip1;
        public final VectorFan tiltedStrip2;

        VectorFanFaceCache(VectorFan tiltedStrip1, VectorFan tiltedStrip2) {
            this.tiltedStrip1 = tiltedStrip1;
            this.tiltedStrip2 = tiltedStrip2;
        }
    }
}
