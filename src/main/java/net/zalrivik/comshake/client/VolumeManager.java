/*
 * Drives the OpenAL listener gain, which scales every source heard through it, using two effects
 * kept in static state. The timed effect shapes the gain by an easing curve for its duration and
 * snaps back to 1.0 afterwards. The permanent effect ramps to a target and holds it until it is
 * stopped. Each start or stop method records its parameters and a System.nanoTime start, then
 * calls updateGain. tick calls updateGain again to advance the active effect from elapsed time.
 * Starting either kind cancels the other, and captureSnapshot and restoreSnapshot save and
 * reinstate the whole state.
 */
package net.zalrivik.comshake.client;

import org.lwjgl.openal.AL10;

/**
 * Client volume controller:
 * - Timed: {startTimedVolume(volume, duration, easingStr, type)}
 * - Permanent: {startPermVolume(volume, duration, easingStr, noEasing)}
 * - Stop: {stopPermVolume(duration, easingStr, noEasing)} where duration <= 0 snaps to 1 immediately
 * - Reset: {reset()} snaps to 1 immediately
 * Uses Listener gain for full-spectrum volume control and restores to 1.0 after timed and stopping transitions.
 */
public class VolumeManager {

    /**
     * Timed state: when its duration ends the gain snaps back to 1.0, and timedStartTimeNs is a
     * System.nanoTime reading.
     */
    private static boolean timedActive = false;
    private static float timedTargetVolume = 1.0f;
    private static float timedDurationSec = 0.0f;
    private static long timedStartTimeNs = 0L;
    private static float timedEasingStrength = 0.7f;
    private static String timedEasingType = "inout";

    /**
     * Permanent state: it ramps from permStartVolume to permTargetVolume over permDurationSec, and
     * permStopping marks a ramp back to 1.0 that clears the effect when it finishes.
     */
    private static boolean permActive = false;
    private static boolean permStopping = false;
    private static float permStartVolume = 1.0f;
    private static float permTargetVolume = 1.0f;
    private static float permDurationSec = 0.0f;
    private static long permStartTimeNs = 0L;
    private static float permEasingStrength = 0.7f;
    private static boolean permNoEasing = false;

    /**
     * Holds the last clamped gain, which is kept even when the OpenAL call fails; ramps that chain
     * or stop start from it.
     */
    private static float currentGain = 1.0f;

    public static void startTimedVolume(float volume, float duration, float easingStr, String type) {
        // Clearing the permanent flags lets a timed effect override one. A duration at or below
        // 0.0001 seconds cancels both effects and snaps to 1.0.
        permActive = false;
        permStopping = false;
        if (duration <= 0.0001f) {
            timedActive = false;
            setMasterGain(1.0f);
            return;
        }
        timedTargetVolume = Math.max(0.0f, volume);
        timedDurationSec = duration;
        timedEasingStrength = Math.max(0.0f, Math.min(1.0f, easingStr));
        // A null type falls back to "inout", and lowercasing lets "IN" or "Out" match the switch
        // in updateGain.
        timedEasingType = (type != null) ? type.toLowerCase() : "inout";
        timedStartTimeNs = System.nanoTime();
        timedActive = true;
        updateGain();
    }

    public static void startPermVolume(float volume, float duration, float easingStr, boolean noEasing) {
        boolean wasPerm = permActive && !permStopping;
        timedActive = false; // perm supersedes timed
        // Only an active, non-stopping permanent effect continues from the current gain: at 0.5, a
        // call with volume 0.2 ramps 0.5 to 0.2. Any other case, including a call during a stop
        // ramp, starts at 1.0.
        permStartVolume = wasPerm ? currentGain : 1.0f;
        permTargetVolume = Math.max(0.0f, volume);
        // A zero duration makes updateGain apply the target at once.
        permDurationSec = Math.max(0.0f, duration);
        permEasingStrength = Math.max(0.0f, Math.min(1.0f, easingStr));
        permNoEasing = noEasing;
        permStartTimeNs = System.nanoTime();
        permActive = true;
        permStopping = false;
        updateGain();
    }

    public static void resetPermVolume(float duration, float easingStr, boolean noEasing) {
        stopPermVolume(duration, easingStr, noEasing);
    }

    public static void reset() {
        timedActive = false;
        permActive = false;
        permStopping = false;
        setMasterGain(1.0f);
    }

    public static void stopPermVolume(float duration, float easingStr, boolean noEasing) {
        // With nothing active there is no ramp to run, so the gain is simply set to 1.0.
        if (!permActive && !timedActive) {
            setMasterGain(1.0f);
            return;
        }
        if (duration <= 0.0001f) {
            timedActive = false;
            permActive = false;
            permStopping = false;
            setMasterGain(1.0f);
            return;
        }
        timedActive = false;
        // Stopping reuses the permanent ramp, running from the current gain (even one left by a
        // cancelled timed effect) to 1.0. permStopping tells updateGain to clear everything when
        // the ramp ends.
        permStartVolume = currentGain;
        permTargetVolume = 1.0f;
        permDurationSec = Math.max(0.0f, duration);
        permEasingStrength = Math.max(0.0f, Math.min(1.0f, easingStr));
        permNoEasing = noEasing;
        permStartTimeNs = System.nanoTime();
        permActive = true;
        permStopping = true;
        updateGain();
    }

