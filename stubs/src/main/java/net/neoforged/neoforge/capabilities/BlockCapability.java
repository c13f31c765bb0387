// Stand-in for NeoForge's BlockCapability: a capability of blocks, answered by the providers registered for
// block entity types.
package net.neoforged.neoforge.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockCapability<T, C> {
    final Map<BlockEntityType<?>, ICapabilityProvider<? super BlockEntity, C, T>> providers = new ConcurrentHashMap<>();

    private BlockCapability() {
    }

    /** A capability asked with the side of the block (or null). */
    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return new BlockCapability<>();
    }

    /** What the provider registered for the block entity's type gives, or null. */
    public T getCapability(BlockEntity blockEntity, C context) {
        ICapabilityProvider<? super BlockEntity, C, T> provider = providers.get(blockEntity.getType());
        return provider == null ? null : provider.getCapability(blockEntity, context);
    }
}
