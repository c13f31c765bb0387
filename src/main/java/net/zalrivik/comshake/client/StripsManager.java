/*
 * Draws two solid-color bands over the GUI that close in from opposite sides toward the screen
 * center along a rotatable axis, covering the whole screen at scale 1. Like the camera shake it
 * keeps one global state in static fields, with a timed mode (fade in, hold, fade out, measured in
 * seconds from System.nanoTime) and a perm mode that fades scale, rotation and color toward
 * targets and holds until stopPermStrips fades it out. isActive() and getCurrentScale() both read
 * the clock and may switch the state off when time runs out; getCurrentScale() also stores the
 * lastCalculated values that render() draws and that later perm calls fade from. Snapshots copy
 * and restore every field.
 */
package net.zalrivik.comshake.client;

import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class StripsManager {

    private static boolean active = false;
    private static boolean isPerm = false;

    // Manual strips state
    private static float targetScale = 0F;
    /**
     * Angle in degrees of the band axis; render() converts it with Math.toRadians.
     */
    private static float rotate = 0F;
    /**
     * Phase lengths in seconds, each clamped to at least 0; totalSec is their sum and ends the
     * timed strips. Example: 0.5 in, 1 hold and 0.5 out give 2 s.
     */
    private static float inSec = 0F, holdSec = 0F, outSec = 0F, totalSec = 0F;
    /**
     * Start time from System.nanoTime, so timing follows real elapsed time rather than a tick
     * counter.
     */
    private static long startTimeNs = 0L;
    /**
     * Color channels in the range 0 to 1, each clamped on entry.
     */
    private static float r = 0F, g = 0F, b = 0F;

    // Perm strips state
    private static boolean isPermStopping = false;
    /**
     * A perm fade moves every start/target pair by the same multiplier, so scale, rotation and
     * color arrive together after permFadeSec.
     */
    private static float permStartScale = 0F;
    private static float permTargetScale = 0F;
    private static float permStartRotate = 0F;
    private static float permTargetRotate = 0F;
    private static float permStartR = 0F;
    private static float permTargetR = 0F;
    private static float permStartG = 0F;
    private static float permTargetG = 0F;
    private static float permStartB = 0F;
    private static float permTargetB = 0F;

    private static float permFadeSec = 0F;
    private static long permStartTimeNs = 0L;

    /**
     * Values from the latest getCurrentScale call; render() draws perm strips from them, and
     * startPermStrips and stopPermStrips fade from them so a change continues from what was last
     * drawn.
     */
    private static float lastCalculatedScale = 0F;
    private static float lastCalculatedRotate = 0F;
    private static float lastCalculatedR = 0F;
    private static float lastCalculatedG = 0F;
    private static float lastCalculatedB = 0F;

    public static void startStrips(float scaleVal, float rotateVal, float inVal, float holdVal, float outVal, float rVal, float gVal, float bVal) {
        isPerm = false;
        isPermStopping = false;
        lastCalculatedScale = 0F;
        targetScale = Math.max(0F, Math.min(1F, scaleVal));
        rotate = rotateVal;
        inSec = Math.max(0F, inVal);
        holdSec = Math.max(0F, holdVal);
        outSec = Math.max(0F, outVal);
        totalSec = inSec + holdSec + outSec;
        r = Math.max(0F, Math.min(1F, rVal));
        g = Math.max(0F, Math.min(1F, gVal));
        b = Math.max(0F, Math.min(1F, bVal));
        startTimeNs = System.nanoTime();
        // A zero total duration or a near-zero scale leaves the strips inactive, so nothing is
        // drawn and any earlier strip effect is dropped.
        active = totalSec > 0.0001F && targetScale > 0.0001F;
    }

    public static void startPermStrips(float scaleVal, float rotateVal, float inVal, float rVal, float gVal, float bVal) {
        // Only an ongoing perm strip that is not fading out counts as a continuation, and then
        // every value fades from what was last drawn; otherwise scale rises from 0 while rotation
        // and color start at their targets and stay put.
        boolean wasPerm = active && isPerm && !isPermStopping;
        isPerm = true;
        isPermStopping = false;

        permStartScale = wasPerm ? lastCalculatedScale : 0F;
        permTargetScale = Math.max(0F, Math.min(1F, scaleVal));
        permStartRotate = wasPerm ? lastCalculatedRotate : rotateVal; // Snaps to target if not continuing a transition
        permTargetRotate = rotateVal;

        permStartR = wasPerm ? lastCalculatedR : Math.max(0F, Math.min(1F, rVal));
        permTargetR = Math.max(0F, Math.min(1F, rVal));
        permStartG = wasPerm ? lastCalculatedG : Math.max(0F, Math.min(1F, gVal));
        permTargetG = Math.max(0F, Math.min(1F, gVal));
        permStartB = wasPerm ? lastCalculatedB : Math.max(0F, Math.min(1F, bVal));
        permTargetB = Math.max(0F, Math.min(1F, bVal));

        // The fade-in length in seconds; 0 makes getCurrentScale jump to the targets at once.
        permFadeSec = Math.max(0F, inVal);
        permStartTimeNs = System.nanoTime();
        active = true;
    }

    public static void resetPermStrips(float outVal) {
        stopPermStrips(outVal);
    }

    public static void reset() {
        active = false;
        isPerm = false;
        isPermStopping = false;
        lastCalculatedScale = 0F;
    }

    public static void stopPermStrips(float outVal) {
        // Nothing to fade when inactive or already invisible, so the state is cleared at once; a
        // near-zero fade-out time below does the same.
        if (!active || lastCalculatedScale <= 0.0001F) {
            active = false;
            isPerm = false;
            isPermStopping = false;
            lastCalculatedScale = 0F;
            return;
        }
        if (outVal <= 0.0001F) {
            active = false;
            isPerm = false;
            isPermStopping = false;
            lastCalculatedScale = 0F;
            return;
        }

        // Only scale fades to 0; rotation and color are pinned to their last drawn values, so the
        // strips shrink without turning or changing color. A timed strip caught mid-run becomes a
        // perm fade-out from its current scale.
        isPerm = true;
        isPermStopping = true;
        permStartScale = lastCalculatedScale;
        permTargetScale = 0F;
        permStartRotate = lastCalculatedRotate;
        permTargetRotate = lastCalculatedRotate;
        permStartR = lastCalculatedR;
        permTargetR = lastCalculatedR;
        permStartG = lastCalculatedG;
        permTargetG = lastCalculatedG;
        permStartB = lastCalculatedB;
        permTargetB = lastCalculatedB;

        permFadeSec = Math.max(0F, outVal);
        permStartTimeNs = System.nanoTime();
    }

    /**
     * Not a plain getter: when the timed run or a perm fade-out has run out of time it clears the
     * state before returning false. A perm strip that is not fading out stays active until
     * stopped.
     */
    public static boolean isActive() {
        if (!active) return false;
        
        if (isPerm) {
            if (isPermStopping) {
                float t = (System.nanoTime() - permStartTimeNs) / 1e9F;
                if (permFadeSec <= 0.0001F || t >= permFadeSec) {
                    active = false;
                    isPerm = false;
                    isPermStopping = false;
                    lastCalculatedScale = 0F;
                    return false;
                }
            }
            return true;
        }

        float elapsedSec = (System.nanoTime() - startTimeNs) / 1e9F;
        if (elapsedSec >= totalSec) {
            active = false;
            lastCalculatedScale = 0F;
            return false;
        }
        return true;
    }

    /**
     * Returns the scale for this instant and refreshes lastCalculatedRotate and the color values.
     * It calls isActive() first, which may already end an expired effect.
     */
    public static float getCurrentScale() {
        if (!isActive()) {
            lastCalculatedScale = 0F;
            return 0F;
        }

        if (isPerm) {
            float t = (System.nanoTime() - permStartTimeNs) / 1e9F;
            float curScale;
            // Fade finished, so the targets hold; for a fade-out the state is also cleared here
            // and the call returns 0.
            if (permFadeSec <= 0.0001F || t >= permFadeSec) {
                curScale = permTargetScale;
                lastCalculatedRotate = permTargetRotate;
                lastCalculatedR = permTargetR;
                lastCalculatedG = permTargetG;
                lastCalculatedB = permTargetB;
                if (isPermStopping) {
                    active = false;
                    isPerm = false;
                    isPermStopping = false;
                    curScale = 0F;
                }
            } else {
                // Example: 0.3 s into a 1.2 s fade gives p 0.25, and every value moves by the
                // BezierMath multiplier for that p with the fixed parameter 0.75.
                float p = Math.max(0F, Math.min(1F, t / permFadeSec));
                float mult = BezierMath.getHalfMultiplier(p, 0.75F);
                curScale = permStartScale + (permTargetScale - permStartScale) * mult;
                lastCalculatedRotate = permStartRotate + (permTargetRotate - permStartRotate) * mult;
                lastCalculatedR = permStartR + (permTargetR - permStartR) * mult;
                lastCalculatedG = permStartG + (permTargetG - permStartG) * mult;
                lastCalculatedB = permStartB + (permTargetB - permStartB) * mult;
            }
            lastCalculatedScale = curScale;
            return curScale;
        }

        // Rechecks expiry against a fresh clock reading taken after the one in isActive().
        float elapsedSec = (System.nanoTime() - startTimeNs) / 1e9F;
        if (elapsedSec >= totalSec) {
            active = false;
            lastCalculatedScale = 0F;
            return 0F;
        }

        float curScale;
        // Example with 0.5 in, 1 hold and 0.5 out: at 0.25 s u is 0.5 on the way in, from 0.5 to
        // 1.5 s scale holds at targetScale, and at 1.75 s u is 1 - 0.25 / 0.5 = 0.5, so the
        // fade-out runs the fade-in curve backwards.
        if (elapsedSec < inSec) {
            // A phase whose length is near zero uses its end value instead of dividing by that
            // length.
            float u = inSec > 0.0001F ? Math.max(0F, Math.min(1F, elapsedSec / inSec)) : 1F;
            curScale = targetScale * BezierMath.getHalfMultiplier(u, 0.75F);
        } else if (elapsedSec < inSec + holdSec) {
            curScale = targetScale;
        } else {
            float tOut = elapsedSec - (inSec + holdSec);
            float u = outSec > 0.0001F ? Math.max(0F, Math.min(1F, 1F - tOut / outSec)) : 0F;
            curScale = targetScale * BezierMath.getHalfMultiplier(u, 0.75F);
        }
        
        lastCalculatedScale = curScale;
        // Timed mode stores its fixed rotation and color so that a later perm call can fade from
        // them.
        lastCalculatedRotate = rotate;
        lastCalculatedR = r;
        lastCalculatedG = g;
        lastCalculatedB = b;
        
        return curScale;
    }

    /**
     * Draws in GUI-scaled coordinates around the screen center, rotated by the current angle.
     */
    public static void render(GuiGraphics guiGraphics) {
        if (!isActive()) return;
        float curScale = getCurrentScale();
        if (curScale <= 0.0001F) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.getWindow() == null) return;

        int guiW = mc.getWindow().getGuiScaledWidth();
        int guiH = mc.getWindow().getGuiScaledHeight();
        if (guiW <= 0 || guiH <= 0) return;

        float cx = guiW / 2F;
        float cy = guiH / 2F;
        float hw = guiW / 2F;
        float hh = guiH / 2F;

        // Timed strips use their fixed rotation and color directly, perm strips the values just
        // interpolated by getCurrentScale.
        float curRotate = isPerm ? lastCalculatedRotate : rotate;
        double rad = Math.toRadians(curRotate);

        float absSin = (float) Math.abs(Math.sin(rad));
        float absCos = (float) Math.abs(Math.cos(rad));
        // dBorder is half the screen's extent measured along the rotated axis across the bands,
        // and scaling it by 1 - scale puts each band's inner edge at distance d. Example: a 400 by
        // 200 GUI at 0 degrees gives dBorder 100, and scale 0.25 puts the bands 75 units above and
        // below center.
        float dBorder = hw * absSin + hh * absCos;
        float d = dBorder * (1F - Math.max(0F, Math.min(1F, curScale)));
        // Bands reach past the half-diagonal by a 200-unit margin, so the rotated fills cover the
        // corners at any angle.
        float L = (float) Math.hypot(hw, hh) + 200F;

        float curR = isPerm ? lastCalculatedR : r;
        float curG = isPerm ? lastCalculatedG : g;
        float curB = isPerm ? lastCalculatedB : b;

        int red = Math.round(Math.max(0F, Math.min(1F, curR)) * 255f);
        int grn = Math.round(Math.max(0F, Math.min(1F, curG)) * 255f);
        int blu = Math.round(Math.max(0F, Math.min(1F, curB)) * 255f);
        // Packs an opaque ARGB color with one byte per channel.
        int argb = (0xFF_000000) | (red << 16) | (grn << 8) | blu;

        // Pushing and popping the pose keeps the translate and rotation confined to these fills.
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(cx, cy, 0F);
        guiGraphics.pose().mulPose(Axis.ZP.rotation((float) rad));

        int iD = Math.round(d);
        int iL = (int) Math.ceil(L);

        // When d rounds to 0 the gap is closed and one square covers everything; otherwise one
        // band runs from +iD outward and the other from -iD outward.
        if (iD <= 0) {
            guiGraphics.fill(-iL, -iL, iL, iL, argb);
        } else {
            guiGraphics.fill(-iL, iD, iL, iL, argb);
            guiGraphics.fill(-iL, -iL, iL, -iD, argb);
        }

        guiGraphics.pose().popPose();
    }

    /**
     * Copy of every field; restoring brings back the stored nanoTime starts, so a restored effect
     * resumes as if it had kept running since it was captured.
     */
    public record Snapshot(
            boolean active, boolean isPerm, boolean isPermStopping,
            float targetScale, float rotate, float inSec, float holdSec, float outSec, float totalSec,
            long startTimeNs, float r, float g, float b,
            float permStartScale, float permTargetScale, float permStartRotate, float permTargetRotate,
            float permStartR, float permTargetR, float permStartG, float permTargetG,
            float permStartB, float permTargetB, float permFadeSec, long permStartTimeNs,
            float lastCalculatedScale, float lastCalculatedRotate, float lastCalculatedR, float lastCalculatedG, float lastCalculatedB
    ) {}

    public static Snapshot captureSnapshot() {
        return new Snapshot(
                active, isPerm, isPermStopping,
                targetScale, rotate, inSec, holdSec, outSec, totalSec,
                startTimeNs, r, g, b,
                permStartScale, permTargetScale, permStartRotate, permTargetRotate,
                permStartR, permTargetR, permStartG, permTargetG,
                permStartB, permTargetB, permFadeSec, permStartTimeNs,
                lastCalculatedScale, lastCalculatedRotate, lastCalculatedR, lastCalculatedG, lastCalculatedB
        );
    }

    public static void restoreSnapshot(Snapshot s) {
        // A null snapshot clears the strips instead of restoring one.
        if (s == null) { reset(); return; }
        active = s.active;
        isPerm = s.isPerm;
        isPermStopping = s.isPermStopping;
        targetScale = s.targetScale;
        rotate = s.rotate;
        inSec = s.inSec;
        holdSec = s.holdSec;
        outSec = s.outSec;
        totalSec = s.totalSec;
        startTimeNs = s.startTimeNs;
        r = s.r;
        g = s.g;
        b = s.b;
        permStartScale = s.permStartScale;
        permTargetScale = s.permTargetScale;
        permStartRotate = s.permStartRotate;
        permTargetRotate = s.permTargetRotate;
        permStartR = s.permStartR;
        permTargetR = s.permTargetR;
        permStartG = s.permStartG;
        permTargetG = s.permTargetG;
        permStartB = s.permStartB;
        permTargetB = s.permTargetB;
        permFadeSec = s.permFadeSec;
        permStartTimeNs = s.permStartTimeNs;
        lastCalculatedScale = s.lastCalculatedScale;
        lastCalculatedRotate = s.lastCalculatedRotate;
        lastCalculatedR = s.lastCalculatedR;
        lastCalculatedG = s.lastCalculatedG;
        lastCalculatedB = s.lastCalculatedB;
    }
}
