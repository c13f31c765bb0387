/*
 * Holds one global blur whose intensity is worked out on each read from System.nanoTime. A timed
 * blur shapes a clamped base intensity with the chosen easing for a fixed time. A permanent blur
 * eases from its last value to a target and holds there until stopped; it then fades to zero and
 * switches itself off. Reads have side effects: they deactivate finished effects and record
 * lastCalculatedIntensity, which later permanent transitions start from. Snapshot copies the whole
 * state out and back.
 */
package net.zalrivik.comshake.client;

public class BlurManager {
    private static boolean active = false;
    private static boolean isPerm = false;
    private static float baseIntensity = 1.0F;
    private static float durationSec = 0.0F;
    private static long startTimeNs = 0;
    private static float easingStrength = 0.7F;
    private static String easingType = "inout";

    private static boolean isPermStopping = false;
    private static float permStartIntensity = 0.0F;
    private static float permTargetIntensity = 0.0F;
    private static float permDurationSec = 0.0F;
    private static long permStartTimeNs = 0;
    private static float permEasingStrength = 0.7F;
    private static boolean permNoEasing = false;

    /**
     * Last value handed out by getCalculatedIntensity. Permanent starts and stops begin from it,
     * so it lags the true curve by however long ago it was read.
     */
    private static float lastCalculatedIntensity = 0.0F;

    public static void startBlur(float intensityVal, float duration, float easingStr, String type) {
        isPerm = false;
        isPermStopping = false;
        lastCalculatedIntensity = 0.0F;
        // Any earlier permanent blur is already cancelled at this point, so a near-zero duration
        // turns the effect fully off.
        if (duration <= 0.0001f) {
            active = false;
            return;
        }
        // Clamped to [0.1, 10]. The radius later rounds it, so a base of 0.1 yields radius 0 even
        // at full easing.
        baseIntensity = Math.max(0.1F, Math.min(10.0F, intensityVal));
        durationSec = duration;
        easingStrength = Math.max(0.0F, Math.min(1.0F, easingStr));
        // Lower-casing lets "IN" or "Out" match the switch; any value other than in, out or none
        // gets the bell curve.
        easingType = type != null ? type.toLowerCase() : "inout";
        startTimeNs = System.nanoTime();
        active = true;
    }

    public static void startPermBlur(float intensityVal, float duration, float easingStr, boolean noEasing) {
        // Only a running permanent blur that is not stopping hands over its current value.
        // Starting during a fade-out or over a timed blur begins again from 0.
        boolean wasPerm = active && isPerm && !isPermStopping;

        isPerm = true;
        isPermStopping = false;
        permStartIntensity = wasPerm ? lastCalculatedIntensity : 0.0F;
        // The target may be 0 here, unlike startBlur's 0.1 floor. A negative duration becomes 0,
        // and the target is reached on the next read.
        permTargetIntensity = Math.max(0.0F, Math.min(10.0F, intensityVal));
        permDurationSec = Math.max(0.0F, duration);
        permEasingStrength = Math.max(0.0F, Math.min(1.0F, easingStr));
        permNoEasing = noEasing;
        permStartTimeNs = System.nanoTime();
        active = true;
    }

    public static void resetPermBlur(float duration, float easingStr, boolean noEasing) {
        stopPermBlur(duration, easingStr, noEasing);
    }

    public static void stopPermBlur(float duration, float easingStr, boolean noEasing) {
        if (!active) return;
        if (duration <= 0.0001f) {
            active = false;
            isPerm = false;
            isPermStopping = false;
            lastCalculatedIntensity = 0.0F;
            return;
        }

        // A running timed blur also takes this path and becomes a permanent fade from its last
        // value down to 0.
        isPerm = true;
        isPermStopping = true;
        permStartIntensity = lastCalculatedIntensity;
        permTargetIntensity = 0.0F;
        permDurationSec = Math.max(0.0F, duration);
        permEasingStrength = Math.max(0.0F, Math.min(1.0F, easingStr));
        permNoEasing = noEasing;
        permStartTimeNs = System.nanoTime();
    }

    public static void reset() {
        active = false;
        isPerm = false;
        isPermStopping = false;
        lastCalculatedIntensity = 0.0F;
    }

