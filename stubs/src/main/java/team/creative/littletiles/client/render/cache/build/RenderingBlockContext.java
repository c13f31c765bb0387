// Stand-in for LittleTiles' RenderingBlockContext: one block whose tile mesh is being built.
package team.creative.littletiles.client.render.cache.build;

public class RenderingBlockContext {
}
