// Stand-in for LittleTiles' LittleEntityRenderManager: the render cache of a tile entity (nothing is drawn).
package team.creative.littletiles.client.render.entity;

public class LittleEntityRenderManager {
    public void setBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {}
}
