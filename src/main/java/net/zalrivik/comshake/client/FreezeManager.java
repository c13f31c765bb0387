/*
 * Freezes the local player's movement on the client, either for a set duration or until it is
 * stopped, with options to keep gravity and hide the HUD. tick, run on each client tick, enforces
 * the freeze. When HUD hiding is requested, the player's own hideGui setting is saved once, then
 * restored. unfreeze puts gravity and motion back and, when connected, sends UnfreezePayload to
 * the server. A timed freeze expires lazily inside isFrozen.
 */
package net.zalrivik.comshake.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.comshake.network.UnfreezePayload;

public class FreezeManager {
    private static boolean frozen = false;
    private static boolean isPerm = false;
    private static boolean allowGravity = true, hudVisible = true, allowCamera = true;
    private static float durationSec = 0f;
    private static long startTimeMs = 0;
    /**
     * Null means no setting is saved; only the first hide stores one.
     */
    private static Boolean originalHideGui = null;

    public static void startFreeze(float duration, boolean gravity, boolean hudVis, boolean allowCam) {
        // A duration of 0.0001 s or less unfreezes instead.
        if (duration <= 0.0001f) { 
            unfreeze(); 
            return; 
        }
        isPerm = false; 
        frozen = true; 
        allowGravity = gravity; 
        hudVisible = hudVis; 
        allowCamera = allowCam;
        durationSec = duration;
        startTimeMs = System.currentTimeMillis();
        applyHudVisibility();
    }

    /**
     * Has no duration; it ends only through stopPermFreeze or unfreeze.
     */
    public static void startPermFreeze(boolean gravity, boolean hudVis, boolean allowCam) {
        isPerm = true; 
        frozen = true; 
        allowGravity = gravity; 
        hudVisible = hudVis; 
        allowCamera = allowCam;
        applyHudVisibility();
    }

    public static void stopPermFreeze() { 
        unfreeze(); 
    }

    private static void applyHudVisibility() {
        Minecraft mc = Minecraft.getInstance();
        if (!hudVisible) {
            // Saving only once keeps a repeated freeze from overwriting the player's setting with
            // true.
            if (originalHideGui == null) {
                originalHideGui = mc.options.hideGui;
            }
            mc.options.hideGui = true;
        } else if (originalHideGui != null) {
            mc.options.hideGui = originalHideGui;
            originalHideGui = null;
        }
    }

    private static void cleanup() {
        if (originalHideGui != null) {
            Minecraft.getInstance().options.hideGui = originalHideGui;
            originalHideGui = null;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.setNoGravity(false);
            mc.player.resetFallDistance();
            mc.player.setDeltaMovement(0, 0, 0);
        }
        // Any exception while sending is ignored, so the cleanup still completes.
        if (Minecraft.getInstance().getConnection() != null) {
            try { 
                PacketDistributor.sendToServer(new UnfreezePayload()); 
            } catch (Exception e) {}
        }
    }

    /**
     * Runs its cleanup, server message included, even when nothing was frozen.
     */
    public static void unfreeze() {
        frozen = false; 
        isPerm = false; 
        cleanup();
    }

    public static boolean isFrozen() {
        if (!frozen) {
            return false;
        }
        if (isPerm) {
            return true;
        }
        long elapsedMs = System.currentTimeMillis() - startTimeMs;
        // A duration of 2.5 s expires after 2500 ms.
        if (elapsedMs >= (durationSec * 1000f)) { 
            unfreeze(); 
            return false; 
        }
        return true;
    }

    public static boolean allowGravity() { 
        return allowGravity; 
    }
    public static boolean isHudVisible() { 
        return hudVisible; 
    }
    public static boolean allowCamera() { 
        return allowCamera; 
    }

    public static void tick() {
        if (!isFrozen()) return;
        Minecraft mc = Minecraft.getInstance();

        // Applied again on every tick, so the HUD cannot be toggled back on while frozen.
        if (!hudVisible) {
            mc.options.hideGui = true;
        }

        LocalPlayer player = mc.player;
        if (player != null) {
            if (!allowGravity) {
                player.setNoGravity(true);
                player.setDeltaMovement(0, 0, 0);
                player.resetFallDistance();
            } else {
                player.setNoGravity(false);
                Vec3 delta = player.getDeltaMovement();
                // Only downward vertical speed survives, so the player can fall but cannot rise or
                // move sideways.
                player.setDeltaMovement(0, Math.min(0, delta.y), 0);
            }
        }
    }
}
