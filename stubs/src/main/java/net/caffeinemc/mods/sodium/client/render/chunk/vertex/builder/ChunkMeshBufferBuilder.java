// Stand-in for Sodium's ChunkMeshBufferBuilder: the vertex buffer of one mesh.
package net.caffeinemc.mods.sodium.client.render.chunk.vertex.builder;

import net.caffeinemc.mods.sodium.client.render.chunk.terrain.material.Material;
import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;

public interface ChunkMeshBufferBuilder {
    void push(ChunkVertexEncoder.Vertex[] vertices, Material material);
}
