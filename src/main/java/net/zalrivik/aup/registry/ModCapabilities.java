package net.zalrivik.aup.registry;

import dan200.computercraft.api.peripheral.PeripheralCapability;

import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.zalrivik.aup.block.AdvancedSpeakerBlockEntity;

public class ModCapabilities {

    public static void register(RegisterCapabilitiesEvent event) {
        // Class-loading failures leave the speaker without a peripheral instead of crashing; the
        // cast is sound because only ADVANCED_SPEAKER entities reach it.
        try {
            event.registerBlockEntity(
                    PeripheralCapability.get(),
                    ModBlockEntities.ADVANCED_SPEAKER.get(),
                    (be, side) -> ((AdvancedSpeakerBlockEntity) be).getPeripheral()
            );
        } catch (NoClassDefFoundError | ExceptionInInitializerError ignored) {
            // ComputerCraft not present in this environment
        }
    }
}
