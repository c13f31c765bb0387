// Stand-in for Minecraft's SectionPos: a 16-block cube of a chunk, packed into a long as the game does.
package net.minecraft.core;

public class SectionPos {
    public static int blockToSectionCoord(int block) { return block >> 4; }
    public static long asLong(int x, int y, int z) { return ((long) x & 0x3FFFFF) << 42 | ((long) y & 0xFFFFF) | ((long) z & 0x3FFFFF) << 20; }
    public static int x(long packed) { return (int) (packed >> 42); }
    public static int y(long packed) { return (int) (packed << 44 >> 44); }
    public static int z(long packed) { return (int) (packed << 22 >> 42); }
}
