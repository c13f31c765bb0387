/*
 * Client-only event hooks: after each client tick the handler advances and prunes speaker tracks,
 * and logging out stops every track.
 */
package net.zalrivik.aup.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

@EventBusSubscriber(modid = "aup", value = Dist.CLIENT)
public class AUPClient {
    public static void init() {
        NeoForge.EVENT_BUS.register(AUPClient.class);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ClientSpeakerAudioHandler.onClientTick(event);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Also advances the handler's session, so file tracks still loading are discarded.
        ClientSpeakerAudioHandler.stopAll();
    }
}
