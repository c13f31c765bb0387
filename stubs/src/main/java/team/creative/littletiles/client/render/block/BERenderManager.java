// Stand-in for LittleTiles' BERenderManager: the render cache of a tiles block (nothing is drawn).
package team.creative.littletiles.client.render.block;

public class BERenderManager {
    public void onNeighbourChanged() {}
}
