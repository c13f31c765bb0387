// Stand-in for LittleTiles' ILittleTool: an item that works on tiles, with its client tool and configure GUI.
package team.creative.littletiles.api.common.tool;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import team.creative.creativecore.common.util.inventory.ContainerSlotView;
import team.creative.littletiles.client.tool.LittleTool;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.gui.tool.GuiConfigure;

public interface ILittleTool {
    LittleTool tool(ItemStack stack);

    GuiConfigure getConfigure(Player player, ContainerSlotView slot, boolean client);

    LittleGrid getPositionGrid(Player player, ItemStack stack);

    /** The tile data of the stack; the stand-in's stacks carry none. */
    static CompoundTag getData(ItemStack stack) {
        return null;
    }

    static void setData(ItemStack stack, CompoundTag data) {}
}
