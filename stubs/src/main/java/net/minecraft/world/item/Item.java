// Stand-in for Minecraft's Item: a kind of item.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Ignores its properties, unlike Minecraft, which keeps the stack size.
 */
public class Item {
    public Item(Properties properties) {
    }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public static class Properties {
        public Properties stacksTo(int maxStackSize) { return this; }
    }
}
