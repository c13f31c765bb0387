package net.zalrivik.bettertiles.client.tool;

import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import team.creative.littletiles.client.tool.LittleToolShaper;

/**
 * Shaper tool of the display tool. The LittleTiles shaper drives the drag-box selection from the
 * item's ILittleShaper settings and hands the finished selection to
 * DisplayToolItem.shapeFinished.
 */
@OnlyIn(Dist.CLIENT)
public class LittleToolDisplayShaper extends LittleToolShaper {

    public LittleToolDisplayShaper(ItemStack stack) {
        super(stack);
    }
}
