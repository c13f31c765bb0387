/*
 * Draws a full-screen colored overlay whose alpha and color are worked out from the time elapsed
 * since the last start call, in one of two modes sharing static state. A timed flash fades in,
 * holds, then fades out, and it can shift its color toward a second color across the hold and
 * fade-out. A permanent flash eases to full alpha and stays visible until stopPermFlash eases it
 * back to zero. getCurrentArgb records the alpha and color it last produced, so a new permanent
 * flash or a stop starts from what is on screen instead of jumping. Expiry is detected lazily
 * whenever isActive or getCurrentArgb is queried, as render does each frame.
 */
package net.zalrivik.comshake.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class FlashManager {
    /**
     * Cleared lazily by the query methods once the current animation has run out.
     */
    private static boolean active = false;
    private static boolean isPerm = false;

    private static long startTimeNs = 0;
    private static float fadeInSec = 0, holdSec = 0, fadeOutSec = 0, totalSec = 0;

    private static float rIn = 1f, gIn = 1f, bIn = 1f;
    private static boolean hasOut = false;
    private static float rOut = 1f, gOut = 1f, bOut = 1f;

    private static boolean isPermStopping = false;
    private static float permStartAlpha = 0, permTargetAlpha = 1, permFadeSec = 0;
    private static long permStartTimeNs = 0;

    private static float permStartR = 1f, permTargetR = 1f;
    private static float permStartG = 1f, permTargetG = 1f;
    private static float permStartB = 1f, permTargetB = 1f;

    /**
     * Written by every getCurrentArgb call; read by startPermFlash and stopPermFlash as their
     * starting point.
     */
    private static float lastCalculatedAlpha = 0f;
    private static float lastCalculatedR = 1f, lastCalculatedG = 1f, lastCalculatedB = 1f;

    /**
     * Negative durations count as zero. For example, fadeIn 0.5, hold 1 and fadeOut 0.5 give a 2
     * second flash.
     */
    public static void startFlash(float rIn, float gIn, float bIn, float fadeIn, float hold, float fadeOut, boolean hasOut, float rOut, float gOut, float bOut) {
        isPerm = false;
        isPermStopping = false;
        lastCalculatedAlpha = 0f;

        FlashManager.rIn = rIn;
        FlashManager.gIn = gIn;
        FlashManager.bIn = bIn;

        fadeInSec = Math.max(0f, fadeIn);
        holdSec = Math.max(0f, hold);
        fadeOutSec = Math.max(0f, fadeOut);
        totalSec = fadeInSec + holdSec + fadeOutSec;

        FlashManager.hasOut = hasOut;
        FlashManager.rOut = rOut;
        FlashManager.gOut = gOut;
        FlashManager.bOut = bOut;

        startTimeNs = System.nanoTime();
        // A total of 0.0001 s or less leaves nothing active, so a zero-length flash is never
        // drawn.
        active = totalSec > 0.0001f;
    }

    public static void startPermFlash(float r, float g, float b, float fadeIn) {
        // Only a permanent flash that is not fading out counts as running; the new flash then
        // blends from its last drawn alpha and color toward the new color. Otherwise it starts
        // transparent, already in the target color.
        boolean wasPerm = active && isPerm && !isPermStopping;

        isPerm = true;
        isPermStopping = false;

        permStartAlpha = wasPerm ? lastCalculatedAlpha : 0f;
        permTargetAlpha = 1f;

        permStartR = wasPerm ? lastCalculatedR : r;
        permTargetR = r;

        permStartG = wasPerm ? lastCalculatedG : g;
        permTargetG = g;

        permStartB = wasPerm ? lastCalculatedB : b;
        permTargetB = b;

        permFadeSec = Math.max(0f, fadeIn);
        permStartTimeNs = System.nanoTime();
        active = true;
    }

    public static void resetPermFlash(float fadeOut) {
        stopPermFlash(fadeOut);
    }

    /**
     * Hides the overlay at once, with no fade.
     */
    public static void reset() {
        active = false; 
        isPerm = false; 
        isPermStopping = false;
        lastCalculatedAlpha = 0f;
    }

    public static void stopPermFlash(float fadeOut) {
        // Also applies to a running timed flash, which is turned into a permanent fade-out
        // starting from its last computed values.
        if (!active) return;

        // A fade of 0.0001 s or less clears the overlay immediately.
        if (fadeOut <= 0.0001f) {
            active = false; 
            isPerm = false; 
            isPermStopping = false;
            lastCalculatedAlpha = 0f;
            return;
        }

        isPerm = true;
        isPermStopping = true;

        permStartAlpha = lastCalculatedAlpha;
        permTargetAlpha = 0f;

        // Start and target colors are equal, so only alpha changes during the fade-out.
        permStartR = lastCalculatedR; 
        permTargetR = lastCalculatedR;
        permStartG = lastCalculatedG; 
        permTargetG = lastCalculatedG;
        permStartB = lastCalculatedB; 
        permTargetB = lastCalculatedB;

        permFadeSec = Math.max(0f, fadeOut);
        permStartTimeNs = System.nanoTime();
    }

    public static boolean isActive() {
        if (!active) return false;
        // A permanent flash that is not stopping never expires on its own.
        if (isPerm) {
            if (isPermStopping) {
                float t = (System.nanoTime() - permStartTimeNs) / 1_000_000_000f;
                if (permFadeSec <= 0.0001f || t >= permFadeSec) { 
                    active = false; 
                    isPerm = false; 
                    isPermStopping = false; 
                    lastCalculatedAlpha = 0f;
                    return false; 
                }
            }
            return true;
        }

        float elapsedSec = (System.nanoTime() - startTimeNs) / 1_000_000_000f;
        if (elapsedSec >= totalSec) { 
            active = false; 
            return false; 
        }
        return true;
    }

    public static int getCurrentArgb() {
        if (!isActive()) return 0x00000000;

        if (isPerm) {
            float t = (System.nanoTime() - permStartTimeNs) / 1_000_000_000f;
            float alpha, curR, curG, curB;

            // Once the fade time has passed, the target values are held. A finished fade-out
            // switches the manager off and draws alpha 0 for this frame.
            if (permFadeSec <= 0.0001f || t >= permFadeSec) {
                alpha = permTargetAlpha;
                curR = permTargetR;
                curG = permTargetG;
                curB = permTargetB;
                if (isPermStopping) {
                    active = false; 
                    isPerm = false; 
                    isPermStopping = false;
                    alpha = 0f;
                }
            } else {
                // The eased factor blends start to target. At alpha 0.4 going to 1 with a factor
                // of 0.5, alpha is 0.7.
                float p = Math.max(0f, Math.min(1f, t / permFadeSec));
                float mult = BezierMath.getHalfMultiplier(p, 0.75f);
                alpha = permStartAlpha + (permTargetAlpha - permStartAlpha) * mult;
                curR  = permStartR    + (permTargetR    - permStartR)    * mult;
                curG  = permStartG    + (permTargetG    - permStartG)    * mult;
                curB  = permStartB    + (permTargetB    - permStartB)    * mult;
            }

            // Kept so that a later start or stop continues from exactly this frame.
            lastCalculatedAlpha = alpha;
            lastCalculatedR = curR;
            lastCalculatedG = curG;
            lastCalculatedB = curB;

            // Each channel is clamped to 0..1 and scaled to 0..255; 0.5 becomes Math.round(127.5)
            // = 128.
            int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
            int r = Math.round(Math.max(0f, Math.min(1f, curR)) * 255f);
            int g = Math.round(Math.max(0f, Math.min(1f, curG)) * 255f);
            int b = Math.round(Math.max(0f, Math.min(1f, curB)) * 255f);

            // Packed as 0xAARRGGBB for GuiGraphics.fill.
            return (a << 24) | (r << 16) | (g << 8) | b;

        } else {
            float t = (System.nanoTime() - startTimeNs) / 1_000_000_000f;
            if (t >= totalSec) { 
                active = false; 
                return 0x00000000; 
            }

            float alpha;
            if (t < fadeInSec) {
                // With fadeInSec 0.5, t = 0.25 gives alpha 0.5.
                alpha = fadeInSec > 0f ? t / fadeInSec : 1f;
            } else if (t < (fadeInSec + holdSec)) {
                alpha = 1f;
            } else {
                // With total 2 and fadeOut 0.5, t = 1.75 leaves rem 0.25 and alpha 0.5.
                float rem = totalSec - t;
                alpha = fadeOutSec > 0f ? rem / fadeOutSec : 0f;
            }
            alpha = Math.max(0f, Math.min(1f, alpha));
            lastCalculatedAlpha = alpha;

            float curR = rIn, curG = gIn, curB = bIn;

            // The shift runs linearly from the end of the fade-in to the end of the flash. With
            // fadeIn 0.5 and hold plus fadeOut 1.5, t = 1.25 gives progress 0.5.
            if (hasOut && t > fadeInSec) {
                float changeDuration = holdSec + fadeOutSec;
                float progress = changeDuration > 0f ? (t - fadeInSec) / changeDuration : 1f;
                progress = Math.max(0f, Math.min(1f, progress));

                curR = rIn + (rOut - rIn) * progress;
                curG = gIn + (gOut - gIn) * progress;
                curB = bIn + (bOut - bIn) * progress;
            }

            lastCalculatedR = curR;
            lastCalculatedG = curG;
            lastCalculatedB = curB;

            // Alpha was already clamped above.
            int a = Math.round(alpha * 255f);
            int r = Math.round(Math.max(0f, Math.min(1f, curR)) * 255f);
            int g = Math.round(Math.max(0f, Math.min(1f, curG)) * 255f);
            int b = Math.round(Math.max(0f, Math.min(1f, curB)) * 255f);

            return (a << 24) | (r << 16) | (g << 8) | b;
        }
    }

    public static void render(GuiGraphics extractor) {
        if (!isActive()) return;

        int argb = getCurrentArgb();
        // Nothing is drawn for a fully transparent color.
        if ((argb >>> 24) <= 0) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.getWindow() == null) return;

        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();
        // Extends the fill 100 GUI-scaled units past every screen edge.
        int pad = 100;

        // Ajout du fond rectangulaire sur tout l'écran avec la couleur actuelle
        extractor.fill(-pad, -pad, width + pad, height + pad, argb);
    }
}
