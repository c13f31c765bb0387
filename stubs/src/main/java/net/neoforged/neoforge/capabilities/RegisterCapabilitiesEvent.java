// Stand-in for NeoForge's RegisterCapabilitiesEvent: posted on each mod bus to register capability providers.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> blockEntityType,
                                                                   ICapabilityProvider<? super BE, C, T> provider) {
        // A second provider for the same type replaces the first; NeoForge keeps every provider
        // and asks each in turn.
        capability.providers.put(blockEntityType, (ICapabilityProvider<? super BlockEntity, C, T>) provider);
    }
}
