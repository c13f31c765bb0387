/*
 * Exposes a color type id, a setter taking a LightColorType, and a cached block state.
 */
package net.zalrivik.bettertiles.api;

import net.minecraft.world.level.block.state.BlockState;

public interface ILightColorHolder {
    String bettertiles$getColorTypeId();

    void bettertiles$setColorType(LightColorType type);

    BlockState bettertiles$getCachedState();
}
