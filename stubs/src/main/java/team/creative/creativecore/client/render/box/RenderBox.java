// Stand-in for CreativeCore's RenderBox: a coloured box of a block in an item preview (drawn by nothing here).
package team.creative.creativecore.client.render.box;

import net.minecraft.world.level.block.Block;

public class RenderBox {
    public final float minX, minY, minZ, maxX, maxY, maxZ;
    public final Block block;
    public int color = -1;

    public RenderBox(float minX, float minY, float minZ, float maxX, float maxY, float maxZ, Block block) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
        this.block = block;
    }

    public RenderBox setColor(int color) {
        this.color = color;
        return this;
    }
}
