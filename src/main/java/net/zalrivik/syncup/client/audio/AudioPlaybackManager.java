/*
 * Keeps the list of playing ActiveAudioInstance objects and routes play and stop requests to them.
 * play decodes and starts a sound on a background task. It adds the instance only if no
 * stopAllImmediately has run since the request, which the generation counter tracks; otherwise the
 * sound is stopped on the client thread. clientTick updates each instance and drops the finished
 * ones, and stop starts fades on the instances that match.
 */
package net.zalrivik.syncup.client.audio;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.zalrivik.syncup.network.payload.PlayAudioPayload;
import net.zalrivik.syncup.network.payload.StopAudioPayload;
import net.zalrivik.syncup.storage.SyncUpPaths;

/**
 * Global manager of active audio instances.
 */
public class AudioPlaybackManager {

    /**
     * Because the list is copy-on-write, the loops in stop and clientTick iterate over a snapshot
     * and can remove entries without ConcurrentModificationException.
     */
    private static final List<ActiveAudioInstance> activeInstances = new CopyOnWriteArrayList<>();

    /** Bumped by stopAllImmediately(), so play tasks started before it do not add their instance. */
    private static final AtomicInteger generation = new AtomicInteger();

    public static void play(PlayAudioPayload payload) {
        // Read on the calling thread before the task is queued, so a stopAllImmediately that
        // arrives during decoding is detected when the task finishes.
        int gen = generation.get();
        // Decoding and OpenAL setup run on CompletableFuture's default async executor, off the
        // calling thread.
        CompletableFuture.runAsync(() -> {
            var mc = Minecraft.getInstance();
            Path downloadDir = SyncUpPaths.getClientDownloadsDir(mc.gameDirectory.toPath());
            if (!isWithinDir(downloadDir, payload.trackName())) {
                System.err.println("[SyncUp FastPlay] Invalid track name: " + payload.trackName());
                return;
            }
            Path file = downloadDir.resolve(payload.trackName());
            if (!Files.exists(file)) {
                System.err.println("[SyncUp FastPlay] Audio file not found locally: " + payload.trackName() + " (looked in " + downloadDir + ")");
                return;
            }

            ActiveAudioInstance instance = ActiveAudioInstance.create(file, payload);
            if (instance != null) {
                boolean added;
                // The check and the add share the lock that stopAllImmediately holds, so no
                // instance can slip in after that method clears the list.
                synchronized (activeInstances) {
                    added = gen == generation.get() && activeInstances.add(instance);
                }
                if (!added) {
                    // A rejected sound is released on the client thread through mc.execute, not on
                    // this worker.
                    mc.execute(instance::stopImmediate);
                    return;
                }
                System.out.println("[SyncUp FastPlay] Started playback of " + payload.trackName() + " (stereo=" + payload.isStereo() + ")");
            } else {
                System.err.println("[SyncUp FastPlay] Failed to create audio instance for " + file);
            }
        });
    }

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

    public static void stop(StopAudioPayload payload) {
        // "all", in any case, matches every instance; any other name matches case-insensitively,
        // so every instance of that track fades.
        boolean all = "all".equalsIgnoreCase(payload.trackName());
        for (ActiveAudioInstance instance : activeInstances) {
            if (all || instance.getTrackName().equalsIgnoreCase(payload.trackName())) {
                instance.triggerStop(payload.duration(), payload.hasEasing(), payload.easingStrength());
            }
        }
    }

    public static void clientTick() {
        for (ActiveAudioInstance instance : activeInstances) {
            // update may finish the instance itself, in which case it is removed in the same tick.
            instance.update();
            if (instance.isFinished()) {
                activeInstances.remove(instance);
            }
        }
    }

    public static void stopAllImmediately() {
        synchronized (activeInstances) {
            // Incrementing before stopping makes any play task still decoding discard its result.
            generation.incrementAndGet();
            for (ActiveAudioInstance instance : activeInstances) {
                instance.stopImmediate();
            }
            activeInstances.clear();
        }
    }
}
