/*
 * Decodes a span of an Ogg Vorbis file into one OpenAL buffer and source, then plays that clip
 * from a speaker block in the world. create decodes the span, downmixes it to mono, uploads it and
 * places the source at the speaker's front face with zero gain. The owner then calls update
 * repeatedly; it starts playback once the client tick reaches the scheduled start, then recomputes
 * gain from fades, a stop fade, listener distance and the records volume slider. updateSettings,
 * setPaused and triggerStop change state that the next update reads, and stopImmediate releases
 * the OpenAL objects only once.
 */
package net.zalrivik.aup.client.audio;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.zalrivik.aup.network.payload.PlaySpeakerAudioPayload;

import org.lwjgl.openal.AL10;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

public class ActiveSpeakerAudioInstance {

    private final UUID trackId;
    private final BlockPos speakerPos;
    private final String soundId;
    private final PlaySpeakerAudioPayload payload;
    private final int sourceId;
    private final int bufferId;
    /**
     * Client game tick at which update first plays the source.
     */
    private final long startTick;
    private final float trackDuration;

    /**
     * End of the played span in seconds within the file, never beyond the file's length.
     */
    private final float effectiveEnd;
    private final int sampleRate;

    /**
     * Live settings, seeded from the payload and replaced by updateSettings; update reads them on
     * every call.
     */
    private float currentBlockRad;
    private float currentVolume;
    private float currentPitch;
    private int currentMaxVolZone;

    private boolean startedPlayback = false;
    /**
     * Wall-clock bookkeeping: played time is now minus playbackStartWallTimeMs minus
     * totalPausedDurationMs.
     */
    private long playbackStartWallTimeMs = 0;
    private boolean isPaused = false;
    private long pauseStartWallTimeMs = 0;
    private long totalPausedDurationMs = 0;
    private boolean isStopping = false;
    private long stopStartWallTimeMs = 0;
    private float stopFadeDuration = 0;
    private boolean isFinished = false;

    /**
     * World position of the source, half a block out from the speaker's centre toward its facing.
     */
    private final double soundX, soundY, soundZ;

    private ActiveSpeakerAudioInstance(UUID trackId, BlockPos speakerPos, String soundId,
                                       PlaySpeakerAudioPayload payload, int sourceId, int bufferId,
                                       long startTick, float trackDuration, float effectiveEnd,
                                       int sampleRate, double soundX, double soundY, double soundZ) {
        this.trackId = trackId;
        this.speakerPos = speakerPos;
        this.soundId = soundId;
        this.payload = payload;
        this.sourceId = sourceId;
        this.bufferId = bufferId;
        this.startTick = startTick;
        this.trackDuration = trackDuration;
        this.effectiveEnd = effectiveEnd;
        this.sampleRate = sampleRate;
        this.soundX = soundX;
        this.soundY = soundY;
        this.soundZ = soundZ;
        this.currentBlockRad = payload.blockRad();
        this.currentVolume = payload.volume();
        this.currentPitch = payload.pitch();
        this.currentMaxVolZone = payload.maxVolZone();
    }

