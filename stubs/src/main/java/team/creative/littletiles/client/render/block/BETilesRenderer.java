// Stand-in for LittleTiles' BETilesRenderer: the renderer of tiles blocks (drawn by BETiles.render here).
package team.creative.littletiles.client.render.block;

public class BETilesRenderer {
}
