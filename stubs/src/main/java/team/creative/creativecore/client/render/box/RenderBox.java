// Stand-in for CreativeCore's RenderBox: a coloured box of a block in an item preview (drawn by nothing here).
package team.creative.creativecore.client.render.box;

import net.minecraft.world.level.block.Block;

public class RenderBox {
    public RenderBox(float minX, float minY, float minZ, float maxX, float maxY, float maxZ, Block block) {}

    public RenderBox setColor(int color) {
        return this;
    }
}
