// Stand-in for LittleTiles' LittleRenderPipelineSodium: builds tile meshes into Sodium's buffers (never run here).
package team.creative.littletiles.client.mod.sodium.pipeline;

public class LittleRenderPipelineSodium {
}
