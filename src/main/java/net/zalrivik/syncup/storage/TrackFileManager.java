/*
 * Lists, prunes and deletes .ogg track files in the folders that SyncUpPaths provides.
 * scanTracksInDir is the shared reader. Server and local listings keep only names that
 * TrackInfo.isValidName accepts, while the downloaded listing takes every .ogg file.
 * cleanClientDownloads checks the current server's downloads folder against a manifest of names
 * and SHA-256 hashes and deletes anything that is absent or does not match. deleteServerTrack
 * removes one named file after checking that the path stays inside the storage folder.
 */
package net.zalrivik.syncup.storage;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class TrackFileManager {

    public static List<TrackInfo> scanTracksInDir(Path dir, boolean strictValidOnly) {
        List<TrackInfo> list = new ArrayList<>();
        // A missing directory yields an empty list rather than an error.
        if (!Files.exists(dir)) return list;
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
            for (Path entry : stream) {
                if (Files.isRegularFile(entry)) {
                    String name = entry.getFileName().toString();
                    // The extension check is case-insensitive, so "Song.OGG" is included.
                    if (!name.toLowerCase().endsWith(".ogg")) continue;
                    if (strictValidOnly && !TrackInfo.isValidName(name)) continue;
                    try {
                        list.add(TrackInfo.fromFile(entry));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sorting by name keeps the result independent of directory iteration order.
        list.sort(Comparator.comparing(TrackInfo::name));
        return list;
    }

    public static List<TrackInfo> getServerTracks(MinecraftServer server) {
        Path dir = SyncUpPaths.getServerStorageDir(server);
        return scanTracksInDir(dir, true);
    }

    public static List<TrackInfo> getClientLocalTracks(Path gameDir) {
        Path dir = SyncUpPaths.getClientLocalSenderDir(gameDir);
        return scanTracksInDir(dir, true);
    }

    public static List<TrackInfo> getClientDownloadedTracks(Path gameDir) {
        Path dir = SyncUpPaths.getClientDownloadsDir(gameDir);
        // Passing false means downloaded names are not filtered by isValidName.
        return scanTracksInDir(dir, false);
    }

    public static void cleanClientDownloads(Path gameDir, List<TrackInfo> serverManifest) {
        Path dir = SyncUpPaths.getClientDownloadsDir(gameDir);
        if (!Files.exists(dir)) return;
        Map<String, String> validMap = new HashMap<>();
        // If the manifest repeats a name, the later entry's hash wins.
        for (TrackInfo t : serverManifest) validMap.put(t.name(), t.sha256());

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
            for (Path entry : stream) {
                if (Files.isRegularFile(entry)) {
                    String name = entry.getFileName().toString();
                    // Any regular file whose name is not in the manifest is deleted, including
                    // files that are not .ogg.
                    if (!validMap.containsKey(name)) {
                        Files.deleteIfExists(entry);
                        continue;
                    }
                    try {
                        String sha = TrackInfo.computeSha256(entry);
                        // The hex comparison ignores case, so upper-case and lower-case hashes
                        // both match.
                        if (!sha.equalsIgnoreCase(validMap.get(name))) {
                            Files.deleteIfExists(entry);
                        }
                    } catch (IOException e) {
                        // A file that cannot be hashed is deleted as well.
                        Files.deleteIfExists(entry);
                    }
                }
            }
        } catch (IOException e) {
            // If the folder cannot be opened or a deletion fails, the pass stops, and files
            // already removed stay removed.
            e.printStackTrace();
        }
    }

    public static boolean deleteServerTrack(MinecraftServer server, String trackName) {
        if (!TrackInfo.isValidName(trackName)) return false;
        Path dir = SyncUpPaths.getServerStorageDir(server);
        // Normalizing before the startsWith check rejects names such as "../x.ogg" that would
        // resolve outside the storage folder.
        Path target = dir.resolve(trackName).normalize();
        if (!target.startsWith(dir)) return false;
        try {
            // Returns false when no such file existed and true when it was deleted.
            return Files.deleteIfExists(target);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
