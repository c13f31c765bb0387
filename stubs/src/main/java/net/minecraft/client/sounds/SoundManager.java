// Stand-in for Minecraft's SoundManager and its sound engine: at client start it opens the default OpenAL device
// and makes a context current, as the game's sound engine does, so the mods' own OpenAL code plays on it. The
// game's sounds have no resources here and play silently. Where a machine has no sound device, OpenAL Soft's
// null output is chosen with ALSOFT_DRIVERS=null.
package net.minecraft.client.sounds;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<TickableSoundInstance> playing = new CopyOnWriteArrayList<>();

    public SoundManager() {
        long device = ALC10.alcOpenDevice((ByteBuffer) null);
        if (device == 0L) throw new IllegalStateException("No OpenAL device; set ALSOFT_DRIVERS=null on a machine without sound");
        ALC10.alcMakeContextCurrent(ALC10.alcCreateContext(device, (IntBuffer) null));
        AL.createCapabilities(ALC.createCapabilities(device));
    }

    /** A tickable sound stays playing until it stops itself; other sounds end at once. */
    public void play(SoundInstance sound) {
        if (sound instanceof TickableSoundInstance tickable) playing.add(tickable);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** Each client tick: the playing sounds tick, and the stopped ones end. */
    public void tick(boolean paused) {
        for (TickableSoundInstance sound : playing) sound.tick();
        playing.removeIf(TickableSoundInstance::isStopped);
    }

    /** The sounds playing now (a stand-in helper). */
    public List<TickableSoundInstance> getPlayingSounds() {
        return List.copyOf(playing);
    }
}
