/*
 * Server half of the sync. One operator at a time becomes the sender; their client's hash manifest
 * is compared with the server's cinematics folder. Server files absent from the manifest are
 * deleted, and changed or new ones are requested and reassembled from chunks. The resulting folder
 * is then pushed to every other online player. activeSenderUuid gates every handler: startSync
 * sets it, packets from other players are ignored, and startPhase2 clears it when it finishes.
 */
package net.zalrivik.hesync.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.hesync.network.payload.FileChunkPayload;
import net.zalrivik.hesync.network.payload.FriendCutsceneFilePayload;
import net.zalrivik.hesync.network.payload.FriendCutsceneManifestPayload;
import net.zalrivik.hesync.network.payload.FriendCutscenesDonePayload;
import net.zalrivik.hesync.network.payload.RequestFilesPayload;
import net.zalrivik.hesync.network.payload.StartSyncRequestPayload;
import net.zalrivik.hesync.util.HESyncUtils;

public class ServerSyncManager {
    /**
     * Null means no sync is running; a later startSync from any operator replaces the sender, and
     * late packets from the old one are then ignored.
     */
    private static UUID activeSenderUuid = null;
    /**
     * Outer key is the relative path, inner key the chunk index; both are concurrent maps because
     * handleFileChunk is not synchronized.
     */
    private static final Map<String, Map<Integer, byte[]>> pendingChunks = new ConcurrentHashMap<>();
    private static final File ROOT = new File("cinematics");

    public static synchronized void startSync(ServerPlayer sender) {
        activeSenderUuid = sender.getUUID();
        // Discards chunks left from an earlier sync that never reached completion.
        pendingChunks.clear();
        sender.sendSystemMessage(Component.literal("§b[LumieraSync] Scanning local cinematics...§r"));
        PacketDistributor.sendToPlayer(sender, new StartSyncRequestPayload());
    }

    public static synchronized void handleClientManifest(ServerPlayer sender, Map<String, String> clientManifest) {
        if (!sender.getUUID().equals(activeSenderUuid)) {
            return;
        }

        if (!ROOT.exists()) {
            ROOT.mkdirs();
        }

        // Scan server's local cinematics to build current hashes mapping
        Map<String, String> serverManifest = new HashMap<>();
        scanServerDirectory(ROOT, ROOT, serverManifest);

        // 1. Delete local server cutscenes not present in client's manifest
        int deletedCount = 0;
        // The client's folder is the source of truth: a server file the client lacks is deleted
        // before anything is uploaded.
        for (String serverRelPath : serverManifest.keySet()) {
            if (!clientManifest.containsKey(serverRelPath)) {
                File toDelete = new File(ROOT, serverRelPath);
                if (toDelete.exists()) {
                    toDelete.delete();
                    deletedCount++;
                }
            }
        }

        // 2. Clean empty server directories locally
        HESyncUtils.cleanEmptyDirs(ROOT);

        // 3. Calculate which client files are missing or different hash on server
        List<String> neededFiles = new ArrayList<>();
        for (Map.Entry<String, String> entry : clientManifest.entrySet()) {
            String clientRelPath = entry.getKey();
            String clientSha = entry.getValue();

            String serverSha = serverManifest.get(clientRelPath);
            // Example: the client lists a.json with hash X; if the server lacks a.json or holds
            // hash Y it is requested, and a matching X is skipped.
            if (serverSha == null || !serverSha.equals(clientSha)) {
                neededFiles.add(clientRelPath);
            }
        }

        // With nothing requested, no chunks will arrive, so reload and friend distribution run now
        // instead of waiting for handleAllFilesUploaded.
        if (neededFiles.isEmpty()) {
            if (deletedCount > 0) {
                sender.sendSystemMessage(Component.literal("§e[LumieraSync] Deleted " + deletedCount + " obsolete cutscene(s) from server.§r"));
            } else {
                sender.sendSystemMessage(Component.literal("§a[LumieraSync] Server cinematics are already up-to-date!§r"));
            }
            
            reloadLumieraOnServer(sender.getServer());
            startPhase2(sender);
        } else {
            sender.sendSystemMessage(Component.literal("§b[LumieraSync] Uploading " + neededFiles.size() + " modified/new cutscene(s)...§r"));
            PacketDistributor.sendToPlayer(sender, new RequestFilesPayload(neededFiles));
        }
    }

    /**
     * Same walk and ignore rule as the client scan, so keys and hashes from both sides are
     * comparable.
     */
    private static void scanServerDirectory(File root, File current, Map<String, String> manifest) {
        File[] files = current.listFiles();
        if (files == null) return;

        for (File file : files) {
            String relPath = root.toPath().relativize(file.toPath()).toString().replace('\\', '/');

            if (HESyncUtils.isIgnored(relPath)) {
                continue;
            }

            if (file.isDirectory()) {
                scanServerDirectory(root, file, manifest);
            } else if (file.isFile()) {
                String sha256 = HESyncUtils.calculateSHA256(file);
                manifest.put(relPath, sha256);
            }
        }
    }

