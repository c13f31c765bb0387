// Stand-in for LittleTiles' LittleRenderPipelineForge: builds tile meshes into the game's buffers (never run here).
package team.creative.littletiles.client.render.cache.pipeline;

public class LittleRenderPipelineForge {
}
