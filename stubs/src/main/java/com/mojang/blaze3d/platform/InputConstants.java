// Stand-in for Blaze3D's InputConstants: key types and the held-key query, answered from the keys the console's
// 'key' line holds down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class InputConstants {
    public static final Set<Integer> HELD = new HashSet<>();

    public enum Type { KEYSYM }

    public static boolean isKeyDown(long window, int key) {
        return HELD.contains(key);
    }
}