    public static void tick() {
        // Ramps follow elapsed nanoTime, so how often this runs changes only smoothness, not
        // speed.
        if (!timedActive && !permActive) return;
        updateGain();
    }

    public static void updateGain() {
        // The timed effect is checked first, so if restoreSnapshot sets both flags, the timed
        // effect wins.
        if (timedActive) {
            float t = (System.nanoTime() - timedStartTimeNs) / 1_000_000_000f;
            if (t >= timedDurationSec) {
                timedActive = false;
                setMasterGain(1.0f);
                return;
            }
            // p is the fraction of the duration elapsed: 0.5 s into a 2 s effect gives 0.25.
            float p = Math.max(0.0f, Math.min(1.0f, t / timedDurationSec));
            float mult;
            // "in" and "out" pass p or 1 - p to the half curve, and "none" holds the full target
            // for the whole duration. "inout" and any unrecognised string use the full curve.
            switch (timedEasingType) {
                case "in": mult = BezierMath.getHalfMultiplier(p, timedEasingStrength); break;
                case "out": mult = BezierMath.getHalfMultiplier(1.0f - p, timedEasingStrength); break;
                case "none": mult = 1.0f; break;
                default: mult = BezierMath.getMultiplier(p, timedEasingStrength, false); break;
            }
            // mult blends from 1.0 toward the target: a target of 0.2 with mult 0.5 gives 1.0 +
            // (0.2 - 1.0) * 0.5 = 0.6.
            float gain = 1.0f + (timedTargetVolume - 1.0f) * mult;
            setMasterGain(gain);
        } else if (permActive) {
            float t = (System.nanoTime() - permStartTimeNs) / 1_000_000_000f;
            // When finished, a non-stopping permanent effect stays active and reapplies its target
            // on every call. A stopping one is cleared and set to 1.0.
            if (permDurationSec <= 0.0001f || t >= permDurationSec) {
                setMasterGain(permTargetVolume);
                if (permStopping) {
                    permActive = false;
                    permStopping = false;
                    setMasterGain(1.0f);
                }
                return;
            }
            float p = Math.max(0.0f, Math.min(1.0f, t / permDurationSec));
            // With noEasing the ramp is linear: start 1.0, target 0.4 and p 0.5 give 0.7.
            float mult = permNoEasing ? p : BezierMath.getHalfMultiplier(p, permEasingStrength);
            float gain = permStartVolume + (permTargetVolume - permStartVolume) * mult;
            setMasterGain(gain);
        }
    }

    private static void setMasterGain(float gain) {
        // Negative gains clamp to 0. Any Throwable from OpenAL, such as one raised with no device
        // or context, is swallowed, so a gain change never throws.
        currentGain = Math.max(0.0f, gain);
        try {
            AL10.alListenerf(AL10.AL_GAIN, currentGain);
        } catch (Throwable ignored) {
            // If no audio device, ignore.
        }
    }

    /**
     * Holds every state field, so the whole controller can be saved and put back.
     */
    public static record Snapshot(
            boolean timedActive, float timedTargetVolume, float timedDurationSec, long timedStartTimeNs,
            float timedEasingStrength, String timedEasingType,
            boolean permActive, boolean permStopping, float permStartVolume, float permTargetVolume,
            float permDurationSec, long permStartTimeNs, float permEasingStrength, boolean permNoEasing,
            float currentGain) {}

    public static Snapshot captureSnapshot() {
        return new Snapshot(
                timedActive, timedTargetVolume, timedDurationSec, timedStartTimeNs,
                timedEasingStrength, timedEasingType,
                permActive, permStopping, permStartVolume, permTargetVolume,
                permDurationSec, permStartTimeNs, permEasingStrength, permNoEasing,
                currentGain);
    }

    /**
     * Start times come back as captured, so a running ramp resumes at the point the current time
     * gives it, not where it was saved. A null snapshot resets to 1.0, and the stored gain is
     * applied directly until the next updateGain recomputes it.
     */
    public static void restoreSnapshot(Snapshot s) {
        if (s == null) { reset(); return; }
        timedActive = s.timedActive;
        timedTargetVolume = s.timedTargetVolume;
        timedDurationSec = s.timedDurationSec;
        timedStartTimeNs = s.timedStartTimeNs;
        timedEasingStrength = s.timedEasingStrength;
        timedEasingType = s.timedEasingType;

        permActive = s.permActive;
        permStopping = s.permStopping;
        permStartVolume = s.permStartVolume;
        permTargetVolume = s.permTargetVolume;
        permDurationSec = s.permDurationSec;
        permStartTimeNs = s.permStartTimeNs;
        permEasingStrength = s.permEasingStrength;
        permNoEasing = s.permNoEasing;

        setMasterGain(s.currentGain);
    }
}
