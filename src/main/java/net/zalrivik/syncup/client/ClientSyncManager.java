/*
 * Client half of track synchronisation. It compares the server's manifest with files in a
 * per-server download folder, reports the result, requests missing tracks, reassembles them from
 * chunks, and opens or refreshes the sync screens. handleServerManifest fills pendingDownloads
 * with the names it requests, and each track finished in handleDownloadedChunk removes one. When
 * the set empties, a final complete status listing the folder's .ogg files is sent. Both
 * server-facing entry handlers set the current server id before the folder is resolved, and track
 * names are checked with isWithinDir before being resolved against it.
 */
package net.zalrivik.syncup.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.syncup.client.gui.SyncPlayersScreen;
import net.zalrivik.syncup.client.gui.SyncUpScreen;
import net.zalrivik.syncup.network.FileAssembler;
import net.zalrivik.syncup.network.PlayerSyncStatus;
import net.zalrivik.syncup.network.payload.ClientManifestStatusPayload;
import net.zalrivik.syncup.network.payload.ClientRequestTrackDownloadPayload;
import net.zalrivik.syncup.storage.SyncUpPaths;
import net.zalrivik.syncup.storage.TrackFileManager;
import net.zalrivik.syncup.storage.TrackInfo;

/**
 * Client-side sync logic: manifest comparison, track download, and GUI updates.
 * Handles received payloads and orchestrates downloads.
 */
public class ClientSyncManager {

    /**
     * Receives every downloaded chunk; appendChunk returns true once a track's data is complete in
     * the target folder.
     */
    private static final FileAssembler clientAssembler = new FileAssembler();
    /**
     * Names still awaited in the current sync; the synchronized wrapper makes each single add,
     * remove, clear and isEmpty call atomic.
     */
    private static final Set<String> pendingDownloads = Collections.synchronizedSet(new HashSet<>());

    // ─── Payload Handlers ─────────────────────────────────────────────────────

    public static void handleOpenSyncUp(String serverId, List<TrackInfo> serverTracks) {
        // Stored before the screen is built, so path lookups made from it target this server's
        // folder.
        SyncUpPaths.setCurrentServerId(serverId);
        Minecraft mc = Minecraft.getInstance();

        // If already on SyncUpScreen, update it
        if (mc.screen instanceof SyncUpScreen screen) {
            screen.updateServerTracks(serverTracks);
        } else {
            mc.setScreen(new SyncUpScreen(serverId, serverTracks));
        }
    }

    public static void handleOpenSyncPlayers(List<PlayerSyncStatus> statuses) {
        Minecraft mc = Minecraft.getInstance();

        // If already on SyncPlayersScreen, update it
        if (mc.screen instanceof SyncPlayersScreen screen) {
            screen.updateStatuses(statuses);
        } else {
            mc.setScreen(new SyncPlayersScreen(statuses));
        }
    }

    public static void handleAllCheckResult(boolean allPassed) {
        Minecraft mc = Minecraft.getInstance();

        // Update GUI's all-check status
        if (mc.screen instanceof SyncPlayersScreen screen) {
            // Only these two codes are sent from here: 1 for a pass, 2 for a fail.
            screen.setAllCheckStatus(allPassed ? 1 : 2);
        }
    }

