// Stand-in for LittleTiles' LittleBox: a box of tiles in grid units.
package team.creative.littletiles.common.math.box;

public class LittleBox {
    public int minX, minY, minZ, maxX, maxY, maxZ;

    public LittleBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }
}
