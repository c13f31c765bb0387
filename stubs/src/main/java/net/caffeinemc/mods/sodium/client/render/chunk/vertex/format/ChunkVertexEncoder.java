// Stand-in for Sodium's ChunkVertexEncoder: the vertices of terrain meshes.
package net.caffeinemc.mods.sodium.client.render.chunk.vertex.format;

public interface ChunkVertexEncoder {
    class Vertex {
        public float x, y, z, u, v;
        public int color, light;

        public static Vertex[] uninitializedQuad() {
            return new Vertex[] {new Vertex(), new Vertex(), new Vertex(), new Vertex()};
        }
    }
}
