/*
 * Declares every sync payload in both directions under one protocol version and routes each one to
 * the client or server manager. Clientbound handlers defer onto the main thread and call
 * ClientSyncManager only on a physical client. Serverbound handlers defer too, and pass the sender
 * on only when it is a ServerPlayer. The registrations follow the sync order: start request,
 * manifest back, file request, chunks, completion, then the friend manifest, files, done marker
 * and acknowledgment.
 */
package net.zalrivik.hesync.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.zalrivik.hesync.network.payload.AllFilesUploadedPayload;
import net.zalrivik.hesync.network.payload.ClientManifestPayload;
import net.zalrivik.hesync.network.payload.FileChunkPayload;
import net.zalrivik.hesync.network.payload.FriendAckPayload;
import net.zalrivik.hesync.network.payload.FriendCutsceneFilePayload;
import net.zalrivik.hesync.network.payload.FriendCutsceneManifestPayload;
import net.zalrivik.hesync.network.payload.FriendCutscenesDonePayload;
import net.zalrivik.hesync.network.payload.RequestFilesPayload;
import net.zalrivik.hesync.network.payload.StartSyncRequestPayload;

public class HESyncNetworking {

    public static void register(final RegisterPayloadHandlersEvent event) {
        // Both sides register with this version string; peers registered with a different one will
        // not agree on these payloads.
        final PayloadRegistrar registrar = event.registrar("1.0.0");

        // Clientbound: Server requests initial manifest
        registrar.playToClient(
            StartSyncRequestPayload.TYPE,
            StartSyncRequestPayload.CODEC,
            (payload, ctx) -> {
                // enqueueWork moves the call off the network thread; the dist check keeps
                // client-only classes such as Minecraft from being loaded on a dedicated server.
                ctx.enqueueWork(() -> {
                    if (FMLEnvironment.dist.isClient()) {
                        net.zalrivik.hesync.network.ClientSyncManager.handleStartSyncRequest();
                    }
                });
            }
        );

        // Clientbound: Server requests specific files to be uploaded
        registrar.playToClient(
            RequestFilesPayload.TYPE,
            RequestFilesPayload.CODEC,
            (payload, ctx) -> {
                ctx.enqueueWork(() -> {
                    if (FMLEnvironment.dist.isClient()) {
                        // handleRequestFiles starts its own uploader thread, so this task returns
                        // right after handing over the list.
                        net.zalrivik.hesync.network.ClientSyncManager.handleRequestFiles(payload.neededFiles());
                    }
                });
            }
        );

        // Friend distribution: manifest of all valid files
        registrar.playToClient(
            FriendCutsceneManifestPayload.TYPE,
            FriendCutsceneManifestPayload.CODEC,
            (payload, ctx) -> {
                ctx.enqueueWork(() -> {
                    if (FMLEnvironment.dist.isClient()) {
                        // This must be handled before the file payloads, because cleanup deletes
                        // anything not listed; the server sends the manifest first on the same
                        // connection.
                        net.zalrivik.hesync.network.ClientSyncManager.handleFriendCutsceneManifest(payload.validFiles());
                    }
                });
            }
        );

        // Friend distribution: single file distribution
        registrar.playToClient(
            FriendCutsceneFilePayload.TYPE,
            FriendCutsceneFilePayload.CODEC,
            (payload, ctx) -> {
                ctx.enqueueWork(() -> {
                    if (FMLEnvironment.dist.isClient()) {
                        net.zalrivik.hesync.network.ClientSyncManager.handleFriendCutsceneFile(payload.fileName(), payload.data());
                    }
                });
            }
        );

        // Friend distribution: done
        registrar.playToClient(
            FriendCutscenesDonePayload.TYPE,
            FriendCutscenesDonePayload.CODEC,
            (payload, ctx) -> {
                ctx.enqueueWork(() -> {
                    if (FMLEnvironment.dist.isClient()) {
                        net.zalrivik.hesync.network.ClientSyncManager.handleFriendCutscenesDone();
                    }
                });
            }
        );

        // Serverbound: client sends full folder manifest
        registrar.playToServer(
            ClientManifestPayload.TYPE,
            ClientManifestPayload.CODEC,
            (payload, ctx) -> {
                ctx.enqueueWork(() -> {
                    // The instanceof check both filters and binds the ServerPlayer whose UUID the
                    // manager compares against the active sender.
                    net.minecraft.world.entity.player.Player ctxPlayer = ctx.player();
                    if (ctxPlayer instanceof ServerPlayer player) {
                        ServerSyncManager.handleClientManifest(player, payload.manifest());
                    }
                });
            }
        );

        // Serverbound: client sends a file chunk
        registrar.playToServer(
            FileChunkPayload.TYPE,
            FileChunkPayload.CODEC,
            (payload, ctx) -> {
                ctx.enqueueWork(() -> {
                    net.minecraft.world.entity.player.Player ctxPlayer = ctx.player();
                    if (ctxPlayer instanceof ServerPlayer player) {
                        // Deferred like the completion handler below, so storing chunks and
                        // writing them both happen on the main thread rather than the network
                        // thread.
                        ServerSyncManager.handleFileChunk(player, payload);
                    }
                });
            }
        );

        // Serverbound: client finished uploading all files
        registrar.playToServer(
            AllFilesUploadedPayload.TYPE,
            AllFilesUploadedPayload.CODEC,
            (payload, ctx) -> {
                ctx.enqueueWork(() -> {
                    net.minecraft.world.entity.player.Player ctxPlayer = ctx.player();
                    if (ctxPlayer instanceof ServerPlayer player) {
                        ServerSyncManager.handleAllFilesUploaded(player);
                    }
                });
            }
        );

        // Serverbound: friend acknowledgment
        registrar.playToServer(
            FriendAckPayload.TYPE,
            FriendAckPayload.CODEC,
            (payload, ctx) -> {
                // Noop: Just ack
            }
        );
    }
}
