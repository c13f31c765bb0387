// Stand-in for LittleTiles' BERenderManager: the render cache of a tiles block (nothing is drawn).
package team.creative.littletiles.client.render.block;

public class BERenderManager {
    /** How often a neighbour change has asked to rebuild its render cache. */
    public int neighbourChanges;

    public void onNeighbourChanged() {
        neighbourChanges++;
    }
}
