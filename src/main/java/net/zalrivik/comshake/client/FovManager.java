/*
 * Overrides the field of view with a value derived from the vanilla FOV that getFov is passed each
 * frame. A timed change blends from vanilla toward a peak using BezierMath.getMultiplier over its
 * duration, then hands back vanilla. A permanent change moves from the current value to a target
 * and holds it until resetPermFov eases back to whatever vanilla currently is. A start FOV of -1
 * tells getFov to substitute the vanilla value on its next call. Snapshot captures and restores
 * every static field, including the absolute start timestamps.
 */
package net.zalrivik.comshake.client;

public class FovManager {
    private static boolean active = false;
    private static boolean isPerm = false;

    private static float peakFov = 70.0f;
    private static float durationSec = 0f;
    private static long startTimeNs = 0;
    private static float easing = 0.7f; 
    private static boolean noEasing = false;

    private static boolean isPermResetting = false;
    private static float permStartFov = 70f;
    private static float permTargetFov = 70f;
    private static float permDurationSec = 0f;
    private static long permStartTimeNs = 0;

    private static float permEasing = 0.7f;
    private static boolean permNoEasing = false;

    private static float lastCalculatedFov = 70f;

    public static void startFov(float target, float duration, float easingVal, boolean noEasingVal, boolean resetVal) {
        // A reset request, or a duration of 0.0001 s or less, cancels any FOV change.
        if (resetVal || duration <= 0.0001f) { 
            reset(); 
            return; 
        }

        isPerm = false;
        isPermResetting = false;

        lastCalculatedFov = -1.0f;

        // A target near zero is stored as 0.01.
        peakFov = Math.abs(target) < 0.0001f ? 0.01f : target;
        durationSec = duration;
        easing = Math.max(0f, Math.min(1f, easingVal));
        noEasing = noEasingVal;
        startTimeNs = System.nanoTime();
        active = true;
    }

    public static void startPermFov(float target, float duration, float easingVal, boolean noEasingVal) {
        boolean wasPerm = active && isPerm && !isPermResetting;

        isPerm = true;
        isPermResetting = false;

        // Continues from the last computed FOV when a permanent change is already running;
        // otherwise -1 lets getFov start from vanilla.
        permStartFov = wasPerm ? lastCalculatedFov : -1.0f;

        permTargetFov = Math.abs(target) < 0.0001f ? 0.01f : target;
        // A zero duration makes getFov jump straight to the target.
        permDurationSec = Math.max(0f, duration);

        permEasing = Math.max(0f, Math.min(1f, easingVal));
        permNoEasing = noEasingVal;

        permStartTimeNs = System.nanoTime();
        active = true;
    }

    public static void resetPermFov(float duration, float easingVal, boolean noEasingVal) {
        if (!active) return;

        if (duration <= 0.0001f) { 
            reset(); 
            return; 
        }

        isPerm = true;
        isPermResetting = true;
        permStartFov = lastCalculatedFov; 
        // While resetting, getFov uses the vanilla FOV as the destination, so this value is not
        // read there.
        permTargetFov = -1f;
        permDurationSec = Math.max(0f, duration);

        permEasing = Math.max(0f, Math.min(1f, easingVal));
        permNoEasing = noEasingVal;

        permStartTimeNs = System.nanoTime();
    }

    public static boolean isActive() {
        if (!active) return false;
        if (isPerm) {
            if (isPermResetting) {
                float t = (System.nanoTime() - permStartTimeNs) / 1_000_000_000f;
                if (permDurationSec <= 0.0001f || t >= permDurationSec) { 
                    active = false; 
                    isPerm = false; 
                    isPermResetting = false; 
                    lastCalculatedFov = -1.0f; 
                    return false; 
                }
            }
            return true;
        }

        float elapsedSec = (System.nanoTime() - startTimeNs) / 1_000_000_000f;
        if (elapsedSec >= durationSec) { 
            active = false; 
            return false; 
        }
        return true;
    }

    public static float getFov(float vanillaFov) {
        if (!isActive()) {
            // Recorded so that a following resetPermFov has a starting value.
            lastCalculatedFov = vanillaFov;
            return vanillaFov;
        }

        if (isPerm) {
            if (permStartFov < 0f) {
                permStartFov = vanillaFov;
            }

            float destination = isPermResetting ? vanillaFov : permTargetFov;
            float t = (System.nanoTime() - permStartTimeNs) / 1_000_000_000f;

            // After the duration, the destination is held; a finished reset also switches the
            // manager off.
            if (permDurationSec <= 0.0001f || t >= permDurationSec) {
                lastCalculatedFov = destination;
                if (isPermResetting) {
                    active = false;
                }
                return destination;
            }

            float p = Math.max(0f, Math.min(1f, t / permDurationSec));

            float mult = permNoEasing ? p : BezierMath.getHalfMultiplier(p, permEasing);

            // Going from 70 to 90, a factor of 0.5 yields 80.
            lastCalculatedFov = permStartFov + (destination - permStartFov) * mult;
            return lastCalculatedFov;
        } else {
            float t = (System.nanoTime() - startTimeNs) / 1_000_000_000f;
            if (t >= durationSec) { 
                active = false; 
                lastCalculatedFov = vanillaFov;
                return vanillaFov; 
            }

            float p = Math.max(0f, Math.min(1f, t / durationSec));
            float mult = BezierMath.getMultiplier(p, easing, noEasing);

            // With vanilla 70 and peak 100, the FOV is 70 + 30 × mult.
            lastCalculatedFov = vanillaFov + (peakFov - vanillaFov) * mult;
            return lastCalculatedFov;
        }
    }

    /**
     * Leaves lastCalculatedFov unchanged.
     */
    public static void reset() { 
        active = false; 
        isPerm = false; 
        isPermResetting = false; 
    }

    /**
     * Both timestamps are absolute System.nanoTime values, so a restored animation resumes as if
     * it had kept running in between.
     */
    public record Snapshot(
        boolean active, boolean isPerm, boolean isPermResetting,
        float peakFov, float durationSec, long startTimeNs,
        float easing, boolean noEasing,
        float permStartFov, float permTargetFov, float permDurationSec, long permStartTimeNs,
        float permEasing, boolean permNoEasing,
        float lastCalculatedFov
    ) {}

    public static Snapshot captureSnapshot() {
        return new Snapshot(active, isPerm, isPermResetting, peakFov, durationSec, startTimeNs, easing, noEasing, permStartFov, permTargetFov, permDurationSec, permStartTimeNs, permEasing, permNoEasing, lastCalculatedFov);
    }

    public static void restoreSnapshot(Snapshot s) {
        // A null snapshot clears all effects.
        if (s == null) { 
            reset(); 
            return; 
        }
        active = s.active;
        isPerm = s.isPerm;
        isPermResetting = s.isPermResetting;
        peakFov = s.peakFov;
        durationSec = s.durationSec;
        startTimeNs = s.startTimeNs;
        easing = s.easing;
        noEasing = s.noEasing;
        permStartFov = s.permStartFov;
        permTargetFov = s.permTargetFov;
        permDurationSec = s.permDurationSec;
        permStartTimeNs = s.permStartTimeNs;
        permEasing = s.permEasing;
        permNoEasing = s.permNoEasing;
        lastCalculatedFov = s.lastCalculatedFov;
    }
}
