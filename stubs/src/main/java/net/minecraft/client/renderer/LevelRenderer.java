// Stand-in for Minecraft's LevelRenderer: draws the level (nothing, here); blocks marked dirty are not rebuilt.
package net.minecraft.client.renderer;

public class LevelRenderer {
    public void setBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {}
}
