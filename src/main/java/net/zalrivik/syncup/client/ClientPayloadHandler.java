/*
 * Stateless adapter that unpacks each server-to-client payload record into plain arguments and
 * forwards it. Sync and GUI payloads go to ClientSyncManager, and audio payloads go to
 * AudioPlaybackManager. Because nothing is stored here, the order and thread of each call are
 * whatever its callers provide.
 */
package net.zalrivik.syncup.client;

import net.zalrivik.syncup.client.audio.AudioPlaybackManager;
import net.zalrivik.syncup.network.payload.AllCheckResultPayload;
import net.zalrivik.syncup.network.payload.DownloadTrackChunkPayload;
import net.zalrivik.syncup.network.payload.OpenSyncPlayersGuiPayload;
import net.zalrivik.syncup.network.payload.OpenSyncUpGuiPayload;
import net.zalrivik.syncup.network.payload.PlayAudioPayload;
import net.zalrivik.syncup.network.payload.ServerManifestPayload;
import net.zalrivik.syncup.network.payload.StopAudioPayload;
import net.zalrivik.syncup.network.payload.SyncProgressUpdatePayload;

/**
 * Handles server-to-client payload contents, delegating to ClientSyncManager
 * and AudioPlaybackManager.
 */
public class ClientPayloadHandler {

    /**
     * ClientSyncManager records the server id as current before it opens or refreshes the screen,
     * so later file lookups use that server's folder.
     */
    public static void handleOpenSyncUp(OpenSyncUpGuiPayload payload) {
        ClientSyncManager.handleOpenSyncUp(payload.serverId(), payload.serverTracks());
    }

    public static void handleOpenSyncPlayers(OpenSyncPlayersGuiPayload payload) {
        ClientSyncManager.handleOpenSyncPlayers(payload.statuses());
    }

    /**
     * isCheckOnly decides whether the client only reports what it has, or also cleans stale files
     * and requests the missing tracks.
     */
    public static void handleServerManifest(ServerManifestPayload payload) {
        ClientSyncManager.handleServerManifest(
                payload.serverId(),
                payload.tracks(),
                payload.isCheckOnly()
        );
    }

    /**
     * Chunks are forwarded unchecked; the name is validated against the download folder and the
     * pieces are assembled downstream.
     */
    public static void handleDownloadChunk(DownloadTrackChunkPayload payload) {
        ClientSyncManager.handleDownloadedChunk(
                payload.trackName(),
                payload.chunkIndex(),
                payload.totalChunks(),
                payload.data()
        );
    }

    /**
     * checkStatus passes through as a raw int; only the players screen interprets it.
     */
    public static void handleProgressUpdate(SyncProgressUpdatePayload payload) {
        ClientSyncManager.handleProgressUpdate(
                payload.playerUuid(),
                payload.progress(),
                payload.checkStatus()
        );
    }

    /**
     * Downstream, the boolean becomes screen status 1 for a pass or 2 for a fail, and it is
     * ignored unless the players screen is open.
     */
    public static void handleAllCheckResult(AllCheckResultPayload payload) {
        ClientSyncManager.handleAllCheckResult(payload.allPassed());
    }

    /**
     * The manager decodes on a background task, so this returns before any sound starts.
     */
    public static void handlePlayAudio(PlayAudioPayload payload) {
        AudioPlaybackManager.play(payload);
    }

    /**
     * Only starts fades or stops on instances already registered; a play request still decoding is
     * not affected.
     */
    public static void handleStopAudio(StopAudioPayload payload) {
        AudioPlaybackManager.stop(payload);
    }
}
