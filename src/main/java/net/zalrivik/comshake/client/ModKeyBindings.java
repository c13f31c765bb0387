/*
 * Holds two key mappings and gives the unlock key's display name, or "H" when it is missing or
 * unbound.
 */
package net.zalrivik.comshake.client;

import net.minecraft.client.KeyMapping;

public class ModKeyBindings {
    public static KeyMapping keyUnlockReturn;
    public static KeyMapping keyEmergencyReset;

    public static String getUnlockReturnKeyName() {
        if (keyUnlockReturn != null && !keyUnlockReturn.isUnbound()) {
            return keyUnlockReturn.getTranslatedKeyMessage().getString();
        }
        return "H";
    }
}
