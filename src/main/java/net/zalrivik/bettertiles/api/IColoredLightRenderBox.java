/*
 * Declares accessors to check, read and set a stored colored block state.
 */
package net.zalrivik.bettertiles.api;

import net.minecraft.world.level.block.state.BlockState;

public interface IColoredLightRenderBox {
    boolean bettertiles$hasColoredState();

    BlockState bettertiles$getColoredState();

    void bettertiles$setColoredState(BlockState state);
}
