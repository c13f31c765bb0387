package net.zalrivik.syncup.client;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.zalrivik.syncup.client.audio.AudioPlaybackManager;

/**
 * Client-side initialization. Called from main mod constructor
 * only when running on the client distribution.
 */
public class SyncUpClient {

    public static void init(IEventBus modBus) {
        // Register client-side event listeners on NeoForge bus
        NeoForge.EVENT_BUS.addListener(SyncUpClient::onClientTick);
        // On disconnect, every OpenAL source is stopped and freed, so no track keeps playing after
        // leaving.
        NeoForge.EVENT_BUS.addListener(SyncUpClient::onClientDisconnect);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        // Drives gain updates and removal of finished instances once per tick.
        AudioPlaybackManager.clientTick();
    }

    private static void onClientDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        AudioPlaybackManager.stopAllImmediately();
    }
}
