// Stand-in for LittleTiles' LittleTool: the client side of a held tile tool.
package team.creative.littletiles.client.tool;

import net.minecraft.world.item.ItemStack;

public abstract class LittleTool {
    public final ItemStack stack;

    public LittleTool(ItemStack stack) {
        this.stack = stack;
    }
}
