// Stand-in for Minecraft's AbstractSoundInstance: a sound with its id, position, volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    protected float volume = 1.0f;
    protected float pitch = 1.0f;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        // Source and random are dropped here; Minecraft keeps them (category, variant pick).
        this.location = sound.location();
    }

    public ResourceLocation getLocation() { return location; }
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
}
