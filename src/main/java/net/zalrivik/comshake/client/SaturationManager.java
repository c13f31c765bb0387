/*
 * Animates one screen saturation value, where 1.0 is neutral, for PostChainManager to pass to its
 * shader. In timed mode getSaturation returns 1 + (peak − 1) × BezierMath.getMultiplier of the
 * elapsed progress and resets itself when the time is up. In perm mode the value eases from a
 * start to a target with BezierMath.getHalfMultiplier and holds the target. resetPermSaturation
 * eases it back to 1.0 and then clears the state. Only getSaturation advances the animation,
 * reading System.nanoTime on each call. Snapshots copy and restore all fields.
 */
package net.zalrivik.comshake.client;

public class SaturationManager {

    // Timed-State
    private static boolean active = false;
    private static boolean isPerm = false;
    /**
     * Floored at zero with no upper limit, so values above 1.0 push saturation beyond neutral.
     */
    private static float peakSaturation = 1.0f;
    private static float durationSec = 0.0f;
    private static long startTimeNs = 0;
    private static float easing = 0.7f;
    private static boolean noEasing = false;

    // Perm-State
    private static boolean isPermResetting = false;
    /**
     * Start of the current perm transition, captured from the last output when a running perm is
     * continued.
     */
    private static float permStartSaturation = 1.0f;
    private static float permTargetSaturation = 1.0f;
    private static float permDurationSec = 0.0f;
    private static long permStartTimeNs = 0;
    private static float permEasing = 0.7f;
    private static boolean permNoEasing = false;

    // Letzter Ausgabewert (wird für Interpolation verwendet)
    private static float lastCalculatedSaturation = 1.0f;

    // --- Timed Methods ---

    public static void startSaturation(float targetSaturation, float duration, float easingVal, boolean noEasingVal) {
        // A near-zero duration clears all state, including a running perm effect.
        if (duration <= 0.0001f) {
            reset();
            return;
        }

        isPerm = false;
        isPermResetting = false;

        // Basis immer bei neutralem Wert (1.0), nicht bei Perm-Wert
        lastCalculatedSaturation = 1.0f;

        peakSaturation = Math.max(0.0f, targetSaturation);
        durationSec = duration;
        easing = Math.max(0.0f, Math.min(1.0f, easingVal));
        noEasing = noEasingVal;
        startTimeNs = System.nanoTime();
        active = true;
    }

    // --- Perm Methods ---

    public static void startPermSaturation(float targetSaturation, float duration, float easingVal, boolean noEasingVal) {
        // Only a running, non-resetting perm can be continued; otherwise the transition starts
        // from neutral 1.0.
        boolean wasPerm = active && isPerm && !isPermResetting;
        isPerm = true;
        isPermResetting = false;

        // Bei schachtelnden Perms vom aktuellen Wert ausgehen
        permStartSaturation = wasPerm ? lastCalculatedSaturation : 1.0f;
        // For example, a perm easing from 1.0 toward 0.0 that is at 0.6 and receives a new target
        // of 0.3 moves from 0.6 to 0.3.
        permTargetSaturation = Math.max(0.0f, targetSaturation);

        // A zero duration is allowed; the next getSaturation call returns the target directly.
        permDurationSec = Math.max(0.0f, duration);
        permEasing = Math.max(0.0f, Math.min(1.0f, easingVal));
        permNoEasing = noEasingVal;
        permStartTimeNs = System.nanoTime();
        active = true;
    }

    /**
     * This also works on a running timed effect, turning it into a perm transition from the
     * current value back to 1.0.
     */
    public static void resetPermSaturation(float duration, float easingVal, boolean noEasingVal) {
        if (!active)
            return;
        if (duration <= 0.0001f) {
            reset();
            return;
        }

        isPerm = true;
        isPermResetting = true;

        permStartSaturation = lastCalculatedSaturation;
        permTargetSaturation = 1.0f;

        permDurationSec = Math.max(0.0f, duration);
        permEasing = Math.max(0.0f, Math.min(1.0f, easingVal));
        permNoEasing = noEasingVal;
        permStartTimeNs = System.nanoTime();
    }

