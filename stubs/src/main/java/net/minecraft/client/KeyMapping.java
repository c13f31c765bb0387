// Stand-in for Minecraft's KeyMapping: a named key binding with its default key, pressed or not.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final int key;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = key;
        ALL.add(this);
    }

    public String getName() { return name; }
    public InputConstants.Key getKey() { return new InputConstants.Key(key); }
    public boolean isDown() { return down; }
    public void setDown(boolean down) { this.down = down; }

    /** Presses or releases every mapping bound to the key. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL) if (mapping.key == key.getValue()) mapping.down = down;
    }

    /** A click of the key; the stand-in counts none. */
    public static void click(InputConstants.Key key) {}

    public boolean isUnbound() { return key == -1; }
    public Component getTranslatedKeyMessage() { return Component.literal(String.valueOf((char) key)); }
}
