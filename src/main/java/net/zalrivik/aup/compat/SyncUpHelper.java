/*
 * Finds and measures Ogg audio tracks. On the server it resolves a tracks folder, lists its .ogg
 * files and decodes a file's length with STB Vorbis. On the client it searches a downloads folder.
 * getTrackDuration chains findServerTrackFile, which builds on getServerStorageDir, with
 * readOggDuration, and keeps its results in one static concurrent cache shared by all callers.
 */
package net.zalrivik.aup.compat;

import java.io.IOException;
import java.nio.IntBuffer;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModList;

import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryStack;

public class SyncUpHelper {

    /**
     * Keyed by resolved file path. Only positive durations are stored, so a file that was missing or
     * unreadable is retried on the next call.
     */
    private static final Map<String, Float> DURATION_CACHE = new ConcurrentHashMap<>();

    public static boolean isSyncUpLoaded() {
        return ModList.get().isLoaded("syncup");
    }

    public static Path getServerStorageDir(MinecraftServer server) {
        Path dir;
        // A dedicated server resolves against the process working directory, while an integrated
        // server uses the world folder, so each save has its own tracks. Normalizing here gives
        // the prefix checks in findServerTrackFile a canonical base.
        if (server.isDedicatedServer()) {
            dir = Path.of("syncup", "tracks").toAbsolutePath().normalize();
        } else {
            dir = server.getWorldPath(LevelResource.ROOT)
                    .resolve("syncup")
                    .resolve("tracks")
                    .toAbsolutePath()
                    .normalize();
        }
        return dir;
    }

    public static List<String> getServerAvailableTracks(MinecraftServer server) {
        List<String> tracks = new ArrayList<>();
        Path dir = getServerStorageDir(server);
        if (!Files.exists(dir)) return tracks;

        // Only entries matching the *.ogg glob are kept, and only their file names are stored, not
        // full paths.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.ogg")) {
            for (Path path : stream) {
                if (Files.isRegularFile(path)) {
                    tracks.add(path.getFileName().toString());
                }
            }
        } catch (IOException e) {
            // On a read error the names gathered so far are still sorted and returned.
            e.printStackTrace();
        }
        Collections.sort(tracks);
        return tracks;
    }

    public static Path findServerTrackFile(MinecraftServer server, String trackName) {
        Path dir = getServerStorageDir(server);
        // Normalizing collapses ".." so the startsWith check rejects names that leave the folder:
        // "../x.ogg" resolves beside the tracks folder, fails the check and yields null.
        Path file = dir.resolve(trackName).normalize();
        if (!file.startsWith(dir) || !Files.exists(file)) return null;
        return file;
    }

    public static float getTrackDuration(MinecraftServer server, String trackName) {
        Path path = findServerTrackFile(server, trackName);
        if (path == null) return 0.0f;

        String key = path.toString();
        Float cached = DURATION_CACHE.get(key);
        if (cached != null) return cached;

        float duration = readOggDuration(path);
        if (duration > 0) DURATION_CACHE.put(key, duration);
        return duration;
    }

    public static float readOggDuration(Path filePath) {
        // The stack frame frees the error buffer and the info struct when this try exits, so
        // neither may outlive the call.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer error = stack.mallocInt(1);

            long oggPtr = STBVorbis.stb_vorbis_open_filename(
                    filePath.toAbsolutePath().toString(),
                    error, null
            );
            // A zero handle means the file could not be opened or decoded, and the error code is
            // not inspected.
            if (oggPtr == 0L) return 0.0f;

            try {
                STBVorbisInfo info = STBVorbisInfo.malloc(stack);
                STBVorbis.stb_vorbis_get_info(oggPtr, info);

                int sampleRate = info.sample_rate();
                // Example: 2,646,000 samples at 44,100 Hz gives 60.0 seconds. A zero sample rate
                // skips the division and falls through to 0.
                int totalSamples = STBVorbis.stb_vorbis_stream_length_in_samples(oggPtr);

                if (sampleRate > 0) {
                    return (float) totalSamples / (float) sampleRate;
                }
            } finally {
                // Closes the native decoder once it is open, including when the return above is
                // taken.
                STBVorbis.stb_vorbis_close(oggPtr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0f;
    }

    public static Path findClientTrackFile(String trackName) {
        Path gameDir = Minecraft.getInstance().gameDirectory.toPath();
        Path baseDownloads = gameDir.resolve("syncup").resolve("downloads")
                .toAbsolutePath().normalize();

        if (!Files.exists(baseDownloads)) return null;

        // A file directly in downloads wins. Otherwise each immediate subfolder is tried in
        // directory-stream order, which is unspecified, and the first match is returned.
        Path direct = baseDownloads.resolve(trackName).normalize();
        if (direct.startsWith(baseDownloads) && Files.exists(direct)) {
            return direct;
        }

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(baseDownloads)) {
            for (Path sub : stream) {
                if (Files.isDirectory(sub)) {
                    Path p = sub.resolve(trackName).normalize();
                    if (p.startsWith(sub) && Files.exists(p)) {
                        return p;
                    }
                }
            }
        } catch (IOException ignored) {
        }
        return null;
    }
}
