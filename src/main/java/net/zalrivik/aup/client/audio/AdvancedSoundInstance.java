/*
 * Plays a sound event through Minecraft's sound engine from a speaker block's front face,
 * replacing the engine's distance attenuation with its own. The constructor sets the position and
 * initial volume. tick, called by the engine each game tick, recomputes volume from the local
 * player's distance and from settings that updateSettings, setPaused and stopSound change, so
 * those take effect on the next tick.
 */
package net.zalrivik.aup.client.audio;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class AdvancedSoundInstance extends AbstractTickableSoundInstance {

    private final BlockPos speakerPos;
    private final String soundId;
    private boolean isStopped = false;
    private boolean isPaused = false;

    private float radius;
    private float maxVolZone;
    private float trueVolume;

    public AdvancedSoundInstance(ResourceLocation sound, BlockPos pos, Direction facing,
                                 float rawRadius, float pitch, int maxVolZone,
                                 float trueVolume, String soundId) {
        // The event's fixed range is the radius raised to at least 1.
        super(SoundEvent.createFixedRangeEvent(sound, Math.max(1.0f, rawRadius)),
                SoundSource.RECORDS, RandomSource.create());

        this.speakerPos = pos.immutable();
        this.soundId = soundId;

        float safeRadius = Math.max(1.0f, rawRadius);

        // Place the sound on the speaker's front face
        double offsetX = facing.getStepX() * 0.5;
        double offsetY = facing.getStepY() * 0.5;
        double offsetZ = facing.getStepZ() * 0.5;
        this.x = pos.getX() + 0.5 + offsetX;
        this.y = pos.getY() + 0.5 + offsetY;
        this.z = pos.getZ() + 0.5 + offsetZ;

        this.radius = safeRadius;
        this.maxVolZone = maxVolZone;
        this.trueVolume = trueVolume;

        // Volume before the first tick; tick replaces it with the distance-scaled value.
        this.volume = 1.0f * trueVolume;

        this.pitch = pitch;
        this.delay = 0;
        this.looping = false;
    }

    @Override
    public void tick() {
        // stopSound only sets the flag, and the stop reaches the engine here on the next tick.
        if (isStopped) {
            this.stop();
            return;
        }

        if (isPaused) {
            this.volume = 0.0f;
            return;
        }

        // Full volume inside maxVolZone, linear falloff to silence at radius
        LocalPlayer player = Minecraft.getInstance().player;
        // With no local player, volume keeps its last value.
        if (player != null) {
            double dist = Math.sqrt(player.distanceToSqr(this.x, this.y, this.z));
            // e.g. with maxVolZone 4 and radius 20, a player 12 blocks away gets 1 - 8/16 = 0.5,
            // then multiplied by trueVolume.
            if (dist <= this.maxVolZone) {
                this.volume = 1.0f;
            } else if (dist >= this.radius) {
                this.volume = 0.0f;
            } else {
                double range = this.radius - this.maxVolZone;
                double fraction = range > 0 ? (dist - this.maxVolZone) / range : 1.0;
                this.volume = (float) Math.max(0.0, 1.0 - fraction);
            }

            this.volume *= this.trueVolume;
        }
    }

    /**
     * Unlike the constructor, radius may clamp down to 0 here, and the event's range fixed at
     * construction is not changed.
     */
    public void updateSettings(float blockRad, float trueVolume, float pitch, int maxVolZone) {
        this.radius = Math.max(0f, blockRad);
        this.trueVolume = Math.max(0f, trueVolume);
        this.pitch = Math.max(0.01f, pitch);
        this.maxVolZone = Math.max(0, maxVolZone);
    }

    /**
     * NONE turns off the engine's attenuation so tick's falloff is the only one applied.
     */
    @Override
    public SoundInstance.Attenuation getAttenuation() {
        return SoundInstance.Attenuation.NONE;
    }

    public void stopSound() {
        this.isStopped = true;
    }

    public void setPaused(boolean paused) {
        this.isPaused = paused;
    }

    public boolean isPaused() {
        return this.isPaused;
    }

    public BlockPos getSpeakerPos() {
        return this.speakerPos;
    }

    public String getSoundId() {
        return this.soundId;
    }
}