    /**
     * Only the mode flags and the output are cleared; the stored targets stay until the next start
     * overwrites them.
     */
    public static void reset() {
        active = false;
        isPerm = false;
        isPermResetting = false;
        lastCalculatedSaturation = 1.0f;
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Returns neutral 1.0 while inactive, which PostChainManager treats as nothing to render.
     */
    public static float getSaturation() {
        if (!active) {
            return 1.0f;
        }

        if (isPerm) {
            float elapsedSec = (System.nanoTime() - permStartTimeNs) / 1_000_000_000f;
            // When the transition is over the target is held; a resetting transition then calls
            // reset, and since its target is 1.0 the returned value is 1.0 either way.
            if (permDurationSec <= 0.0001f || elapsedSec >= permDurationSec) {
                lastCalculatedSaturation = permTargetSaturation;
                if (isPermResetting)
                    reset();
                return lastCalculatedSaturation;
            } else {
                float progress = Math.max(0f, Math.min(1f, elapsedSec / permDurationSec));
                float mult = permNoEasing ? progress : BezierMath.getHalfMultiplier(progress, permEasing);
                // For example, easing from 1.0 toward 0.0 with no easing and progress 0.25 gives
                // 1.0 + (0 − 1.0) × 0.25 = 0.75.
                lastCalculatedSaturation = permStartSaturation + (permTargetSaturation - permStartSaturation) * mult;
                return lastCalculatedSaturation;
            }
        }

        float elapsedSec = (System.nanoTime() - startTimeNs) / 1_000_000_000f;
        // Once the duration has passed the effect clears itself and neutral is returned.
        if (elapsedSec >= durationSec) {
            reset();
            return 1.0f;
        }

        float progress = Math.max(0.0f, Math.min(1.0f, elapsedSec / durationSec));
        float multiplier = BezierMath.getMultiplier(progress, easing, noEasing);
        // For example, a peak of 0.2 with multiplier 0.5 gives 1.0 + (0.2 − 1.0) × 0.5 = 0.6.
        lastCalculatedSaturation = 1.0f + (peakSaturation - 1.0f) * multiplier;
        return lastCalculatedSaturation;
    }

    // ---- Snapshot API ----------------------------------------------------
    public record Snapshot(
            boolean active, boolean isPerm, boolean isPermResetting,
            float peakSaturation, float durationSec, long startTimeNs, float easing, boolean noEasing,
            float permStartSaturation, float permTargetSaturation,
            float permDurationSec, long permStartTimeNs, float permEasing, boolean permNoEasing,
            float lastCalculatedSaturation
    ) {}

    /**
     * Start times are copied as they are, so a restored animation continues relative to its
     * original nanoTime start.
     */
    public static Snapshot captureSnapshot() {
        return new Snapshot(
                active, isPerm, isPermResetting,
                peakSaturation, durationSec, startTimeNs, easing, noEasing,
                permStartSaturation, permTargetSaturation,
                permDurationSec, permStartTimeNs, permEasing, permNoEasing,
                lastCalculatedSaturation);
    }

    /**
     * A null snapshot clears the effect; otherwise every field, including the last output, is
     * overwritten.
     */
    public static void restoreSnapshot(Snapshot s) {
        if (s == null) {
            reset();
            return;
        }
        active = s.active;
        isPerm = s.isPerm;
        isPermResetting = s.isPermResetting;
        peakSaturation = s.peakSaturation;
        durationSec = s.durationSec;
        startTimeNs = s.startTimeNs;
        easing = s.easing;
        noEasing = s.noEasing;
        permStartSaturation = s.permStartSaturation;
        permTargetSaturation = s.permTargetSaturation;
        permDurationSec = s.permDurationSec;
        permStartTimeNs = s.permStartTimeNs;
        permEasing = s.permEasing;
        permNoEasing = s.permNoEasing;
        lastCalculatedSaturation = s.lastCalculatedSaturation;
    }
}
