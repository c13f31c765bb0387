/*
 * Drives a camera roll angle over time from static state, in two modes: a one-shot tilt that
 * scales peakAngle by BezierMath.getMultiplier until its duration ends, and a persistent tilt that
 * eases from a start angle to a target and then holds it, or eases back to zero when reset.
 * Callers start a tilt and poll getRoll, which computes the angle from elapsed nanoTime, records
 * it in lastCalculatedAngle, and returns it negated.
 */
package net.zalrivik.comshake.client;

public class TiltManager {
    private static boolean active = false;
    private static boolean isPerm = false;
    private static boolean isPermResetting = false;
    
    private static float peakAngle = 0;
    private static float durationSec = 0; 
    private static long startTimeNs = 0;
    private static float easing = 0.7f;
    private static boolean noEasing = false;
    
    private static float permStartAngle = 0;
    private static float permTargetAngle = 0;
    private static float permDurationSec = 0;
    private static long permStartTimeNs = 0;
    private static float permEasing = 0.7f;
    private static boolean permNoEasing = false;
    
    /**
     * Unnegated angle from the latest getRoll call, updated only when getRoll runs; startPermTilt
     * and resetPermTilt begin from it, so skipped polling makes them start from an older angle.
     */
    private static float lastCalculatedAngle = 0; 

    public static void startTilt(float angle, float duration, float easingVal, boolean noEasingVal) {
        // A near-zero duration clears all state instead of starting, which also keeps getRoll from
        // dividing by zero.
        if (duration <= 0.0001f) { reset(); return; }
        isPerm = false; isPermResetting = false; lastCalculatedAngle = 0;
        peakAngle = angle; durationSec = duration;
        easing = Math.max(0f, Math.min(1f, easingVal)); noEasing = noEasingVal;
        startTimeNs = System.nanoTime(); active = true;
    }

    public static void startPermTilt(float targetAngle, float duration, float easingVal, boolean noEasingVal) {
        // Chains only from a persistent tilt that is active and not resetting; for example,
        // holding 10 and then targeting 20 eases from 10 to 20, while any other state starts from
        // 0.
        boolean wasPerm = active && isPerm && !isPermResetting;
        isPerm = true; isPermResetting = false;
        permStartAngle = wasPerm ? lastCalculatedAngle : 0;
        permTargetAngle = targetAngle; permDurationSec = Math.max(0f, duration);
        permEasing = Math.max(0f, Math.min(1f, easingVal)); permNoEasing = noEasingVal;
        permStartTimeNs = System.nanoTime(); active = true;
    }

    public static void resetPermTilt(float duration, float easingVal, boolean noEasingVal) {
        // Does nothing when no tilt is active, and ends at once when the duration is near zero.
        if (!active) return;
        if (duration <= 0.0001f) { reset(); return; }
        isPerm = true; isPermResetting = true;
        permStartAngle = lastCalculatedAngle;
        permTargetAngle = 0;
        permDurationSec = Math.max(0f, duration);
        permEasing = Math.max(0f, Math.min(1f, easingVal));
        permNoEasing = noEasingVal;
        permStartTimeNs = System.nanoTime();
    }

    public static void reset() { active = false; isPerm = false; isPermResetting = false; lastCalculatedAngle = 0; }
    public static boolean isActive() { return active; }

    public static float getRoll() {
        if (!active) return 0;
        
        if (isPerm) {
            float elapsedSec = (System.nanoTime() - permStartTimeNs) / 1_000_000_000.0f;
            // Snaps to the target once time runs out; a reset then clears state, while a plain
            // persistent tilt keeps returning the target until something resets it.
            if (permDurationSec <= 0.0001f || elapsedSec >= permDurationSec) {
                lastCalculatedAngle = permTargetAngle;
                if (isPermResetting) { reset(); return 0; }
                return -lastCalculatedAngle;
            }
            float progressRaw = Math.max(0f, Math.min(1f, elapsedSec / permDurationSec));
            // Linear progress when easing is off, otherwise the half-curve multiplier.
            float mult = permNoEasing ? progressRaw : BezierMath.getHalfMultiplier(progressRaw, permEasing);
            // For example, start 10, target 30 and mult 0.5 give 20, returned as -20.
            lastCalculatedAngle = permStartAngle + (permTargetAngle - permStartAngle) * mult;
            return -lastCalculatedAngle;
        }

        float elapsedSec = (System.nanoTime() - startTimeNs) / 1_000_000_000.0f;
        // The one-shot tilt ends by clearing state, so later calls return 0 through the inactive
        // check.
        if (elapsedSec >= durationSec) { reset(); return 0; }
        float progressRaw = Math.max(0f, Math.min(1f, elapsedSec / durationSec));
        float multiplier = BezierMath.getMultiplier(progressRaw, easing, noEasing);
        lastCalculatedAngle = peakAngle * multiplier;
        return -lastCalculatedAngle;
    }

    /**
     * Holds every static field, so restoring it reproduces both modes exactly.
     */
    public record Snapshot(
        boolean active, boolean isPerm, boolean isPermResetting,
        float peakAngle, float durationSec, long startTimeNs, float easing, boolean noEasing,
        float permStartAngle, float permTargetAngle, float permDurationSec, long permStartTimeNs, float permEasing, boolean permNoEasing,
        float lastCalculatedAngle
    ) {}

    public static Snapshot captureSnapshot() {
        return new Snapshot(active, isPerm, isPermResetting, peakAngle, durationSec, startTimeNs, easing, noEasing, permStartAngle, permTargetAngle, permDurationSec, permStartTimeNs, permEasing, permNoEasing, lastCalculatedAngle);
    }

    /**
     * A null snapshot clears state. Start timestamps come back unchanged, so the time between
     * capture and restore counts as elapsed.
     */
    public static void restoreSnapshot(Snapshot s) {
        if (s == null) { reset(); return; }
        active = s.active; isPerm = s.isPerm; isPermResetting = s.isPermResetting;
        peakAngle = s.peakAngle; durationSec = s.durationSec; startTimeNs = s.startTimeNs; easing = s.easing; noEasing = s.noEasing;
        permStartAngle = s.permStartAngle; permTargetAngle = s.permTargetAngle; permDurationSec = s.permDurationSec; permStartTimeNs = s.permStartTimeNs; permEasing = s.permEasing; permNoEasing = s.permNoEasing;
        lastCalculatedAngle = s.lastCalculatedAngle;
    }
}
