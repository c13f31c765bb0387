package net.zalrivik.bettertiles.compat.cc;

import dan200.computercraft.api.ComputerCraftAPI;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.PeripheralCapability;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.zalrivik.bettertiles.BetterTilesMod;

/**
 * ComputerCraft side of BetterTiles. Only reached while computercraft is loaded, so CC classes are
 * never resolved without it.
 */
public class BetterTilesCCIntegration {

    /**
     * Connector peripherals with at least one attached computer; these receive the
     * bettertiles_signal events. Concurrent because attach and detach run on computer threads.
     */
    private static final Set<BetterTilesPeripheral> CONNECTOR_PERIPHERALS = ConcurrentHashMap.newKeySet();

    /**
     * Adds the global "texture" API to every computer.
     */
    public static void init() {
        ComputerCraftAPI.registerAPIFactory(BetterTilesTextureAPI::new);
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // getOrCreatePeripheral returns Object so the block entities never name CC types; each
        // one holds an IPeripheral here, or null, which means no peripheral.
        event.registerBlockEntity(
                PeripheralCapability.get(),
                BetterTilesMod.CONNECTOR_BE.get(),
                (be, side) -> (IPeripheral) be.getOrCreatePeripheral()
        );
        event.registerBlockEntity(
                PeripheralCapability.get(),
                BetterTilesMod.WORLD_ANALYZER_BE.get(),
                (be, side) -> (IPeripheral) be.getOrCreatePeripheral()
        );
        event.registerBlockEntity(
                PeripheralCapability.get(),
                BetterTilesMod.ADVANCED_CPU_BE.get(),
                (be, side) -> (IPeripheral) be.getOrCreatePeripheral()
        );
    }

    /**
     * A removed connector stops receiving signal events even if a computer never detached.
     */
    public static void onBlockEntityRemoved(Object peripheral) {
        if (peripheral instanceof BetterTilesPeripheral connector) {
            unregisterPeripheral(connector);
        }
    }

    public static void registerPeripheral(BetterTilesPeripheral peripheral) {
        CONNECTOR_PERIPHERALS.add(peripheral);
    }

    public static void unregisterPeripheral(BetterTilesPeripheral peripheral) {
        CONNECTOR_PERIPHERALS.remove(peripheral);
    }

    /**
     * Queues bettertiles_signal on every registered connector's computers. The type is named as
     * the keys of the peripheral's list() name it, e.g. "channel4".
     */
    public static void dispatchSignalEvent(int bandwidth, String name, String binary) {
        String channelType = "channel" + bandwidth;
        for (BetterTilesPeripheral peripheral : CONNECTOR_PERIPHERALS) {
            peripheral.queueSignalEvent(channelType, name, binary);
        }
    }
}
