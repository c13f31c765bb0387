// Stand-in for CreativeCore's ContainerSlotView: the inventory slot a tool GUI edits.
package team.creative.creativecore.common.util.inventory;

import net.minecraft.world.item.ItemStack;

public class ContainerSlotView {
    private final ItemStack stack;

    public ContainerSlotView(ItemStack stack) {
        this.stack = stack;
    }

    public ItemStack get() {
        return stack;
    }
}
