package net.zalrivik.syncup.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Buffers incoming chunks per track name and writes the file once every index from 0 to
 * totalChunks-1 is present.
 */
public class FileAssembler {
    private final ConcurrentMap<String, ConcurrentMap<Integer, byte[]>> activeUploads = new ConcurrentHashMap<>();

    /**
     * Receives a file data chunk, stores it, and checks if assembly is complete.
     *
     * @param trackName The name of the track file to assemble.
     * @param chunkIndex Index of this chunk.
     * @param totalChunks Total chunks expected for this file.
     * @param data Chunk data bytes.
     * @param targetDirectory Target folder to store the assembled file.
     * @return True if the file has been completely assembled and saved, false if waiting for more chunks.
     */
    public boolean appendChunk(String trackName, int chunkIndex, int totalChunks, byte[] data, Path targetDirectory) {
        // Chunks are keyed by track name alone, so all chunks carrying the same name go into one
        // buffer.
        ConcurrentMap<Integer, byte[]> chunks = activeUploads.computeIfAbsent(trackName, k -> new ConcurrentHashMap<>());
        // A repeated index replaces the earlier data for that index.
        chunks.put(chunkIndex, data);

        // The size test is only a gate. An index outside 0..totalChunks-1 still counts toward the
        // size, so the loop below must check each index.
        if (chunks.size() >= totalChunks) {
            // Assemble them in index order
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                for (int i = 0; i < totalChunks; i++) {
                    byte[] c = chunks.get(i);
                    if (c == null) {
                        // The buffer is kept, so a later chunk that fills the gap can still
                        // complete the file.
                        return false; // Missing chunks
                    }
                    baos.write(c);
                }

                byte[] full = baos.toByteArray();

                // Safe path traversal normalization
                Path absDir = targetDirectory.toAbsolutePath().normalize();
                Path file = absDir.resolve(trackName).normalize();

                // The name is resolved against the normalized folder, so a name such as "../x"
                // that ends up outside it is refused.
                if (!file.startsWith(absDir)) {
                    System.err.println("[SyncUp] Security alert: path traversal blocked for " + trackName);
                    return false;
                }

                Files.createDirectories(absDir);
                Files.write(file, full);
                
                activeUploads.remove(trackName);
                System.out.println("[SyncUp] Successfully assembled and saved: " + file + " (" + full.length + " bytes)");
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                // After a failed write the buffer is dropped, and the whole file has to be sent
                // again.
                activeUploads.remove(trackName);
            }
        }
        return false;
    }

    /**
     * Cancels an active upload receive buffer.
     */
    public void cancel(String trackName) {
        activeUploads.remove(trackName);
    }
}