    /**
     * Returns null when the file cannot be opened, the requested span is empty, nothing decodes or
     * any step throws; on success the caller owns the OpenAL source and buffer and releases them
     * through stopImmediate.
     */
    public static ActiveSpeakerAudioInstance create(Path filePath, PlaySpeakerAudioPayload payload) {
        int sourceId = 0, bufferId = 0;
        ShortBuffer pcm = null, monoBuffer = null;

        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer error = stack.mallocInt(1);
            long decoder = STBVorbis.stb_vorbis_open_filename(filePath.toAbsolutePath().toString(), error, null);
            if (decoder == 0) {
                System.err.println("[AUP] Failed to open Vorbis file: " + filePath + " (error " + error.get(0) + ")");
                return null;
            }
            try {
                STBVorbisInfo info = STBVorbisInfo.malloc(stack);
                STBVorbis.stb_vorbis_get_info(decoder, info);
                int channels = info.channels();
                int sampleRate = info.sample_rate();
                int totalFrames = STBVorbis.stb_vorbis_stream_length_in_samples(decoder);
                float totalSeconds = (float) totalFrames / sampleRate;
                // A literal end flag or a nonpositive end plays to the end of the file; otherwise
                // the end is capped at the file length.
                float effectiveEnd = (payload.isEndLiteral() || payload.endSeconds() <= 0.0f) ? totalSeconds : Math.min(payload.endSeconds(), totalSeconds);
                int startFrame = (int) Math.min(payload.startSeconds() * sampleRate, totalFrames - 1);
                if (startFrame < 0) startFrame = 0;
                // Frames are limited both by what remains after startFrame and by the requested
                // span, e.g. a 10 s file at 44100 Hz with start 2 and end 8 gives startFrame 88200
                // and min(352800, 264600) = 264600 frames.
                int framesToPlay = (int) Math.min(totalFrames - startFrame, (effectiveEnd - payload.startSeconds()) * sampleRate);
                // An empty span, such as a start at or after the end, yields null; the inner
                // finally still closes the decoder.
                if (framesToPlay <= 0) return null;
                if (startFrame > 0) STBVorbis.stb_vorbis_seek_frame(decoder, startFrame);
                pcm = MemoryUtil.memAllocShort(framesToPlay * channels);
                // The buffer holds framesToPlay frames per channel, so decoding stops at the end
                // of the span; the return value counts frames, not individual samples.
                int samplesRead = STBVorbis.stb_vorbis_get_samples_short_interleaved(decoder, channels, pcm);
                if (samplesRead <= 0) return null;
                pcm.position(0);
                // The limit is frames times channels because samples are interleaved, e.g. 1000
                // stereo frames occupy 2000 shorts.
                pcm.limit(samplesRead * channels);
                int alFormat;
                ShortBuffer uploadBuffer;
                if (channels >= 2) {
                    // Downmix all channels to mono so OpenAL can position the source in 3D
                    monoBuffer = MemoryUtil.memAllocShort(samplesRead);
                    // Reads each frame's channel samples in order from the interleaved buffer and
                    // stores their average.
                    for (int i = 0; i < samplesRead; i++) {
                        int sum = 0;
                        for (int c = 0; c < channels; c++) sum += pcm.get();
                        // The sum is taken in int so it cannot overflow a short: 30000 + 30000 =
                        // 60000, and dividing by the channel count gives 30000.
                        monoBuffer.put((short) (sum / channels));
                    }
                    monoBuffer.flip();
                    uploadBuffer = monoBuffer;
                    alFormat = AL10.AL_FORMAT_MONO16;
                } else {
                    uploadBuffer = pcm;
                    alFormat = AL10.AL_FORMAT_MONO16;
                }
                bufferId = AL10.alGenBuffers();
                // OpenAL copies the data here, which is why the outer finally can free pcm and
                // monoBuffer even on success.
                AL10.alBufferData(bufferId, alFormat, uploadBuffer, sampleRate);
                sourceId = AL10.alGenSources();
                AL10.alSourcei(sourceId, AL10.AL_BUFFER, bufferId);
                AL10.alSourcef(sourceId, AL10.AL_PITCH, payload.pitch());
                // Rolloff 0 disables OpenAL's own distance attenuation; update applies distance
                // falloff through gain instead.
                AL10.alSourcef(sourceId, AL10.AL_ROLLOFF_FACTOR, 0.0f);
                Direction facing = payload.facing();
                // e.g. a speaker at (10, 64, 10) facing north (step Z of -1) gives a source at
                // (10.5, 64.5, 10.0).
                double soundX = payload.speakerPos().getX() + 0.5 + facing.getStepX() * 0.5;
                double soundY = payload.speakerPos().getY() + 0.5 + facing.getStepY() * 0.5;
                double soundZ = payload.speakerPos().getZ() + 0.5 + facing.getStepZ() * 0.5;
                AL10.alSourcei(sourceId, AL10.AL_SOURCE_RELATIVE, AL10.AL_FALSE);
                AL10.alSource3f(sourceId, AL10.AL_POSITION, (float) soundX, (float) soundY, (float) soundZ);
                // Starts silent so nothing is heard until update computes a gain.
                AL10.alSourcef(sourceId, AL10.AL_GAIN, 0.0f);
                if (payload.loop()) {
                    AL10.alSourcei(sourceId, AL10.AL_LOOPING, AL10.AL_TRUE);
                }
                return new ActiveSpeakerAudioInstance(
                        payload.trackId(), payload.speakerPos(), payload.soundId(),
                        payload, sourceId, bufferId, payload.startTick(),
                        totalSeconds, effectiveEnd, sampleRate, soundX, soundY, soundZ);
            } finally {
                STBVorbis.stb_vorbis_close(decoder);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Releases whatever OpenAL objects were created before the failure, detaching the
            // buffer from the source first so it can be deleted.
            if (sourceId != 0) {
                AL10.alSourceStop(sourceId);
                AL10.alSourcei(sourceId, AL10.AL_BUFFER, 0);
                AL10.alDeleteSources(sourceId);
            }
            if (bufferId != 0) AL10.alDeleteBuffers(bufferId);
            return null;
        } finally {
            // Runs on every path, freeing the native sample memory that MemoryUtil allocated
            // outside the stack frame.
            if (monoBuffer != null) MemoryUtil.memFree(monoBuffer);
            if (pcm != null) MemoryUtil.memFree(pcm);
        }
    }

