// Stand-in for Minecraft's KeyMapping: a named key binding with its default key.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final int key;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = key;
    }

    public String getName() { return name; }
    public boolean isUnbound() { return key == -1; }
    public Component getTranslatedKeyMessage() { return Component.literal(String.valueOf((char) key)); }
}
