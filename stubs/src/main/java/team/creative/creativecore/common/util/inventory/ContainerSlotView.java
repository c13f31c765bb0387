// Stand-in for CreativeCore's ContainerSlotView: the inventory slot a tool GUI edits.
package team.creative.creativecore.common.util.inventory;

import net.minecraft.world.item.ItemStack;

public class ContainerSlotView {
    public ContainerSlotView(ItemStack stack) {}
}
