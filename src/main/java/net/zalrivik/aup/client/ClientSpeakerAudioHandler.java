/*
 * Plays speaker tracks on the client, keyed by the server's track id, in two registries. Ids
 * ending in ".ogg" are loaded from a local file on a background task; any other id is parsed as a
 * resource location and played through the game's sound manager. Stop, pause and update payloads
 * act on every instance at the payload's speaker position, with stop and pause also filtering by
 * sound id ignoring case, where null or blank means all. onClientTick feeds file instances the
 * game tick and drops finished or inactive entries. Both maps are concurrent because file tracks
 * are added from the background task.
 */
package net.zalrivik.aup.client;

import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.zalrivik.aup.client.audio.ActiveSpeakerAudioInstance;
import net.zalrivik.aup.client.audio.AdvancedSoundInstance;
import net.zalrivik.aup.compat.SyncUpHelper;
import net.zalrivik.aup.network.payload.PauseSpeakerAudioPayload;
import net.zalrivik.aup.network.payload.PlaySpeakerAudioPayload;
import net.zalrivik.aup.network.payload.StopSpeakerAudioPayload;
import net.zalrivik.aup.network.payload.UpdateSpeakerAudioPayload;

public class ClientSpeakerAudioHandler {

    private static final Map<UUID, ActiveSpeakerAudioInstance> OPENAL_TRACKS = new ConcurrentHashMap<>();
    private static final Map<UUID, AdvancedSoundInstance> VANILLA_TRACKS = new ConcurrentHashMap<>();

    /**
     * Advanced by stopAll, so that a file track created after it does not keep playing.
     */
    private static volatile int session;

    public static void handlePlayAudio(PlaySpeakerAudioPayload payload) {
        String soundId = payload.soundId();

        // The check ignores case, so "Song.OGG" also takes the file path.
        if (soundId.toLowerCase().endsWith(".ogg")) {
            // The session is captured before going async, so the task can tell whether stopAll ran
            // meanwhile.
            int playSession = session;
            CompletableFuture.runAsync(() -> {
                Path file = SyncUpHelper.findClientTrackFile(soundId);
                if (file == null) {
                    // A file that is not found only logs; no track is registered, so later stop or
                    // pause payloads find nothing.
                    System.err.println("[AUP] Audio file not found locally on client: " + soundId);
                    return;
                }
                ActiveSpeakerAudioInstance instance = ActiveSpeakerAudioInstance.create(file, payload);
                if (instance != null) {
                    // The put comes before the session check, so an entry added after stopAll
                    // cleared the map is still caught: captured session 4 against current 5
                    // removes and stops it. The two-argument remove deletes the entry only if it
                    // still maps to this instance.
                    OPENAL_TRACKS.put(payload.trackId(), instance);
                    if (playSession != session) {
                        OPENAL_TRACKS.remove(payload.trackId(), instance);
                        instance.stopImmediate();
                    }
                }
            });
        } else {
            Minecraft mc = Minecraft.getInstance();
            // Without a loaded world, vanilla sounds are not started.
            if (mc.level == null) return;

            ResourceLocation loc = ResourceLocation.tryParse(soundId);
            // An id that does not parse is dropped without a message.
            if (loc == null) return;

            AdvancedSoundInstance instance = new AdvancedSoundInstance(
                    loc,
                    payload.speakerPos(),
                    payload.facing(),
                    payload.blockRad(),
                    payload.pitch(),
                    payload.maxVolZone(),
                    payload.volume(),
                    soundId
            );
            mc.getSoundManager().play(instance);
            VANILLA_TRACKS.put(payload.trackId(), instance);
        }
    }

    public static void handleStopAudio(StopSpeakerAudioPayload payload) {
        String soundId = payload.soundId();
        boolean stopAll = soundId == null || soundId.isBlank();

        // Weakly consistent iteration tolerates file tracks being added concurrently.
        for (ActiveSpeakerAudioInstance instance : OPENAL_TRACKS.values()) {
            if (instance.getSpeakerPos().equals(payload.speakerPos())) {
                if (stopAll || soundId.equalsIgnoreCase(instance.getSoundId())) {
                    // File tracks can fade out over the given duration, while vanilla sounds stop
                    // without a fade.
                    instance.triggerStop(payload.fadeDuration());
                }
            }
        }

        for (AdvancedSoundInstance instance : VANILLA_TRACKS.values()) {
            if (instance.getSpeakerPos().equals(payload.speakerPos())) {
                if (stopAll || soundId.equalsIgnoreCase(instance.getSoundId())) {
                    instance.stopSound();
                }
            }
        }
    }

    public static void handlePauseAudio(PauseSpeakerAudioPayload payload) {
        String soundId = payload.soundId();
        boolean all = soundId == null || soundId.isBlank();

        for (ActiveSpeakerAudioInstance instance : OPENAL_TRACKS.values()) {
            if (instance.getSpeakerPos().equals(payload.speakerPos())) {
                if (all || soundId.equalsIgnoreCase(instance.getSoundId())) {
                    instance.setPaused(payload.pause());
                }
            }
        }

        for (AdvancedSoundInstance instance : VANILLA_TRACKS.values()) {
            if (instance.getSpeakerPos().equals(payload.speakerPos())) {
                if (all || soundId.equalsIgnoreCase(instance.getSoundId())) {
                    instance.setPaused(payload.pause());
                }
            }
        }
    }

    /**
     * Updates ignore the sound id and apply to every track at that speaker.
     */
    public static void handleUpdateAudio(UpdateSpeakerAudioPayload payload) {
        for (ActiveSpeakerAudioInstance instance : OPENAL_TRACKS.values()) {
            if (instance.getSpeakerPos().equals(payload.speakerPos())) {
                instance.updateSettings(payload.blockRad(), payload.volume(), payload.pitch(), payload.maxVolZone());
            }
        }

        for (AdvancedSoundInstance instance : VANILLA_TRACKS.values()) {
            if (instance.getSpeakerPos().equals(payload.speakerPos())) {
                instance.updateSettings(payload.blockRad(), payload.volume(), payload.pitch(), payload.maxVolZone());
            }
        }
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Falls back to tick 0 when no world is loaded.
        long gameTick = mc.level != null ? mc.level.getGameTime() : 0L;

        // One pass updates each file instance and then removes it if it reports finished.
        OPENAL_TRACKS.values().removeIf(instance -> {
            instance.update(gameTick);
            return instance.isFinished();
        });

        if (mc.getSoundManager() != null) {
            // Vanilla entries leave once the sound manager no longer reports them active, which
            // includes after stopSound.
            VANILLA_TRACKS.entrySet().removeIf(entry -> !mc.getSoundManager().isActive(entry.getValue()));
        }
    }

    public static void stopAll() {
        // Incremented before clearing, so a background task that registers afterwards sees the
        // mismatch and stops itself.
        session++;
        for (ActiveSpeakerAudioInstance instance : OPENAL_TRACKS.values()) {
            instance.stopImmediate();
        }
        OPENAL_TRACKS.clear();

        for (AdvancedSoundInstance instance : VANILLA_TRACKS.values()) {
            instance.stopSound();
        }
        VANILLA_TRACKS.clear();
    }
}