    public static void handleFileChunk(ServerPlayer sender, FileChunkPayload payload) {
        if (!sender.getUUID().equals(activeSenderUuid)) {
            return;
        }

        // A repeated index for the same path overwrites the earlier bytes; the payload's
        // totalChunks value is not used here.
        pendingChunks
            .computeIfAbsent(payload.relativePath(), k -> new ConcurrentHashMap<>())
            .put(payload.chunkIndex(), payload.data());
    }

    // Rejects paths that resolve outside the cinematics folder
    private static boolean isInsideRoot(File file) {
        try {
            return file.toPath().toAbsolutePath().normalize()
                .startsWith(ROOT.toPath().toAbsolutePath().normalize());
        } catch (InvalidPathException e) {
            return false;
        }
    }

    public static synchronized void handleAllFilesUploaded(ServerPlayer sender) {
        if (!sender.getUUID().equals(activeSenderUuid)) {
            return;
        }

        int writtenCount = 0;
        for (Map.Entry<String, Map<Integer, byte[]>> entry : pendingChunks.entrySet()) {
            String relPath = entry.getKey();
            Map<Integer, byte[]> chunks = entry.getValue();

            File targetFile = new File(ROOT, relPath);
            // Upload paths come from the client, so any that resolve outside ROOT are skipped
            // without writing.
            if (!isInsideRoot(targetFile)) {
                continue;
            }

            // Create parent directories
            File parent = targetFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            // Write out chunks in sequential order
            try (FileOutputStream fos = new FileOutputStream(targetFile)) {
                // The number of received chunks bounds the loop. For chunks 0, 1 and 2 all three
                // are written in order. If only 0 and 2 arrived, size is 2, so indices 0 and 1 are
                // tried: the null at 1 is skipped and chunk 2 is not written.
                int total = chunks.size();
                for (int i = 0; i < total; i++) {
                    byte[] data = chunks.get(i);
                    if (data != null) {
                        fos.write(data);
                    }
                }
                writtenCount++;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Cleared after the loop, so a file whose write failed is discarded with the rest rather
        // than kept for a later attempt.
        pendingChunks.clear();
        sender.sendSystemMessage(Component.literal("§a[LumieraSync] ✓ Successfully uploaded " + writtenCount + " cutscene(s) to server!§r"));

        reloadLumieraOnServer(sender.getServer());

        // Proceed to Phase 2 friend synchronization
        startPhase2(sender);
    }

    /**
     * Runs the reload from the server's own command source with output suppressed; any Throwable
     * is swallowed so the sync still reaches friend distribution.
     */
    private static void reloadLumieraOnServer(MinecraftServer server) {
        if (server == null) return;
        try {
            // /lumiera reload performed on server side to load new cutscenes
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack().withSuppressedOutput(), "lumiera reload");
        } catch (Throwable ignored) {}
    }

    private static void startPhase2(ServerPlayer sender) {
        MinecraftServer server = sender.getServer();
        if (server == null) {
            activeSenderUuid = null;
            return;
        }

        // Find all other online players
        List<ServerPlayer> friends = server
            .getPlayerList()
            .getPlayers()
            .stream()
            .filter(p -> !p.getUUID().equals(sender.getUUID()))
            .toList();

        if (friends.isEmpty()) {
            activeSenderUuid = null;
            return;
        }

        // Scan current files on server
        List<String> validFiles = new ArrayList<>();
        // Each file is read into memory once and the same arrays go to every friend, each file as
        // a single payload rather than chunks.
        Map<String, byte[]> fileDataMap = new HashMap<>();
        if (ROOT.exists() && ROOT.isDirectory()) {
            scanClientFiles(ROOT, ROOT, validFiles, fileDataMap);
        }

        // Push to each friend
        for (ServerPlayer friend : friends) {
            // Manifest first so the friend deletes orphans before new files land, then each file,
            // then the done marker that triggers the friend's message and acknowledgment.
            PacketDistributor.sendToPlayer(friend, new FriendCutsceneManifestPayload(validFiles));
            for (Map.Entry<String, byte[]> entry : fileDataMap.entrySet()) {
                PacketDistributor.sendToPlayer(friend, new FriendCutsceneFilePayload(entry.getKey(), entry.getValue()));
            }
            PacketDistributor.sendToPlayer(friend, new FriendCutscenesDonePayload());
        }

        sender.sendSystemMessage(Component.literal("§a[LumieraSync] Synced cutscenes to online players!§r"));
        activeSenderUuid = null;
    }

    private static void scanClientFiles(File root, File current, List<String> validFiles, Map<String, byte[]> fileDataMap) {
        File[] files = current.listFiles();
        if (files == null) return;

        for (File f : files) {
            String relPath = root.toPath().relativize(f.toPath()).toString().replace('\\', '/');
            
            // Uses the same friend ignore rule as the client cleanup, so paths hidden here are
            // also never deleted there.
            if (HESyncUtils.isFriendIgnored(relPath)) {
                continue;
            }

            if (f.isDirectory()) {
                scanClientFiles(root, f, validFiles, fileDataMap);
            } else if (f.isFile()) {
                validFiles.add(relPath);
                try {
                    // A file that fails to read stays in validFiles, so friends keep their copy
                    // but receive no new data for it.
                    fileDataMap.put(relPath, Files.readAllBytes(f.toPath()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
