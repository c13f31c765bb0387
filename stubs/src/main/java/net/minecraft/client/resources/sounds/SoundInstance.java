// Stand-in for Minecraft's SoundInstance: a sound handed to the sound manager.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    /** LINEAR lets the engine fade the sound with distance; NONE leaves the volume as the instance sets it. */
    default Attenuation getAttenuation() {
        return Attenuation.LINEAR;
    }

    enum Attenuation {
        NONE, LINEAR
    }
}
