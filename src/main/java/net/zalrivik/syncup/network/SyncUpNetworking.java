/*
 * Registers each of the mod's custom payloads on one NeoForge registrar and connects it to its
 * handler. Server-to-client payloads are decoded by their CODEC and passed to static
 * ClientPayloadHandler methods. Client-to-server payloads go to ServerSyncManager or
 * TrackFileManager. Every handler body is deferred with context.enqueueWork, so it runs on the
 * main game thread instead of the network thread. Requests that read or change server tracks, or
 * that trigger syncs and checks, are dropped unless the sender is a ServerPlayer with permission
 * level 2; status reports and download requests are accepted from any player. register needs the
 * RegisterPayloadHandlersEvent, because NeoForge only accepts payload registrations while that
 * event fires.
 */
package net.zalrivik.syncup.network;

import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.zalrivik.syncup.client.ClientPayloadHandler;
import net.zalrivik.syncup.network.payload.AllCheckResultPayload;
import net.zalrivik.syncup.network.payload.ClientManifestStatusPayload;
import net.zalrivik.syncup.network.payload.ClientRequestTrackDownloadPayload;
import net.zalrivik.syncup.network.payload.DeleteServerTracksPayload;
import net.zalrivik.syncup.network.payload.DownloadTrackChunkPayload;
import net.zalrivik.syncup.network.payload.OpenSyncPlayersGuiPayload;
import net.zalrivik.syncup.network.payload.OpenSyncUpGuiPayload;
import net.zalrivik.syncup.network.payload.PlayAudioPayload;
import net.zalrivik.syncup.network.payload.RequestServerTracksPayload;
import net.zalrivik.syncup.network.payload.ServerManifestPayload;
import net.zalrivik.syncup.network.payload.StopAudioPayload;
import net.zalrivik.syncup.network.payload.SyncProgressUpdatePayload;
import net.zalrivik.syncup.network.payload.TriggerCheckAllPayload;
import net.zalrivik.syncup.network.payload.TriggerCheckSinglePayload;
import net.zalrivik.syncup.network.payload.TriggerSyncAllPayload;
import net.zalrivik.syncup.network.payload.TriggerSyncSinglePayload;
import net.zalrivik.syncup.network.payload.UploadTrackChunkPayload;
import net.zalrivik.syncup.storage.TrackFileManager;

/**
 * Top-level İletişim yönetimi.
 * Payload'ları register eder ve handler'lara yönlendirir.
 */
public class SyncUpNetworking {

