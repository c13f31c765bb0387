/*
 * Gives each LittleTiles render box a slot for an optional colored-light block state. Callers set
 * the slot and can later query or read it.
 */
package net.zalrivik.bettertiles.mixin.client;

import net.minecraft.world.level.block.state.BlockState;
import net.zalrivik.bettertiles.api.IColoredLightRenderBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import team.creative.littletiles.client.render.tile.LittleRenderBox;

/**
 * Adds {@link IColoredLightRenderBox} to LittleRenderBox so a colored light state
 * can be stored per box.
 */
@Mixin(value = LittleRenderBox.class, remap = false)
public class LittleRenderBoxMixin implements IColoredLightRenderBox {

    /**
     * Null means the box has no colored state; each box starts that way.
     */
    @Unique private BlockState bettertiles$coloredState = null;

    @Override
    public boolean bettertiles$hasColoredState() { return bettertiles$coloredState != null; }

    @Override
    public BlockState bettertiles$getColoredState() { return bettertiles$coloredState; }

    /**
     * Overwrites any earlier state; passing null clears it, so hasColoredState reports false
     * again.
     */
    @Override
    public void bettertiles$setColoredState(BlockState state) { bettertiles$coloredState = state; }
}
