// Stand-in for Iris' ChunkVertexExtension: the shader data Iris adds to Sodium's vertices.
package net.irisshaders.iris.vertices.sodium.terrain;

public interface ChunkVertexExtension {
    void iris$ignoresMidBlock(boolean ignores);

    void iris$setData(byte lightEmission, byte renderType, int blockId, int localX, int localY, int localZ);
}
