// Stand-in for Minecraft's LivingEntity.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(Level level) {
        super(level);
    }

    /** The stand-in's entities hold nothing. */
    public ItemStack getMainHandItem() { return ItemStack.EMPTY; }
    public void swing(InteractionHand hand) {}
}
