// Stand-in for Minecraft's ChunkSource: the chunks of a level, by chunk coordinates.
package net.minecraft.world.level.chunk;

@FunctionalInterface
public interface ChunkSource {
    /** The chunk, or null if it is not loaded and load is false. */
    LevelChunk getChunk(int x, int z, boolean load);
}
