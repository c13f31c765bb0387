// Stand-in for Minecraft's ChunkPos: the coordinates of a chunk, packed into a long.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
    public static long asLong(int x, int z) { return x & 0xFFFFFFFFL | (z & 0xFFFFFFFFL) << 32; }
    public static int getX(long packed) { return (int) packed; }
    public static int getZ(long packed) { return (int) (packed >>> 32); }
}
