// Stand-in for Minecraft's ItemStack: an item in an inventory slot.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null);
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() { return item; }

    public boolean isEmpty() { return item == null; }
}
