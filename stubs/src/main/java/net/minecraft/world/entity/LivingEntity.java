// Stand-in for Minecraft's LivingEntity.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(Level level) {
        super(level);
    }

    private ItemStack mainHand = ItemStack.EMPTY;

    /** The stand-in's entities hold nothing in the off hand. */
    public ItemStack getMainHandItem() { return mainHand; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { if (hand == InteractionHand.MAIN_HAND) mainHand = stack; }
    public void swing(InteractionHand hand) {}
}
