// Stand-in for LittleTiles' LittleToolShaper: the client tool of a shaper item (drag-box selection).
package team.creative.littletiles.client.tool;

import net.minecraft.world.item.ItemStack;

public class LittleToolShaper extends LittleTool {
    public LittleToolShaper(ItemStack stack) {
        super(stack);
    }
}
