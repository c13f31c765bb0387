/*
 * Client half of the sync. It hashes every non-ignored file under the local cinematics folder and
 * sends that map to the server, then uploads whichever paths the server requests as numbered
 * chunks, followed by a completion marker. When another player is the sender, it first receives
 * the list of valid paths and deletes local files not in it. It then writes each pushed file and
 * finally shows a message and sends an acknowledgment. Keys are ROOT-relative paths with forward
 * slashes, matching the server's keys.
 */
package net.zalrivik.hesync.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.hesync.network.payload.AllFilesUploadedPayload;
import net.zalrivik.hesync.network.payload.ClientManifestPayload;
import net.zalrivik.hesync.network.payload.FileChunkPayload;
import net.zalrivik.hesync.network.payload.FriendAckPayload;
import net.zalrivik.hesync.util.HESyncUtils;

public class ClientSyncManager {
    /**
     * A 50000-byte file becomes ceil(50000/24000) = 3 chunks of 24000, 24000 and 2000 bytes.
     */
    private static final int CHUNK_SIZE = 24000; // 24KB per payload
    private static final File ROOT = new File("cinematics");

    public static void handleStartSyncRequest() {
        if (!ROOT.exists()) {
            ROOT.mkdirs();
        }

        Map<String, String> manifest = new HashMap<>();
        scanDirectory(ROOT, ROOT, manifest);

        // Send manifest to server
        PacketDistributor.sendToServer(new ClientManifestPayload(manifest));
    }

    /**
     * Recursive walk keyed by ROOT-relative path, with backslashes turned into slashes so every
     * platform produces the same keys; an ignored directory skips its whole subtree.
     */
    private static void scanDirectory(File root, File current, Map<String, String> manifest) {
        File[] files = current.listFiles();
        if (files == null) return;

        for (File file : files) {
            String relPath = root.toPath().relativize(file.toPath()).toString().replace('\\', '/');
            
            // Skip folders or files matching ignored patterns
            if (HESyncUtils.isIgnored(relPath)) {
                continue;
            }

            if (file.isDirectory()) {
                scanDirectory(root, file, manifest);
            } else if (file.isFile()) {
                String sha256 = HESyncUtils.calculateSHA256(file);
                manifest.put(relPath, sha256);
            }
        }
    }

    // Rejects paths that resolve outside the cinematics folder
    private static boolean isInsideRoot(File file) {
        try {
            // Normalizing both sides collapses '..' segments, so a requested path like '../x'
            // resolves beside the cinematics folder and fails the prefix test.
            return file.toPath().toAbsolutePath().normalize()
                .startsWith(ROOT.toPath().toAbsolutePath().normalize());
        } catch (InvalidPathException e) {
            return false;
        }
    }

    public static void handleRequestFiles(List<String> neededFiles) {
        // Reading and chunking run on their own thread so large files do not stall the thread that
        // dispatched this handler. The completion marker is sent after the loop even when paths
        // were skipped or failed to read.
        new Thread(() -> {
            for (String relPath : neededFiles) {
                File file = new File(ROOT, relPath);

                if (isInsideRoot(file) && file.exists() && file.isFile()) {
                    try {
                        byte[] allBytes = Files.readAllBytes(file.toPath());
                        // Math.max keeps an empty file at one chunk: 0 bytes would give 0 chunks,
                        // but here one zero-length chunk is sent, so the server still creates the
                        // file.
                        int totalChunks = Math.max(1, (allBytes.length + CHUNK_SIZE - 1) / CHUNK_SIZE);

                        for (int i = 0; i < totalChunks; i++) {
                            int offset = i * CHUNK_SIZE;
                            int length = Math.min(CHUNK_SIZE, allBytes.length - offset);
                            byte[] chunk = new byte[length];
                            System.arraycopy(allBytes, offset, chunk, 0, length);

                            PacketDistributor.sendToServer(new FileChunkPayload(relPath, i, totalChunks, chunk));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Notify server that all files have been sent
            PacketDistributor.sendToServer(new AllFilesUploadedPayload());
        }, "LumieraSync-ClientUploader").start();
    }

    public static void handleFriendCutsceneManifest(List<String> validFiles) {
        Set<String> validSet = new HashSet<>(validFiles);
        if (ROOT.exists() && ROOT.isDirectory()) {
            cleanupFriendOrphanFiles(ROOT, ROOT, validSet);
        }
    }

    private static void cleanupFriendOrphanFiles(File root, File current, Set<String> validSet) {
        File[] files = current.listFiles();
        if (files == null) return;

        for (File f : files) {
            String relPath = root.toPath().relativize(f.toPath()).toString().replace('\\', '/');
            
            // Uses the friend ignore rule, which can differ from the upload rule, so some paths
            // are left untouched here though they would be skipped or sent on upload.
            if (HESyncUtils.isFriendIgnored(relPath)) {
                continue;
            }

            if (f.isDirectory()) {
                cleanupFriendOrphanFiles(root, f, validSet);
                // Children are cleaned first, so a folder emptied by this same pass is removed
                // immediately.
                File[] remaining = f.listFiles();
                if (remaining != null && remaining.length == 0) {
                    f.delete();
                }
            } else if (f.isFile()) {
                if (!validSet.contains(relPath)) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Each file arrives whole in one payload; writing truncates any existing file, and paths
     * escaping ROOT are dropped without a message.
     */
    public static void handleFriendCutsceneFile(String relPath, byte[] data) {
        File target = new File(ROOT, relPath);
        if (!isInsideRoot(target)) {
            return;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        try (FileOutputStream fos = new FileOutputStream(target)) {
            fos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void handleFriendCutscenesDone() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.literal("§a[LumieraSync] Cinematics synchronized from server!§r"));
        }
        PacketDistributor.sendToServer(new FriendAckPayload());
    }
}
