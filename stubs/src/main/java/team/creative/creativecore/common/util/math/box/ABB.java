// Stand-in for CreativeCore's ABB: an axis-aligned box of doubles that can be changed.
package team.creative.creativecore.common.util.math.box;

import net.minecraft.world.phys.AABB;

public class ABB {
    public double minX, minY, minZ, maxX, maxY, maxZ;

    public ABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }
}