    public static void handleServerManifest(String serverId, List<TrackInfo> serverManifest, boolean isCheckOnly) {
        // Set current server ID for subsequent operations
        SyncUpPaths.setCurrentServerId(serverId);

        Minecraft mc = Minecraft.getInstance();
        Path gameDir = mc.gameDirectory.toPath();
        // Resolved after setCurrentServerId, so it points at the folder for serverId.
        Path downloadDir = SyncUpPaths.getClientDownloadsDir(gameDir);

        // Clean stale files only for sync (not for check-only)
        if (!isCheckOnly) {
            // Cleanup runs only for a real sync; a check-only request has to report the folder
            // exactly as it stands.
            TrackFileManager.cleanClientDownloads(gameDir, serverManifest);
        }

        List<String> missingTracks = new ArrayList<>();
        List<String> presentTracks = new ArrayList<>();

        for (TrackInfo serverTrack : serverManifest) {
            // A name that resolves outside the folder, such as "../x.ogg", or to the folder itself
            // is dropped silently: it counts as neither present nor missing, so it is never
            // requested.
            if (!isWithinDir(downloadDir, serverTrack.name())) {
                continue;
            }
            Path localFile = downloadDir.resolve(serverTrack.name());
            if (!Files.exists(localFile)) {
                missingTracks.add(serverTrack.name());
                continue;
            }

            // Verify SHA-256
            try {
                String localSha = TrackInfo.computeSha256(localFile);
                // The comparison ignores case, so the digest may come in either hex case; a
                // mismatch or a read failure both mark the track missing so it is downloaded
                // again.
                if (!localSha.equalsIgnoreCase(serverTrack.sha256())) {
                    missingTracks.add(serverTrack.name());
                    continue;
                }
                presentTracks.add(serverTrack.name());
            } catch (IOException e) {
                missingTracks.add(serverTrack.name());
            }
        }

        // Check-only reports allOk, the missing count and the present names with the check flag
        // set, then stops without downloading.
        if (isCheckOnly) {
            // Just report status back, don't download
            boolean allOk = missingTracks.isEmpty();
            PacketDistributor.sendToServer(
                    new ClientManifestStatusPayload(allOk, missingTracks.size(), true, presentTracks)
            );
            return;
        }

        // For sync: report status and check if all tracks are present for All Check
        if (missingTracks.isEmpty()) {
            // All tracks already present - report success for All Check
            pendingDownloads.clear();
            // Nothing is missing, so this is already the final status: complete, zero missing.
            PacketDistributor.sendToServer(
                    new ClientManifestStatusPayload(true, 0, false, presentTracks)
            );
        } else {
            // Some tracks missing - send "already have" part first, then request missing
            pendingDownloads.clear();
            // Names are registered before any request goes out, so a track that completes quickly
            // is found in the set and removed.
            pendingDownloads.addAll(missingTracks);

            // Send status with tracks we already have (but not a final "complete" - more to come)
            PacketDistributor.sendToServer(
                    new ClientManifestStatusPayload(false, missingTracks.size(), false, presentTracks)
            );

            // Request each missing track
            for (String missing : missingTracks) {
                // One request per missing track; each reply arrives as chunks through
                // handleDownloadedChunk.
                PacketDistributor.sendToServer(
                        new ClientRequestTrackDownloadPayload(missing)
                );
            }
        }
    }

    public static void handleDownloadedChunk(String trackName, int index, int total, byte[] data) {
        var mc = Minecraft.getInstance();
        Path downloadDir = SyncUpPaths.getClientDownloadsDir(mc.gameDirectory.toPath());

        // Rejects an escaping name before any bytes reach the assembler.
        if (!isWithinDir(downloadDir, trackName)) {
            return;
        }

        boolean complete = clientAssembler.appendChunk(trackName, index, total, data, downloadDir);
        if (complete) {
            // Removing a name that is not pending, for example a second completion of the same
            // track, changes nothing.
            pendingDownloads.remove(trackName);

            // If all downloads are complete, report status with complete manifest
            if (pendingDownloads.isEmpty()) {
                // Report every .ogg file in the downloads folder as present
                List<String> downloaded = new ArrayList<>();
                // The final report lists every .ogg now in the folder rather than the manifest
                // names, so files that were already present are included; a listing failure is
                // swallowed and whatever was collected is sent.
                try (var s = Files.list(downloadDir)) {
                    s.filter(p -> p.getFileName().toString().endsWith(".ogg"))
                            .forEach(p -> downloaded.add(p.getFileName().toString()));
                } catch (Exception ignored) {}

                PacketDistributor.sendToServer(
                        new ClientManifestStatusPayload(true, 0, false, downloaded)
                );
            }
        }
    }

    /**
     * True only when name, resolved and normalized against dir, is a strict descendant of it. With
     * dir /d, "a.ogg" gives /d/a.ogg and passes, "../x" gives /x and fails, and "." gives /d and
     * fails; null or an unparsable name gives false.
     */
    private static boolean isWithinDir(Path dir, String name) {
        if (name == null) return false;
        try {
            Path base = dir.toAbsolutePath().normalize();
            Path target = base.resolve(name).normalize();
            return target.startsWith(base) && !target.equals(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * The update is dropped unless the players screen is open.
     */
    public static void handleProgressUpdate(UUID playerUuid, float progress, int checkStatus) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof SyncPlayersScreen screen) {
            screen.updatePlayerProgress(playerUuid, progress, checkStatus);
        }
    }
}
