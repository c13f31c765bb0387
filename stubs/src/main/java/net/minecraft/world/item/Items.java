// Stand-in for Minecraft's Items: the game's own items that the mods name.
package net.minecraft.world.item;

public class Items {
    public static final Item REDSTONE = new Item(new Item.Properties());
}
