package net.zalrivik.syncup.network;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

public class ChunkSender {

    public static final int CHUNK_SIZE = 32 * 1024; // 32 KB per chunk

    public interface ChunkConsumer {
        void accept(String trackName, int chunkIndex, int totalChunks, byte[] data);
    }

    /**
     * Reads a file and sends it in chunks to a target consumer asynchronously.
     *
     * @param file The file to send.
     * @param trackName The name of the track being sent (to assemble at destination).
     * @param consumer Consumer that accepts (trackName, chunkIndex, totalChunks, data).
     * @param progressCallback Optional callback to report transmission progress ratio (0-1).
     * @return CompletableFuture that completes when the sending completes.
     */
    public static CompletableFuture<Void> sendFile(Path file, String trackName, ChunkConsumer consumer, Consumer<Float> progressCallback) {
        return CompletableFuture.runAsync(() -> {
            try {
                byte[] allBytes = Files.readAllBytes(file);
                // Rounds up so a partial tail gets its own chunk, e.g. 70,000 bytes gives 3 chunks
                // of 32768, 32768 and 4464 bytes.
                int totalChunks = (int) Math.ceil((double) allBytes.length / CHUNK_SIZE);
                // An empty file still goes out as one zero-length chunk, so the receiver sees
                // totalChunks = 1 and can finish the file.
                if (totalChunks == 0) totalChunks = 1;

                for (int i = 0; i < totalChunks; i++) {
                    int start = i * CHUNK_SIZE;
                    int end = Math.min(start + CHUNK_SIZE, allBytes.length);
                    byte[] slice = Arrays.copyOfRange(allBytes, start, end);

                    consumer.accept(trackName, i, totalChunks, slice);

                    if (progressCallback != null) {
                        // Reaches exactly 1.0 only after the last chunk; listeners treat values of
                        // 1.0 or more as done.
                        float progress = (float) (i + 1) / totalChunks;
                        progressCallback.accept(progress);
                    }

                    // Rate limiting: wait 5ms between chunks
                    Thread.sleep(5);
                }
            } catch (IOException | InterruptedException e) {
                // Errors are printed and the future completes exceptionally when the file was
                // not fully sent.
                e.printStackTrace();
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                throw new CompletionException(e);
            }
        });
    }
}
