// Stand-in for Minecraft's Options: the client settings the mods read and change.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.sounds.SoundSource;

public class Options {
    public boolean hideGui;
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.KEYSYM, -1, "key.categories.gameplay");
    public KeyMapping[] keyMappings = {keyUse};
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    public OptionInstance<Integer> fov() { return fov; }

    /** Every volume slider stands at 100%. */
    public float getSoundSourceVolume(SoundSource source) {
        return 1.0f;
    }
}