    public void update(long clientGameTick) {
        if (isFinished) return;

        long now = System.currentTimeMillis();
        if (!startedPlayback) {
            // Waits for the scheduled tick; if paused before starting, the wait lasts until
            // unpaused.
            if (clientGameTick < startTick || isPaused) return;
            startedPlayback = true;
            playbackStartWallTimeMs = now;
            AL10.alSourcePlay(sourceId);
        }

        // A source that stops while not paused has played to its end, so its resources are
        // released.
        int state = AL10.alGetSourcei(sourceId, AL10.AL_SOURCE_STATE);
        if (!isPaused && state == AL10.AL_STOPPED) {
            stopImmediate();
            return;
        }
        if (isPaused) {
            // Re-zeroed on each call so a paused source stays silent.
            AL10.alSourcef(sourceId, AL10.AL_GAIN, 0f);
            return;
        }

        float playDuration = effectiveEnd - payload.startSeconds();
        // Played time in track seconds: wall time since start, minus paused time, scaled by pitch;
        // e.g. 10 s of wall time at pitch 2 covers 20 s of audio.
        float effectiveElapsed = ((now - playbackStartWallTimeMs - totalPausedDurationMs) / 1000.0f) * currentPitch;

        // Non-looping playback is ended by the clock rather than by waiting for OpenAL to report
        // stopped.
        if (!payload.loop() && effectiveElapsed >= playDuration) {
            stopImmediate();
            return;
        }

        // Looping wraps the position into the current pass, e.g. 75 s elapsed over a 30 s span
        // gives 15 s, so fades repeat on each pass.
        float currentLoopElapsed = (payload.loop() && playDuration > 0) ? (effectiveElapsed % playDuration) : effectiveElapsed;

        float fadeInMult = 1.0f;
        if (payload.fadeInDuration() > 0 && currentLoopElapsed < payload.fadeInDuration()) {
            float u = currentLoopElapsed / payload.fadeInDuration();
            // With easing 0.5 the curve is squared sine, e.g. 1 s into a 2 s fade-in gives u 0.5
            // and a multiplier of 0.5.
            fadeInMult = AudioMath.getHalfMultiplier(u, 0.5f);
        }

        float fadeOutMult = 1.0f;
        if (payload.fadeOutDuration() > 0) {
            float timeLeft = playDuration - currentLoopElapsed;
            if (timeLeft < payload.fadeOutDuration()) {
                // Mirrors the fade-in on the time remaining: 2 s left in a 4 s fade-out gives u
                // 0.5 and a multiplier of 0.5.
                float u = Math.max(0.0f, timeLeft / payload.fadeOutDuration());
                fadeOutMult = AudioMath.getHalfMultiplier(u, 0.5f);
            }
        }

        float stopFadeMult = 1.0f;
        if (isStopping) {
            float stopElapsed = (now - stopStartWallTimeMs) / 1000.0f;
            if (stopFadeDuration <= 0 || stopElapsed >= stopFadeDuration) {
                stopImmediate();
                return;
            }
            // Linear stop fade: 0.5 s into a 2 s fade gives 0.75.
            stopFadeMult = Math.max(0f, 1.0f - (stopElapsed / stopFadeDuration));
        }

        float spatialMult = 1.0f;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            Vec3 playerPos = mc.player.position();
            Vec3 soundPos = new Vec3(soundX, soundY, soundZ);
            float dist = (float) playerPos.distanceTo(soundPos);
            // Full volume within currentMaxVolZone, then linear falloff to silence at
            // currentBlockRad; with 4 and 20, a listener 12 blocks away gets 1 - 8/16 = 0.5. With
            // no player the multiplier stays 1.
            if (dist <= currentMaxVolZone) {
                spatialMult = 1.0f;
            } else if (dist <= currentBlockRad) {
                float range = currentBlockRad - currentMaxVolZone;
                spatialMult = (range > 0) ? (1.0f - ((dist - currentMaxVolZone) / range)) : 0.0f;
            } else {
                spatialMult = 0.0f;
            }
        }

