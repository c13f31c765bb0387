/*
 * Reports the client's mouse grab state and cursor position to the server, sending only on
 * changes, and lets the server release or grab the mouse.
 */
package net.zalrivik.bettertiles.client.mouse;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.bettertiles.network.PlayerCursorPosPayload;
import net.zalrivik.bettertiles.network.PlayerGlobalMouseStatePayload;

public class PlayerMouseClientManager {

    private static volatile boolean mouseUnlocked = false;
    private static volatile boolean lastGlobalMouseUnlocked = false;
    private static volatile boolean initialized = false;
    /**
     * The -9999 start values make the first real position differ by more than 0.5, so it is always
     * sent.
     */
    private static double lastSentX = -9999;
    private static double lastSentY = -9999;
    private static long lastSentTime = 0;

    public static boolean isMouseUnlocked() {
        return mouseUnlocked;
    }

    public static void checkGlobalMouseState() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.mouseHandler == null || mc.player == null) return;

        boolean unlocked = !mc.mouseHandler.isMouseGrabbed();
        
        // A state is sent on the first call that has a player, then only when the grab state
        // flips, not every tick.
        if (!initialized || unlocked != lastGlobalMouseUnlocked) {
            initialized = true;
            lastGlobalMouseUnlocked = unlocked;
            PacketDistributor.sendToServer(new PlayerGlobalMouseStatePayload(unlocked));
        }
    }

    public static void setMouseUnlocked(boolean unlocked) {
        // The flag is stored even when there is no mouse handler to release or grab.
        mouseUnlocked = unlocked;
        Minecraft mc = Minecraft.getInstance();
        if (mc.mouseHandler != null) {
            if (unlocked) {
                mc.mouseHandler.releaseMouse();
            } else {
                mc.mouseHandler.grabMouse();
            }
        }
    }

    public static void checkAndSendCursorPos() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.mouseHandler == null || mc.player == null) return;

        double x = mc.mouseHandler.xpos();
        double y = mc.mouseHandler.ypos();
        
        long now = System.currentTimeMillis();
        
        // Example: last send at (100,100) 10 ms ago, now at (103,100): the cursor moved but 25 ms
        // have not passed, so nothing is sent; it is sent on a later call once 25 ms have passed
        // and it is still away. Moves of 0.5 pixel or less on both axes are never sent.
        if ((Math.abs(x - lastSentX) > 0.5 || Math.abs(y - lastSentY) > 0.5) && now - lastSentTime >= 25) {
            lastSentX = x;
            lastSentY = y;
            lastSentTime = now;
            PacketDistributor.sendToServer(new PlayerCursorPosPayload(x, y));
        }
    }
}
