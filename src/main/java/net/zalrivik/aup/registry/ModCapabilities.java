package net.zalrivik.aup.registry;

import dan200.computercraft.api.peripheral.PeripheralCapability;

import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public class ModCapabilities {

    public static void register(RegisterCapabilitiesEvent event) {
        // Class-loading failures leave the speaker without a peripheral instead of crashing.
        try {
            event.registerBlockEntity(
                    PeripheralCapability.get(),
                    ModBlockEntities.ADVANCED_SPEAKER.get(),
                    (be, side) -> be.getPeripheral()
            );
        } catch (NoClassDefFoundError | ExceptionInInitializerError ignored) {
            // ComputerCraft not present in this environment
        }
    }
}