    public static boolean isActive() {
        if (!active) return false;
        if (isPerm) {
            if (isPermStopping) {
                float t = (System.nanoTime() - permStartTimeNs) / 1_000_000_000.0F;
                // A finished fade-out is cleared here. A permanent blur that is not stopping stays
                // active indefinitely once its target is reached.
                if (permDurationSec <= 0.0001f || t >= permDurationSec) {
                    active = false;
                    isPerm = false;
                    isPermStopping = false;
                    lastCalculatedIntensity = 0.0F;
                    return false;
                }
            }
            return true;
        }
        float elapsedSec = (System.nanoTime() - startTimeNs) / 1_000_000_000.0F;
        if (elapsedSec >= durationSec) {
            active = false;
            return false;
        }
        return true;
    }

    public static float getCalculatedIntensity() {
        if (!isActive()) {
            lastCalculatedIntensity = 0.0F;
            return 0.0F;
        }

        if (isPerm) {
            float t = (System.nanoTime() - permStartTimeNs) / 1_000_000_000.0F;
            float curIntensity;
            // The deadline can pass between the isActive check and this clock read, so a finished
            // fade is also switched off here.
            if (permDurationSec <= 0.0001f || t >= permDurationSec) {
                curIntensity = permTargetIntensity;
                if (isPermStopping) active = false;
            } else {
                float p = Math.max(0.0F, Math.min(1.0F, t / permDurationSec));
                float mult = permNoEasing ? p : BezierMath.getHalfMultiplier(p, permEasingStrength);
                curIntensity = permStartIntensity + (permTargetIntensity - permStartIntensity) * mult;
            }
            lastCalculatedIntensity = curIntensity;
            return curIntensity;
        }

        float t = (System.nanoTime() - startTimeNs) / 1_000_000_000.0F;
        if (t >= durationSec) {
            active = false;
            lastCalculatedIntensity = 0.0F;
            return 0.0F;
        }

        float p = Math.max(0.0F, Math.min(1.0F, t / durationSec));
        float mult;

        switch (easingType) {
            case "in":
                mult = BezierMath.getHalfMultiplier(p, easingStrength);
                break;
            case "out":
                // out mirrors in: it starts at full strength and falls to 0. in rises toward full
                // and is cut off when the time runs out.
                mult = BezierMath.getHalfMultiplier(1.0F - p, easingStrength);
                break;
            case "none":
                mult = 1.0F;
                break;
            default:
                // Example: base 4, easing 0.5, a quarter of the way through gives sin(pi/4)^2 =
                // 0.5, so intensity 2.
                mult = BezierMath.getMultiplier(p, easingStrength, false);
                break;
        }

        float curIntensity = baseIntensity * mult;
        lastCalculatedIntensity = curIntensity;
        return curIntensity;
    }

    public static int getBlurRadius() {
        float intensity = getCalculatedIntensity();
        // Reading the radius advances the same state as getCalculatedIntensity. Intensity 2.4
        // rounds to 2, and anything under 0.5 rounds to 0.
        return Math.max(0, Math.min(10, Math.round(intensity)));
    }

    public static int getPasses() {
        return getBlurRadius() > 0 ? 1 : 0;
    }

    public record Snapshot(
            boolean active, boolean isPerm, boolean isPermStopping,
            float baseIntensity, float durationSec, long startTimeNs, float easingStrength, String easingType,
            float permStartIntensity, float permTargetIntensity, float permDurationSec, long permStartTimeNs, float permEasingStrength, boolean permNoEasing,
            float lastCalculatedIntensity) {
    }

    public static Snapshot captureSnapshot() {
        return new Snapshot(
                active, isPerm, isPermStopping,
                baseIntensity, durationSec, startTimeNs, easingStrength, easingType,
                permStartIntensity, permTargetIntensity, permDurationSec, permStartTimeNs, permEasingStrength, permNoEasing,
                lastCalculatedIntensity);
    }

    /**
     * Start times are restored as stored nanoTime values, so time that passed since the capture
     * counts as elapsed. Null clears the effect instead.
     */
    public static void restoreSnapshot(Snapshot s) {
        if (s == null) {
            reset();
            return;
        }
        active = s.active;
        isPerm = s.isPerm;
        isPermStopping = s.isPermStopping;

        baseIntensity = s.baseIntensity;
        durationSec = s.durationSec;
        startTimeNs = s.startTimeNs;
        easingStrength = s.easingStrength;
        easingType = s.easingType;

        permStartIntensity = s.permStartIntensity;
        permTargetIntensity = s.permTargetIntensity;
        permDurationSec = s.permDurationSec;
        permStartTimeNs = s.permStartTimeNs;
        permEasingStrength = s.permEasingStrength;
        permNoEasing = s.permNoEasing;

        lastCalculatedIntensity = s.lastCalculatedIntensity;
    }
}
