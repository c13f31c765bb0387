/*
 * Registers the four speaker-audio payloads as server-to-client messages, each decoded by its own
 * codec and handed to the matching ClientSpeakerAudioHandler method. Every handler defers its work
 * to the main thread and acts only on a client distribution.
 */
package net.zalrivik.aup.network;

import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.zalrivik.aup.client.ClientSpeakerAudioHandler;
import net.zalrivik.aup.network.payload.PauseSpeakerAudioPayload;
import net.zalrivik.aup.network.payload.PlaySpeakerAudioPayload;
import net.zalrivik.aup.network.payload.StopSpeakerAudioPayload;
import net.zalrivik.aup.network.payload.UpdateSpeakerAudioPayload;

public class ModNetworking {
    public static void register(RegisterPayloadHandlersEvent event) {
        // All four payloads are registered under this one version label.
        PayloadRegistrar registrar = event.registrar("1.0.0");

        registrar.playToClient(
                PlaySpeakerAudioPayload.TYPE,
                PlaySpeakerAudioPayload.CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    // The distribution check keeps a dedicated server from reaching the client
                    // handler class, which is referenced only inside this branch.
                    if (FMLEnvironment.dist.isClient()) {
                        ClientSpeakerAudioHandler.handlePlayAudio(payload);
                    }
                })
        );

        registrar.playToClient(
                StopSpeakerAudioPayload.TYPE,
                StopSpeakerAudioPayload.CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    if (FMLEnvironment.dist.isClient()) {
                        ClientSpeakerAudioHandler.handleStopAudio(payload);
                    }
                })
        );

        registrar.playToClient(
                PauseSpeakerAudioPayload.TYPE,
                PauseSpeakerAudioPayload.CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    if (FMLEnvironment.dist.isClient()) {
                        ClientSpeakerAudioHandler.handlePauseAudio(payload);
                    }
                })
        );

        registrar.playToClient(
                UpdateSpeakerAudioPayload.TYPE,
                UpdateSpeakerAudioPayload.CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    if (FMLEnvironment.dist.isClient()) {
                        ClientSpeakerAudioHandler.handleUpdateAudio(payload);
                    }
                })
        );
    }
}
