// Stand-in for Sodium's ChunkBuildBuffers: the buffers of a section being built.
package net.caffeinemc.mods.sodium.client.render.chunk.compile;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.buffers.ChunkModelBuilder;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.material.Material;

public interface ChunkBuildBuffers {
    ChunkModelBuilder get(Material material);
}
