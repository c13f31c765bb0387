/*
 * Tracks each online player's track sync state and drives sync and check rounds by sending the
 * server's track manifest to clients. Client replies, download progress callbacks and join/leave
 * events all rewrite the shared playerStatuses map, then push the same progress and check code to
 * admins registered as viewers. An all-player check is a round: triggerCheckAll fills
 * pendingAllCheckPlayers, and each check-only reply or departure removes one entry. Whichever call
 * empties the set clears the in-progress flag and broadcasts the combined result. Uploads and
 * deletes require permission level 2 and answer the requester with a refreshed track list.
 */
package net.zalrivik.syncup.network;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.syncup.network.payload.AllCheckResultPayload;
import net.zalrivik.syncup.network.payload.DownloadTrackChunkPayload;
import net.zalrivik.syncup.network.payload.OpenSyncUpGuiPayload;
import net.zalrivik.syncup.network.payload.ServerManifestPayload;
import net.zalrivik.syncup.network.payload.SyncProgressUpdatePayload;
import net.zalrivik.syncup.storage.SyncUpPaths;
import net.zalrivik.syncup.storage.TrackFileManager;
import net.zalrivik.syncup.storage.TrackInfo;

public class ServerSyncManager {

    /**
     * Latest status per online player; every writer replaces the whole immutable record rather
     * than changing it.
     */
    private static final Map<UUID, PlayerSyncStatus> playerStatuses = new ConcurrentHashMap<>();
    /**
     * Track names each player is known to have, filled from client reports, finished downloads and
     * the local-folder fallback in hasPlayerTrack; names leave only on delete or when the player
     * leaves.
     */
    private static final Map<UUID, Set<String>> playerSyncedTracks = new ConcurrentHashMap<>();
    /**
     * Admins who receive progress and all-check broadcasts; UUIDs stay until removed explicitly or
     * the admin leaves.
     */
    private static final Set<UUID> adminsViewingSyncPlayers = ConcurrentHashMap.newKeySet();

    /**
     * One assembler shared by all uploaders and keyed by track name, so partial uploads persist
     * across calls until the last chunk arrives or the write fails.
     */
    private static final FileAssembler serverAssembler = new FileAssembler();

    // All Check state tracking
    private static volatile boolean isAllCheckInProgress = false;
    /**
     * Players whose check reply the current round still waits for; the round ends when this set
     * becomes empty.
     */
    private static final Set<UUID> pendingAllCheckPlayers = ConcurrentHashMap.newKeySet();
    /**
     * Reset to true at the start of each round and set to false only by a check-only reply with
     * allOk false.
     */
    private static volatile boolean allCheckPassed = true;

    /**
     * Registers a fresh record at progress 0 and check 0 so the player shows up in admin lists at
     * once, then starts the automatic sync.
     */
    public static void onPlayerJoin(ServerPlayer player) {
        playerStatuses.put(player.getUUID(), new PlayerSyncStatus(
                player.getUUID(),
                player.getGameProfile().getName(),
                0.0f,
                0
        ));
        // Trigger automatic file validation for joining player
        triggerSyncForPlayer(player);
    }

    public static void onPlayerLeave(ServerPlayer player) {
        playerStatuses.remove(player.getUUID());
        adminsViewingSyncPlayers.remove(player.getUUID());
        // A departure counts as a finished reply: with A and B pending, A reporting ok and B then
        // leaving ends the round as passed, because B never cleared allCheckPassed.
        boolean wasPending = pendingAllCheckPlayers.remove(player.getUUID());
        playerSyncedTracks.remove(player.getUUID());
        MinecraftServer server = player.getServer();
        // Only the departure that empties a still-running round publishes the result; a player who
        // was not pending never ends it.
        if (wasPending && isAllCheckInProgress && pendingAllCheckPlayers.isEmpty() && server != null) {
            isAllCheckInProgress = false;
            notifyAllCheckResult(server, allCheckPassed);
        }
    }

    public static void addAdminViewing(UUID adminUuid) {
        adminsViewingSyncPlayers.add(adminUuid);
    }

    public static void removeAdminViewing(UUID adminUuid) {
        adminsViewingSyncPlayers.remove(adminUuid);
    }

    /**
     * Returns a snapshot copy, so callers can iterate while other threads update the live map.
     */
    public static List<PlayerSyncStatus> getStatuses() {
        return new ArrayList<>(playerStatuses.values());
    }

    /**
     * Builds the folder-safe id sent in every manifest and used by hasPlayerTrack: a dedicated
     * server with a blank local IP on port 25565 yields dedicated_25565 before sanitizing, while
     * an integrated server uses its world name.
     */
    public static String getServerId(MinecraftServer server) {
        if (server.isDedicatedServer()) {
            String ip = server.getLocalIp();
            if (ip == null || ip.isBlank()) {
                ip = "dedicated_" + server.getPort();
            }
            return SyncUpPaths.sanitizeFolderName(ip);
        }
        return SyncUpPaths.sanitizeFolderName(server.getWorldData().getLevelName());
    }

