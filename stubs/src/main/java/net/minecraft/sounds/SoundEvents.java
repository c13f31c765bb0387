// Stand-in for Minecraft's SoundEvents: the game's sounds that the mods play.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent UI_BUTTON_CLICK = new SoundEvent(ResourceLocation.withDefaultNamespace("ui.button.click"));
}
