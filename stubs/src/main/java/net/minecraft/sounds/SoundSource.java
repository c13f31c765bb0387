// Stand-in for Minecraft's SoundSource: the volume sliders sounds belong to.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, RECORDS
}