    public static void triggerSyncAll(MinecraftServer server) {
        List<TrackInfo> tracks = TrackFileManager.getServerTracks(server);
        String id = getServerId(server);
        // One manifest is built and reused for every player; false here versus true in the check
        // methods is the only difference between sync and check manifests.
        ServerManifestPayload payload = new ServerManifestPayload(id, tracks, false);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Resets each player to progress 0 and check 0 and tells admins, so results from an
            // earlier round are not shown while clients respond.
            playerStatuses.put(player.getUUID(), new PlayerSyncStatus(
                    player.getUUID(),
                    player.getGameProfile().getName(),
                    0.0f,
                    0
            ));
            PacketDistributor.sendToPlayer(player, payload);
            notifyAdmins(server, player.getUUID(), 0.0f, 0);
        }
    }

    public static void triggerCheckAll(MinecraftServer server) {
        List<TrackInfo> tracks = TrackFileManager.getServerTracks(server);
        String id = getServerId(server);
        ServerManifestPayload payload = new ServerManifestPayload(id, tracks, true);

        // Round state is reset before the flag goes up, and each player enters the pending set
        // before its manifest is sent, so an early reply finds its entry.
        pendingAllCheckPlayers.clear();
        allCheckPassed = true;
        isAllCheckInProgress = true;

        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        // With nobody online the round passes at once, since no reply or departure would ever end
        // it.
        if (players.isEmpty()) {
            notifyAllCheckResult(server, true);
            isAllCheckInProgress = false;
            return;
        }

        for (ServerPlayer player : players) {
            pendingAllCheckPlayers.add(player.getUUID());
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /**
     * Reads the track list and server id afresh for this one player and leaves any running
     * all-check round untouched.
     */
    public static void triggerSyncForPlayer(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;

        List<TrackInfo> tracks = TrackFileManager.getServerTracks(server);
        String id = getServerId(server);

        playerStatuses.put(player.getUUID(), new PlayerSyncStatus(
                player.getUUID(),
                player.getGameProfile().getName(),
                0.0f,
                0
        ));

        PacketDistributor.sendToPlayer(player, new ServerManifestPayload(id, tracks, false));
        notifyAdmins(server, player.getUUID(), 0.0f, 0);
    }

    /**
     * Sends a check-only manifest without resetting status or adding the player to the pending
     * set; during a running round a failing reply still clears allCheckPassed.
     */
    public static void triggerCheckForPlayer(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;

        List<TrackInfo> tracks = TrackFileManager.getServerTracks(server);
        String id = getServerId(server);

        PacketDistributor.sendToPlayer(player, new ServerManifestPayload(id, tracks, true));
    }

    public static void handleClientStatus(ServerPlayer player, boolean allOk, int missingCount, boolean isCheckOnly, List<String> presentTracks) {
        // allOk maps to check 1 at progress 1.0; anything else maps to check 2 at progress 0.0.
        int check = allOk ? 1 : 2;
        float progress = allOk ? 1.0f : 0.0f;

        playerStatuses.put(player.getUUID(), new PlayerSyncStatus(
                player.getUUID(),
                player.getGameProfile().getName(),
                progress,
                check
        ));

        // Store client-local tracks
        if (presentTracks != null && !presentTracks.isEmpty()) {
            // Reported tracks are merged into the existing set, never replacing it, so a track
            // missing from this report stays recorded.
            playerSyncedTracks.computeIfAbsent(player.getUUID(), k -> ConcurrentHashMap.newKeySet()).addAll(presentTracks);
        }

        MinecraftServer server = player.getServer();
        if (server != null) {
            notifyAdmins(server, player.getUUID(), progress, check);

            // Only check-only replies take part in a round; a normal sync report updates status
            // and admins but leaves the pending set unchanged.
            if (isCheckOnly && isAllCheckInProgress) {
                if (!allOk) {
                    allCheckPassed = false;
                }

                pendingAllCheckPlayers.remove(player.getUUID());

                // The reply that empties the set clears the flag before broadcasting, so later
                // replies in the same round are ignored.
                if (pendingAllCheckPlayers.isEmpty()) {
                    isAllCheckInProgress = false;
                    notifyAllCheckResult(server, allCheckPassed);
                }
            }
        }
    }

    public static void handleClientRequestDownload(ServerPlayer player, String trackName) {
        MinecraftServer server = player.getServer();
        if (server == null) return;

        Path dir = SyncUpPaths.getServerStorageDir(server);
        Path file = dir.resolve(trackName).normalize();

        // A name such as ../../other resolves outside the storage dir after normalizing and is
        // dropped with no reply to the client.
        if (!file.startsWith(dir)) return;

        // The transfer runs as ChunkSender's background task and the returned future is discarded,
        // so this method returns before any chunk is sent and read errors appear only in
        // ChunkSender's printed trace.
        ChunkSender.sendFile(file, trackName, (name, idx, total, data) -> {
            PacketDistributor.sendToPlayer(player, new DownloadTrackChunkPayload(name, idx, total, data));
        }, progress -> {
            // Update player sync status and notify admins
            int check = (progress >= 1.0f) ? 1 : 0;
            // Progress is (i+1)/total per chunk, so a 100 KB file in 4 chunks reports 0.25, 0.5,
            // 0.75 and exactly 1.0; only that last call sets check 1 and records the track.
            if (progress >= 1.0f) {
                playerSyncedTracks.computeIfAbsent(player.getUUID(), k -> ConcurrentHashMap.newKeySet()).add(trackName);
            }
            playerStatuses.put(player.getUUID(), new PlayerSyncStatus(
                    player.getUUID(),
                    player.getGameProfile().getName(),
                    progress,
                    check
            ));
            notifyAdmins(server, player.getUUID(), progress, check);
        });
    }

    public static void handleClientUploadChunk(ServerPlayer player, String trackName, int index, int total, byte[] data) {
        MinecraftServer server = player.getServer();
        // Chunks from non-operators are dropped before reaching the assembler, so they never open
        // a partial upload.
        if (server == null || !player.hasPermissions(2)) return; // Check OP permission

        Path dir = SyncUpPaths.getServerStorageDir(server);
        // True only for the chunk that completes and writes the file; earlier chunks, rejected
        // paths and write failures all return false with no message to the uploader.
        boolean finished = serverAssembler.appendChunk(trackName, index, total, data, dir);

        if (finished) {
            // Send the refreshed server track list back to the uploader
            List<TrackInfo> tracks = TrackFileManager.getServerTracks(server);
            String id = getServerId(server);
            PacketDistributor.sendToPlayer(player, new OpenSyncUpGuiPayload(id, tracks));
            player.sendSystemMessage(Component.literal("§a[SyncUp] Successfully uploaded track to server: " + trackName));
        }
    }

    public static void handleDeleteTracks(ServerPlayer player, List<String> trackNames) {
        MinecraftServer server = player.getServer();
        if (server == null || !player.hasPermissions(2)) return; // Check OP permission

        for (String track : trackNames) {
            // Each name is also stripped from every player's synced set so hasPlayerTrack stops
            // reporting it from the cache.
            TrackFileManager.deleteServerTrack(server, track);
            // Clean track from players' synced track sets
            for (Set<String> set : playerSyncedTracks.values()) {
                set.remove(track);
            }
        }

        List<TrackInfo> tracks = TrackFileManager.getServerTracks(server);
        String id = getServerId(server);
        PacketDistributor.sendToPlayer(player, new OpenSyncUpGuiPayload(id, tracks));
        // The count is of names requested, not of files actually removed.
        player.sendSystemMessage(Component.literal("§e[SyncUp] Deleted " + trackNames.size() + " track(s) from server"));
    }

    public static boolean hasPlayerTrack(ServerPlayer player, String trackName) {
        // Cached knowledge answers first; only a miss reaches the disk.
        Set<String> tracks = playerSyncedTracks.get(player.getUUID());
        if (tracks != null && tracks.contains(trackName)) {
            return true;
        }
        
        // Outside a dedicated server, fall back to the local sync download folder
        MinecraftServer server = player.getServer();
        if (server != null && !server.isDedicatedServer()) {
            // The path syncup/downloads/<serverId>/<track> is relative to the working directory; a
            // hit is cached but a miss is not, so repeated misses check the disk each time.
            Path singleplayerDownload = Path.of("syncup", "downloads", getServerId(server), trackName).toAbsolutePath().normalize();
            if (Files.exists(singleplayerDownload)) {
                playerSyncedTracks.computeIfAbsent(player.getUUID(), k -> ConcurrentHashMap.newKeySet()).add(trackName);
                return true;
            }
        }
        return false;
    }

    private static void notifyAdmins(MinecraftServer server, UUID targetPlayer, float progress, int checkStatus) {
        SyncProgressUpdatePayload payload = new SyncProgressUpdatePayload(targetPlayer, progress, checkStatus);
        for (UUID adminUuid : adminsViewingSyncPlayers) {
            // Admins who went offline without being removed resolve to null and are skipped.
            ServerPlayer admin = server.getPlayerList().getPlayer(adminUuid);
            if (admin != null) {
                PacketDistributor.sendToPlayer(admin, payload);
            }
        }
    }

    /**
     * Sent only to viewing admins; the checked players receive nothing.
     */
    private static void notifyAllCheckResult(MinecraftServer server, boolean passed) {
        AllCheckResultPayload payload = new AllCheckResultPayload(passed);
        for (UUID adminUuid : adminsViewingSyncPlayers) {
            ServerPlayer admin = server.getPlayerList().getPlayer(adminUuid);
            if (admin != null) {
                PacketDistributor.sendToPlayer(admin, payload);
            }
        }
    }
}