        float masterVolume = mc.options.getSoundSourceVolume(SoundSource.RECORDS);
        // Gain is the product of every multiplier, so any zero mutes the source.
        float totalGain = currentVolume * fadeInMult * fadeOutMult * stopFadeMult * spatialMult * masterVolume;
        AL10.alSourcef(sourceId, AL10.AL_GAIN, Math.max(0.0f, totalGain));
        // Applies any pitch changed by updateSettings.
        AL10.alSourcef(sourceId, AL10.AL_PITCH, this.currentPitch);
    }

    /**
     * Negative values clamp to zero and pitch to at least 0.01 so it stays positive; changes take
     * effect on the next update.
     */
    public void updateSettings(float blockRad, float volume, float pitch, int maxVolZone) {
        this.currentBlockRad = Math.max(0f, blockRad);
        this.currentVolume = Math.max(0f, volume);
        this.currentPitch = Math.max(0.01f, pitch);
        this.currentMaxVolZone = Math.max(0, maxVolZone);
    }

    public void setPaused(boolean paused) {
        // Repeating the current state does nothing; before playback starts only the flag changes,
        // and update holds the start while it is set.
        if (isPaused == paused) return;
        isPaused = paused;
        if (paused) {
            pauseStartWallTimeMs = System.currentTimeMillis();
            if (startedPlayback) {
                AL10.alSourcePause(sourceId);
            }
        } else {
            if (startedPlayback && pauseStartWallTimeMs > 0) {
                // Paused time is subtracted from played time so fades and end detection resume
                // where they left off.
                totalPausedDurationMs += System.currentTimeMillis() - pauseStartWallTimeMs;
                pauseStartWallTimeMs = 0;
            }
            if (startedPlayback) {
                AL10.alSourcePlay(sourceId);
            }
        }
    }

    /**
     * A nonpositive duration stops at once; otherwise update fades gain to zero over the duration
     * and then calls stopImmediate, so update must keep being called.
     */
    public void triggerStop(float fadeDuration) {
        if (fadeDuration <= 0f) {
            stopImmediate();
        } else {
            isStopping = true;
            stopStartWallTimeMs = System.currentTimeMillis();
            stopFadeDuration = fadeDuration;
        }
    }

    public void stopImmediate() {
        // The isFinished guard makes repeated calls harmless, so OpenAL objects are deleted only
        // once.
        if (isFinished) return;
        isFinished = true;
        try {
            AL10.alSourceStop(sourceId);
            // Detaches the buffer so OpenAL can delete it after the source.
            AL10.alSourcei(sourceId, AL10.AL_BUFFER, 0);
            AL10.alDeleteSources(sourceId);
            AL10.alDeleteBuffers(bufferId);
        } catch (Exception ignored) {
        }
    }

    public boolean isFinished() { return isFinished; }
    public UUID getTrackId() { return trackId; }
    public BlockPos getSpeakerPos() { return speakerPos; }
    public String getSoundId() { return soundId; }
    public boolean isPaused() { return isPaused; }
}
