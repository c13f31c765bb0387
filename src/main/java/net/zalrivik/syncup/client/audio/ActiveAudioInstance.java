/*
 * Plays one OGG Vorbis sound through its own OpenAL source and buffer. create decodes the
 * requested span into memory, down-mixes it to mono for positioned playback, uploads it and starts
 * the source at zero gain. update, called each client tick, sets the gain as the product of
 * fade-in, fade-out, stop-fade, distance and master volume factors. triggerStop starts a timed
 * fade, and stopImmediate releases the OpenAL objects once and marks the instance finished, after
 * which update does nothing. Timing uses wall-clock milliseconds since construction, not the
 * source's playback position.
 */
package net.zalrivik.syncup.client.audio;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.zalrivik.syncup.network.payload.PlayAudioPayload;

import org.lwjgl.openal.AL10;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * Represents a single currently-playing Fast Play audio track.
 * Manages the OpenAL buffer, source, and multiplier calculations.
 */
public class ActiveAudioInstance {

    private final String trackName;
    private final PlayAudioPayload payload;
    private final int sourceId;
    /**
     * OpenAL handles owned by this instance and released only in stopImmediate.
     */
    private final int bufferId;

    /**
     * Wall-clock time in ms taken right after alSourcePlay in create; all fade timing is measured
     * from it.
     */
    private final long startTime;
    private final float trackDurationSeconds;
    /**
     * End of playback in track seconds: the whole track for a literal end, otherwise the requested
     * end capped at the track length.
     */
    private final float effectiveEndSeconds;

    /**
     * Stop-fade settings written by triggerStop and read by update.
     */
    private boolean isStopping = false;
    private long stopStartTime = 0;
    private float stopDuration = 0;
    private boolean stopHasEasing = false;
    private float stopEasingStrength = 0.5f;

    /**
     * Once set, update and stopImmediate return at once, so the OpenAL handles are never deleted
     * twice.
     */
    private boolean isFinished = false;

    private ActiveAudioInstance(String trackName, PlayAudioPayload payload, int sourceId, int bufferId, float trackDuration, float effectiveEnd) {
        this.trackName = trackName;
        this.payload = payload;
        this.sourceId = sourceId;
        this.bufferId = bufferId;
        this.trackDurationSeconds = trackDuration;
        this.effectiveEndSeconds = effectiveEnd;
        this.startTime = System.currentTimeMillis();
    }

