// Stand-in for Blaze3D's InputConstants: key types and the held-key query, answered from the keys the console's
// 'key' line holds down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class InputConstants {
    public static final Set<Integer> HELD = new HashSet<>();

    public enum Type { KEYSYM }

    /** A key by its GLFW code. */
    public static final class Key {
        private final int value;

        public Key(int value) {
            this.value = value;
        }

        public int getValue() { return value; }

        /** "key.keyboard.<letter or digit>", as the game names those keys. */
        public String getName() {
            return Character.isLetterOrDigit(value) && value < 128 ? "key.keyboard." + Character.toLowerCase((char) value) : "key.keyboard.unknown";
        }
    }

    public static final Key UNKNOWN = new Key(-1);

    /** The key named "key.keyboard.<letter or digit>", or UNKNOWN. */
    public static Key getKey(String name) {
        String key = name.startsWith("key.keyboard.") ? name.substring(13) : "";
        return key.length() == 1 && Character.isLetterOrDigit(key.charAt(0)) ? new Key(Character.toUpperCase(key.charAt(0))) : UNKNOWN;
    }

    /** A key by its GLFW code (the scancode is not needed for these keys). */
    public static Key getKey(int keysym, int scancode) {
        return new Key(keysym);
    }

    public static boolean isKeyDown(long window, int key) {
        return HELD.contains(key);
    }
}