    /**
     * RegisterPayloadHandlersEvent tetiklendiğinde çağrılır.
     * Server-to-client ve client-to-server payload'ları kaydeder.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // "1.0.0" is the network version for all payloads registered through this registrar, and
        // NeoForge compares it between client and server during connection negotiation. Any change
        // to a codec's byte layout below needs a different value so that mismatched sides can be
        // told apart.
        final var registrar = event.registrar("1.0.0");

        // === Server to Client ===

        registrar.playToClient(
            OpenSyncUpGuiPayload.TYPE,
            OpenSyncUpGuiPayload.CODEC,
            (payload, context) -> {
                // Decoding runs on the network thread. enqueueWork moves the handler onto the main
                // client thread, where opening screens and touching game state is allowed.
                context.enqueueWork(() -> {
                    // Yalnızca istemcide çalışır
                    if (FMLEnvironment.dist.isClient()) {
                        // ClientPayloadHandler is only reached inside this dist guard, so a
                        // physical server never runs the client-side call from this lambda.
                        ClientPayloadHandler.handleOpenSyncUp(payload);
                    }
                });
            }
        );

        // The same pattern of enqueueing and then checking dist repeats for each server-to-client
        // payload below; only the ClientPayloadHandler method called differs.
        registrar.playToClient(
            OpenSyncPlayersGuiPayload.TYPE,
            OpenSyncPlayersGuiPayload.CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    if (FMLEnvironment.dist.isClient()) {
                        ClientPayloadHandler.handleOpenSyncPlayers(payload);
                    }
                });
            }
        );

        registrar.playToClient(
            ServerManifestPayload.TYPE,
            ServerManifestPayload.CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    if (FMLEnvironment.dist.isClient()) {
                        ClientPayloadHandler.handleServerManifest(payload);
                    }
                });
            }
        );

        // A track arrives as many separate DownloadTrackChunkPayload packets, each with its own
        // index and the total count, and each one is passed to handleDownloadChunk on its own.
        registrar.playToClient(
            DownloadTrackChunkPayload.TYPE,
            DownloadTrackChunkPayload.CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    if (FMLEnvironment.dist.isClient()) {
                        ClientPayloadHandler.handleDownloadChunk(payload);
                    }
                });
            }
        );

        // Progress updates and the check-all result below are forwarded without this class
        // inspecting any of their fields.
        registrar.playToClient(
            SyncProgressUpdatePayload.TYPE,
            SyncProgressUpdatePayload.CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    if (FMLEnvironment.dist.isClient()) {
                        ClientPayloadHandler.handleProgressUpdate(payload);
                    }
                });
            }
        );

        registrar.playToClient(
            AllCheckResultPayload.TYPE,
            AllCheckResultPayload.CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    if (FMLEnvironment.dist.isClient()) {
                        ClientPayloadHandler.handleAllCheckResult(payload);
                    }
                });
            }
        );

        // Play and stop requests are passed through in the same way; this registration does not
        // look at which track or sound they refer to.
        registrar.playToClient(
            PlayAudioPayload.TYPE,
            PlayAudioPayload.CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    if (FMLEnvironment.dist.isClient()) {
                        ClientPayloadHandler.handlePlayAudio(payload);
                    }
                });
            }
        );

        registrar.playToClient(
            StopAudioPayload.TYPE,
            StopAudioPayload.CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    if (FMLEnvironment.dist.isClient()) {
                        ClientPayloadHandler.handleStopAudio(payload);
                    }
                });
            }
        );

        // === Client to Server ===

        registrar.playToServer(
            RequestServerTracksPayload.TYPE,
            RequestServerTracksPayload.CODEC,
            (payload, context) -> {
                // On the server, enqueueWork runs the body on the main server thread, so track
                // storage and sync state are read and changed there rather than on a network
                // thread.
                context.enqueueWork(() -> {
                    var player = context.player();
                    // context.player() is typed as a general Player. The pattern match keeps only
                    // server-side players and gives the ServerPlayer that sendToPlayer and the
                    // ServerSyncManager calls need.
                    if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                        // A sender below permission level 2 gets no reply at all, so for them the
                        // request has no visible effect.
                        if (sp.hasPermissions(2)) {
                            var tracks = TrackFileManager.getServerTracks(sp.getServer());
                            var serverId = ServerSyncManager.getServerId(sp.getServer());
                            // Replies with an OpenSyncUpGuiPayload that holds the server id and
                            // the current track list; the client receives it through
                            // handleOpenSyncUp registered above, which completes the round trip.
                            PacketDistributor.sendToPlayer(sp,
                                new OpenSyncUpGuiPayload(serverId, tracks));
                        }
                    }
                });
            }
        );

        registrar.playToServer(
            UploadTrackChunkPayload.TYPE,
            UploadTrackChunkPayload.CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    var player = context.player();
                    if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                        if (sp.hasPermissions(2)) {
                            // Each upload chunk is forwarded with its index and total count, and
                            // handleClientUploadChunk is left to put the chunks together. A chunk
                            // from a sender without permission is dropped here before it reaches
                            // that method.
                            ServerSyncManager.handleClientUploadChunk(
                                sp, payload.trackName(), payload.chunkIndex(),
                                payload.totalChunks(), payload.data()
                            );
                        }
                    }
                });
            }
        );

        registrar.playToServer(
            DeleteServerTracksPayload.TYPE,
            DeleteServerTracksPayload.CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    var player = context.player();
                    if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                        if (sp.hasPermissions(2)) {
                            // The whole list of names goes to handleDeleteTracks in a single call,
                            // together with the requesting player.
                            ServerSyncManager.handleDeleteTracks(sp, payload.trackNames());
                        }
                    }
                });
            }
        );

        registrar.playToServer(
            TriggerSyncAllPayload.TYPE,
            TriggerSyncAllPayload.CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    var player = context.player();
                    if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                        if (sp.hasPermissions(2)) {
                            // Sync-all and check-all act on the whole server rather than on the
                            // sender, so only the server instance is passed on.
                            ServerSyncManager.triggerSyncAll(sp.getServer());
                        }
                    }
                });
            }
        );

        registrar.playToServer(
            TriggerCheckAllPayload.TYPE,
            TriggerCheckAllPayload.CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    var player = context.player();
                    if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                        if (sp.hasPermissions(2)) {
                            ServerSyncManager.triggerCheckAll(sp.getServer());
                        }
                    }
                });
            }
        );

        registrar.playToServer(
            TriggerSyncSinglePayload.TYPE,
            TriggerSyncSinglePayload.CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    var player = context.player();
                    if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                        if (sp.hasPermissions(2)) {
                            // targetPlayer is looked up among the players currently online. If
                            // that player has left, getPlayer returns null and the request is
                            // dropped without a reply.
                            var target = sp.getServer().getPlayerList().getPlayer(payload.targetPlayer());
                            if (target != null) {
                                // The sync runs for the target player, not for the operator who
                                // sent the request.
                                ServerSyncManager.triggerSyncForPlayer(target);
                            }
                        }
                    }
                });
            }
        );

        registrar.playToServer(
            TriggerCheckSinglePayload.TYPE,
            TriggerCheckSinglePayload.CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    var player = context.player();
                    if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                        if (sp.hasPermissions(2)) {
                            var target = sp.getServer().getPlayerList().getPlayer(payload.targetPlayer());
                            if (target != null) {
                                // Uses the same lookup as the single sync above, but triggers a
                                // check instead.
                                ServerSyncManager.triggerCheckForPlayer(target);
                            }
                        }
                    }
                });
            }
        );

        registrar.playToServer(
            ClientManifestStatusPayload.TYPE,
            ClientManifestStatusPayload.CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    var player = context.player();
                    if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                        // This handler has no permission check, so the report of any connected
                        // ServerPlayer reaches handleClientStatus with all four of its fields.
                        ServerSyncManager.handleClientStatus(sp, payload.allOk(), payload.missingCount(), payload.isCheckOnly(), payload.presentTracks());
                    }
                });
            }
        );

        registrar.playToServer(
            ClientRequestTrackDownloadPayload.TYPE,
            ClientRequestTrackDownloadPayload.CODEC,
            (payload, context) -> {
                context.enqueueWork(() -> {
                    var player = context.player();
                    if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                        // Download requests are also accepted from any player; the sender is
                        // passed on together with the single requested track name.
                        ServerSyncManager.handleClientRequestDownload(sp, payload.trackName());
                    }
                });
            }
        );
    }
}