    public static ActiveAudioInstance create(Path filePath, PlayAudioPayload payload) {
        int bufferId = 0;
        int sourceId = 0;
        ShortBuffer pcm = null;
        ShortBuffer monoBuffer = null;

        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer error = stack.mallocInt(1);
            // On failure the handle is 0 and error holds the stb_vorbis error code.
            long decoder = STBVorbis.stb_vorbis_open_filename(filePath.toAbsolutePath().toString(), error, null);
            if (decoder == 0L) {
                System.err.println("[SyncUp] Failed to open OGG Vorbis file: " + filePath + " (code " + error.get(0) + ")");
                return null;
            }

            try {
                STBVorbisInfo info = STBVorbisInfo.malloc(stack);
                STBVorbis.stb_vorbis_get_info(decoder, info);

                int channels = info.channels();
                int sampleRate = info.sample_rate();

                // Length is counted in frames, one sample per channel; for example 441000 frames
                // at 44100 Hz gives 10 s.
                int totalFrames = STBVorbis.stb_vorbis_stream_length_in_samples(decoder);
                float totalSeconds = (float) totalFrames / sampleRate;
                float effectiveEnd = payload.isEndLiteral() ? totalSeconds : Math.min(payload.endSeconds(), totalSeconds);

                // Clamped to the last frame and then to 0; for example a 2.5 s start at 44100 Hz
                // gives frame 110250.
                int startFrame = (int) Math.min(payload.startSeconds() * sampleRate, totalFrames - 1);
                if (startFrame < 0) startFrame = 0;

                // Takes the lesser of the frames left after startFrame and the requested span. For
                // example, 2 s to 5 s at 44100 Hz gives 132300 frames; a start at or past the end
                // gives zero or less, and no instance is created.
                int framesToPlay = (int) Math.min((totalFrames - startFrame), (effectiveEnd - payload.startSeconds()) * sampleRate);
                if (framesToPlay <= 0) {
                    return null;
                }

                if (startFrame > 0) {
                    STBVorbis.stb_vorbis_seek_frame(decoder, startFrame);
                }

                // Sized for framesToPlay interleaved frames, so decoding stops at the requested
                // span; the count it returns is in frames, not shorts.
                pcm = MemoryUtil.memAllocShort(framesToPlay * channels);
                int samplesRead = STBVorbis.stb_vorbis_get_samples_short_interleaved(decoder, channels, pcm);
                if (samplesRead <= 0) {
                    return null;
                }

                pcm.position(0);
                // The limit is in shorts: frames read times channels.
                pcm.limit(samplesRead * channels);

                int alFormat;
                ShortBuffer uploadBuffer;
                // OpenAL positions only mono buffers, so positioned playback averages left and
                // right in int arithmetic, which cannot overflow; for example 1000 and -200 give
                // 400.
                if (!payload.isStereo() && channels == 2) {
                    // Spatial playback: down-mix stereo to mono
                    monoBuffer = MemoryUtil.memAllocShort(samplesRead); // 1 sample per frame
                    for (int i = 0; i < samplesRead; i++) {
                        short left = pcm.get();
                        short right = pcm.get();
                        monoBuffer.put((short) ((left + right) / 2));
                    }
                    monoBuffer.flip();

                    uploadBuffer = monoBuffer;
                    alFormat = AL10.AL_FORMAT_MONO16;
                } else if (channels == 1) {
                    uploadBuffer = pcm;
                    alFormat = AL10.AL_FORMAT_MONO16;
                } else {
                    uploadBuffer = pcm;
                    alFormat = AL10.AL_FORMAT_STEREO16;
                }

                bufferId = AL10.alGenBuffers();
                // alBufferData copies the samples into OpenAL, so the native buffers can be freed
                // in the finally block once create returns.
                AL10.alBufferData(bufferId, alFormat, uploadBuffer, sampleRate);

                sourceId = AL10.alGenSources();
                AL10.alSourcei(sourceId, AL10.AL_BUFFER, bufferId);

                AL10.alSourcef(sourceId, AL10.AL_PITCH, payload.pitch());
                // A rolloff of 0 turns off OpenAL's own distance attenuation; update applies a
                // linear falloff through the gain instead.
                AL10.alSourcef(sourceId, AL10.AL_ROLLOFF_FACTOR, 0.0f);

                if (payload.isStereo()) {
                    // A listener-relative source at the origin follows the player, so it is heard
                    // without direction.
                    AL10.alSourcei(sourceId, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
                    AL10.alSource3f(sourceId, AL10.AL_POSITION, 0, 0, 0);
                } else {
                    AL10.alSourcei(sourceId, AL10.AL_SOURCE_RELATIVE, AL10.AL_FALSE);
                    // An absolute world position lets OpenAL derive direction relative to the
                    // listener.
                    AL10.alSource3f(sourceId, AL10.AL_POSITION, (float) payload.posX(), (float) payload.posY(), (float) payload.posZ());
                }

                // Start silent; update() sets the real gain each tick
                AL10.alSourcef(sourceId, AL10.AL_GAIN, 0.0f);

                AL10.alSourcePlay(sourceId);

                return new ActiveAudioInstance(payload.trackName(), payload, sourceId, bufferId, totalSeconds, effectiveEnd);
            } finally {
                // Closes the decoder on every exit from the inner block, including the early null
                // returns.
                STBVorbis.stb_vorbis_close(decoder);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After an exception, only the OpenAL objects already created are released; a handle
            // still at 0 was never generated.
            if (sourceId != 0) {
                AL10.alSourceStop(sourceId);
                AL10.alSourcei(sourceId, AL10.AL_BUFFER, 0);
                AL10.alDeleteSources(sourceId);
            }
            if (bufferId != 0) {
                AL10.alDeleteBuffers(bufferId);
            }
            return null;
        } finally {
            // Native PCM memory is freed on every exit, whether create succeeded or not.
            if (monoBuffer != null) {
                MemoryUtil.memFree(monoBuffer);
            }
            if (pcm != null) {
                MemoryUtil.memFree(pcm);
            }
        }
    }

    public void update() {
        if (isFinished) return;

        // A source that OpenAL already reports as stopped, because its data ran out, ends the
        // instance.
        int state = AL10.alGetSourcei(sourceId, AL10.AL_SOURCE_STATE);
        if (state == AL10.AL_STOPPED) {
            stopImmediate();
            return;
        }

        long now = System.currentTimeMillis();
        float elapsed = (float) (now - startTime) / 1000.0f;
        // Real-time length of the span is track seconds divided by pitch; for example 2 s to 5 s
        // at pitch 1.5 lasts 2 s.
        float playDuration = (effectiveEndSeconds - payload.startSeconds()) / payload.pitch();

        if (elapsed >= playDuration) {
            stopImmediate();
            return;
        }

        float startMult = 1.0f;
        if (payload.hasStartEasing() && payload.startEasingDuration() > 0) {
            // Fade-in progress runs from 0 to 1 over startEasingDuration seconds, and the factor
            // stays 1 afterwards.
            float u = elapsed / payload.startEasingDuration();
            if (u < 1.0f) {
                startMult = AudioMath.getHalfMultiplier(u, payload.startEasingStrength());
            }
        }

        float endMult = 1.0f;
        if (payload.hasEndEasing() && payload.endEasingDuration() > 0) {
            // Fade-out uses the time remaining: with 4 s left and a 5 s easing, u is 0.8, and it
            // falls to 0 at the end.
            float timeLeft = playDuration - elapsed;
            if (timeLeft < payload.endEasingDuration()) {
                float u = Math.max(0, (timeLeft / payload.endEasingDuration()));
                endMult = AudioMath.getHalfMultiplier(u, payload.endEasingStrength());
            }
        }

        float stopMult = 1.0f;
        if (isStopping) {
            float stopElapsed = (now - stopStartTime) / 1000.0f;
            // Once the fade has run its full duration, the instance ends.
            if (stopDuration <= 0 || stopElapsed >= stopDuration) {
                stopImmediate();
                return;
            }
            if (stopHasEasing) {
                // u falls from 1 to 0 over the stop fade, so the curve goes from full volume to
                // silence; without easing the fall is linear, for example 0.5 halfway through.
                float u = 1.0f - (stopElapsed / stopDuration);
                stopMult = AudioMath.getHalfMultiplier(u, stopEasingStrength);
            } else {
                stopMult = 1.0f - (stopElapsed / stopDuration);
            }
        }

        float spatialMult = 1.0f;
        if (!payload.isStereo()) {
            var mc = Minecraft.getInstance();
            // With no player, the spatial factor stays 1.
            if (mc.player != null) {
                Vec3 playerPos = mc.player.position();
                Vec3 soundPos = new Vec3(payload.posX(), payload.posY(), payload.posZ());
                float dist = (float) playerPos.distanceTo(soundPos);

                // Full volume inside maxVolZone, a linear falloff to 0 at distance, and silence
                // beyond it. For example, with zone 4, distance 20 and the player 12 away, the
                // factor is 1 - 8/16 = 0.5; a range of zero or less gives 0.
                if (dist <= payload.maxVolZone()) {
                    spatialMult = 1.0f;
                } else if (dist <= payload.distance()) {
                    float range = payload.distance() - payload.maxVolZone();
                    spatialMult = range > 0 ? (1.0f - (dist - payload.maxVolZone()) / range) : 0.0f;
                } else {
                    spatialMult = 0.0f;
                }
            }
        }

        var mc = Minecraft.getInstance();
        // Read every tick, so a change to the game's master slider applies at once.
        float masterVolume = mc.options.getSoundSourceVolume(SoundSource.MASTER);

        float totalGain = payload.volume() * startMult * endMult * stopMult * spatialMult * masterVolume;
        // Clamped because OpenAL rejects a negative gain.
        AL10.alSourcef(sourceId, AL10.AL_GAIN, Math.max(0.0f, totalGain));
    }

    public void triggerStop(float duration, boolean hasEasing, float easingStrength) {
        // A duration of zero or less stops the sound immediately instead of fading.
        if (duration <= 0) {
            stopImmediate();
        } else {
            // Calling this again restarts the fade from now with the new settings.
            isStopping = true;
            stopStartTime = System.currentTimeMillis();
            stopDuration = duration;
            stopHasEasing = hasEasing;
            stopEasingStrength = easingStrength;
        }
    }

    public void stopImmediate() {
        if (isFinished) return;
        isFinished = true;
        // The order is stop, detach, then delete; OpenAL refuses to delete a buffer that a source
        // still uses.
        AL10.alSourceStop(sourceId);
        AL10.alSourcei(sourceId, AL10.AL_BUFFER, 0); // Explicitly unlink buffer from source
        AL10.alDeleteSources(sourceId);
        AL10.alDeleteBuffers(bufferId);
    }

    public boolean isFinished() {
        return isFinished;
    }

    public String getTrackName() {
        return trackName;
    }
}
