/*
 * Drives one global chromatic effect strength with the same two modes as the blur manager. A timed
 * pulse is shaped by the bell curve; a permanent level eases toward a target from its last read
 * value and fades to zero on reset. Strength is computed from System.nanoTime when getStrength is
 * called. That call is also what ends expired effects, since isActive only reports the stored
 * flag.
 */
package net.zalrivik.comshake.client;

public class ChromaticManager {
    private static boolean active = false;
    private static boolean isPerm = false;

    private static float peakStrength = 0.0F;
    private static float durationSec = 0.0F;
    private static long startTimeNs = 0;
    private static float easing = 0.7F;
    private static boolean noEasing = false;

    private static boolean isPermResetting = false;
    private static float permStartStrength = 0.0F;
    private static float permTargetStrength = 0.0F;
    private static float permDurationSec = 0.0F;
    private static long permStartTimeNs = 0;
    private static float permEasing = 0.7F;
    private static boolean permNoEasing = false;

    private static float lastCalculatedStrength = 0.0F;

    public static void startChromatic(float strength, float duration, float easingVal, boolean noEasingVal) {
        // A near-zero duration or strength clears everything, permanent level included, instead of
        // starting a pulse.
        if (duration <= 0.0001f || strength <= 0.0001f) {
            reset();
            return;
        }
        isPerm = false;
        isPermResetting = false;
        lastCalculatedStrength = 0.0F;
        peakStrength = Math.max(0.0F, strength);
        durationSec = duration;
        easing = Math.max(0.0F, Math.min(1.0F, easingVal));
        // noEasing makes the multiplier a flat 1, so the pulse holds peakStrength for its whole
        // duration.
        noEasing = noEasingVal;
        startTimeNs = System.nanoTime();
        active = true;
    }

    public static void startPermChromatic(float targetStrength, float duration, float easingVal, boolean noEasingVal) {
        // Only a permanent level that is not fading out hands over its last value; otherwise the
        // ramp begins at 0.
        boolean wasPerm = active && isPerm && !isPermResetting;
        isPerm = true;
        isPermResetting = false;
        permStartStrength = wasPerm ? lastCalculatedStrength : 0.0F;
        // Unlike the blur target, this has no upper bound; only negatives are clamped to 0.
        permTargetStrength = Math.max(0.0F, targetStrength);
        permDurationSec = Math.max(0.0F, duration);
        permEasing = Math.max(0.0F, Math.min(1.0F, easingVal));
        permNoEasing = noEasingVal;
        permStartTimeNs = System.nanoTime();
        active = true;
    }

    public static void resetPermChromatic(float duration, float easingVal, boolean noEasingVal) {
        // A running timed pulse also goes through here and becomes a permanent fade from its last
        // strength down to 0.
        if (!active) return;
        if (duration <= 0.0001f) {
            reset();
            return;
        }
        isPerm = true;
        isPermResetting = true;
        permStartStrength = lastCalculatedStrength;
        permTargetStrength = 0.0F;
        permDurationSec = Math.max(0.0F, duration);
        permEasing = Math.max(0.0F, Math.min(1.0F, easingVal));
        permNoEasing = noEasingVal;
        permStartTimeNs = System.nanoTime();
    }

    public static void reset() {
        active = false;
        isPerm = false;
        isPermResetting = false;
        lastCalculatedStrength = 0.0F;
    }

    public static boolean isActive() {
        // This never checks the clock, so it stays true after an effect has run out, until
        // getStrength notices and resets.
        return active;
    }

    public static float getStrength() {
        if (!active) return 0.0F;
        if (isPerm) {
            float elapsedSec = (System.nanoTime() - permStartTimeNs) / 1_000_000_000.0F;
            if (permDurationSec <= 0.0001f || elapsedSec >= permDurationSec) {
                // Once the ramp ends, a permanent level that is not resetting stays at its target
                // indefinitely.
                lastCalculatedStrength = permTargetStrength;
                // reset() also zeroes lastCalculatedStrength
                if (isPermResetting) reset();
            } else {
                float progress = Math.max(0.0F, Math.min(1.0F, elapsedSec / permDurationSec));
                float mult = permNoEasing ? progress : BezierMath.getHalfMultiplier(progress, permEasing);
                // Example: start 0, target 2, easing 0.5; halfway through gives 0 + 2 * 0.5 = 1.
                lastCalculatedStrength = permStartStrength + (permTargetStrength - permStartStrength) * mult;
            }
            return lastCalculatedStrength;
        }

        float elapsedSec = (System.nanoTime() - startTimeNs) / 1_000_000_000.0F;
        // An expired pulse clears all state, so the next isActive call reports false.
        if (elapsedSec >= durationSec) {
            reset();
            return 0.0F;
        }
        float progress = Math.max(0.0F, Math.min(1.0F, elapsedSec / durationSec));
        float multiplier = BezierMath.getMultiplier(progress, easing, noEasing);
        // peakStrength scales the bell; at progress 0.5 the multiplier is 1 and the full peak is
        // returned.
        lastCalculatedStrength = peakStrength * multiplier;
        return lastCalculatedStrength;
    }

    public record Snapshot(
            boolean active, boolean isPerm, boolean isPermResetting,
            float peakStrength, float durationSec, long startTimeNs, float easing, boolean noEasing,
            float permStartStrength, float permTargetStrength, float permDurationSec, long permStartTimeNs, float permEasing, boolean permNoEasing,
            float lastCalculatedStrength) {
    }

    public static Snapshot captureSnapshot() {
        return new Snapshot(
                active, isPerm, isPermResetting,
                peakStrength, durationSec, startTimeNs, easing, noEasing,
                permStartStrength, permTargetStrength, permDurationSec, permStartTimeNs, permEasing, permNoEasing,
                lastCalculatedStrength);
    }

    /**
     * Stored nanoTime start points are put back unchanged, so time spent between capture and
     * restore counts as elapsed.
     */
    public static void restoreSnapshot(Snapshot s) {
        if (s == null) {
            reset();
            return;
        }
        active = s.active;
        isPerm = s.isPerm;
        isPermResetting = s.isPermResetting;

        peakStrength = s.peakStrength;
        durationSec = s.durationSec;
        startTimeNs = s.startTimeNs;
        easing = s.easing;
        noEasing = s.noEasing;

        permStartStrength = s.permStartStrength;
        permTargetStrength = s.permTargetStrength;
        permDurationSec = s.permDurationSec;
        permStartTimeNs = s.permStartTimeNs;
        permEasing = s.permEasing;
        permNoEasing = s.permNoEasing;

        lastCalculatedStrength = s.lastCalculatedStrength;
    }
}
