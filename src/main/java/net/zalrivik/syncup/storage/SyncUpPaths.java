/*
 * Resolves and creates the folders the mod keeps tracks in: the client's local sender folder, a
 * per-server downloads folder, and the server's track folder. The downloads folder is picked by a
 * sanitized server id held in shared static state, so setCurrentServerId has to run before
 * getClientDownloadsDir to select the right subfolder. Each getter creates its directory first and
 * then returns the absolute, normalized path.
 */
package net.zalrivik.syncup.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public class SyncUpPaths {
    /**
     * Shared by all callers; downloads go under "default" until a non-blank id is set.
     */
    private static String currentServerId = "default";

    public static void setCurrentServerId(String serverId) {
        // Null or blank ids are ignored, so the previous id stays in effect.
        if (serverId == null || serverId.isBlank()) return;
        currentServerId = sanitizeFolderName(serverId);
    }

    public static String getCurrentServerId() {
        return currentServerId;
    }

    public static String sanitizeFolderName(String raw) {
        // Any character other than letters, digits, underscore, dot or hyphen becomes an
        // underscore, e.g. "play.example:25565" becomes "play.example_25565", giving a single
        // folder name.
        return raw.replaceAll("[^a-zA-Z0-9_.-]", "_");
    }

    public static Path getClientLocalSenderDir(Path gameDir) {
        Path path = gameDir.resolve("syncup").resolve("local").toAbsolutePath().normalize();
        ensureDirectory(path);
        return path;
    }

    public static Path getClientDownloadsDir(Path gameDir) {
        // 按 currentServerId 子目录隔离
        Path path = gameDir.resolve("syncup").resolve("downloads").resolve(currentServerId).toAbsolutePath().normalize();
        ensureDirectory(path);
        return path;
    }

    public static Path getServerStorageDir(MinecraftServer server) {
        Path path;
        // Dedicated servers resolve against the working directory; integrated servers store inside
        // the world save folder.
        if (server.isDedicatedServer()) {
            path = Path.of("syncup", "tracks").toAbsolutePath().normalize();
        } else {
            path = server.getWorldPath(LevelResource.ROOT).resolve("syncup").resolve("tracks").toAbsolutePath().normalize();
        }
        ensureDirectory(path);
        return path;
    }

    public static void ensureDirectory(Path path) {
        try {
            // An IOException is only printed, so callers still receive the path even when creation
            // failed.
            if (!Files.exists(path)) {
                Files.createDirectories(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
