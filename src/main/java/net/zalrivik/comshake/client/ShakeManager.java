/*
 * Holds one global camera-shake state in static fields and turns it into a per-frame rotation and
 * translation offset. A shake runs in one of two modes: a timed shake that counts elapsedTicks up
 * to totalTicks and then stops, or a perm shake that ramps from a start strength to a target and
 * holds there until a stop call ramps it down to zero. tick() advances the counters and the wave
 * clock by one step per call, while getOffset and the 2D jitter methods blend in partialTick
 * between steps and record the result in lastCalculatedIntensity, which later start and stop calls
 * use as their starting point. Snapshots copy and restore every field.
 */
package net.zalrivik.comshake.client;

public class ShakeManager {

    // Manual shake state
    private static boolean active = false;
    private static boolean isPerm = false;
    private static float strength = 1.0F;
    /**
     * startShake clamps this to at least 1, so the progress division in getOffset never divides by
     * zero for a shake it started.
     */
    private static int totalTicks = 20;
    private static int elapsedTicks = 0;
    private static float easing = 0.7F;
    private static boolean noEasing = false;
    /**
     * True while a perm shake ramps down toward zero; tick() then ends the shake when the ramp
     * completes, whereas a perm shake that is not stopping holds its target until stopped.
     */
    private static boolean isPermStopping = false;

    // Perm shake state
    private static float permStartStrength = 0.0F;
    /**
     * The ramp runs from permStartStrength to this value over permRampTicks; ramp times arrive in
     * seconds and are converted at 20 ticks per second.
     */
    private static float permTargetStrength = 0.0F;
    private static int permRampTicks = 20;
    private static int permElapsedTicks = 0;
    private static float permEasing = 0.7F;
    private static boolean permNoEasing = false;

    // Wave time keeping
    private static float continuousWaveTicks = 0.0F;
    /**
     * Intensity from the latest getOffset call; startPermShake and stopPermShake begin their ramps
     * from it, so a retarget or stop continues from what was last shown instead of jumping.
     */
    private static float lastCalculatedIntensity = 0.0F;

    /**
     * Begins a timed shake and replaces any perm shake; a duration of 0 or less becomes 1 tick, so
     * the shake still ends on the next tick().
     */
    public static void startShake(float newStrength, int newDurationTicks, float newEasing, boolean newNoEasing) {
        isPerm = false;
        isPermStopping = false;
        lastCalculatedIntensity = 0.0F;
        strength = newStrength;
        totalTicks = Math.max(1, newDurationTicks);
        easing = newEasing;
        noEasing = newNoEasing;
        elapsedTicks = 0;
        active = true;
    }

    public static void startPermShake(float targetStrength, float rampTimeSec, float easingVal, boolean noEasingVal) {
        // Only a running perm shake that is not already ramping down counts as a continuation, and
        // then the new ramp starts at the last computed intensity; otherwise it starts at zero.
        // Example: retargeting to 0.5 while the previous ramp last showed 1.2 ramps from 1.2 to
        // 0.5.
        boolean wasPerm = active && isPerm && !isPermStopping;
        isPerm = true;
        isPermStopping = false;
        permStartStrength = wasPerm ? lastCalculatedIntensity : 0.0F;
        permTargetStrength = targetStrength;
        // Rounded seconds to ticks, e.g. 0.5 s gives 10 ticks; a ramp of 0 ticks makes getOffset
        // jump straight to the target.
        permRampTicks = Math.max(0, Math.round(rampTimeSec * 20.0F));
        permElapsedTicks = 0;
        permEasing = easingVal;
        permNoEasing = noEasingVal;
        active = true;
    }

    public static void resetPermShake(float rampDownTimeSec, float easingVal, boolean noEasingVal) {
        stopPermShake(rampDownTimeSec, easingVal, noEasingVal);
    }

    public static void stopPermShake(float rampDownTimeSec, float easingVal, boolean noEasingVal) {
        if (!active) return;
        // A near-zero ramp-down ends the shake at once instead of building a zero-length ramp.
        if (rampDownTimeSec <= 0.0001F) {
            stopShake();
            return;
        }
        isPerm = true;
        isPermStopping = true;
        // The fade starts from what getOffset last computed; setting isPerm also turns a timed
        // shake caught mid-run into a perm ramp-down.
        permStartStrength = lastCalculatedIntensity;
        permTargetStrength = 0.0F;
        permRampTicks = Math.max(0, Math.round(rampDownTimeSec * 20.0F));
        permElapsedTicks = 0;
        permEasing = easingVal;
        permNoEasing = noEasingVal;
    }

    public static void stopShake() {
        active = false;
        isPerm = false;
        isPermStopping = false;
        elapsedTicks = 0;
        permElapsedTicks = 0;
        lastCalculatedIntensity = 0.0F;
    }

    public static void reset() {
        stopShake();
    }

    public static boolean isActive() {
        return active;
    }

    public static void tick() {
        if (!active) return;
        continuousWaveTicks += 1.0F;
        // Keeps the wave clock bounded: once it reaches 100000 it is reduced modulo 1000, so
        // 100000 becomes 0.
        if (continuousWaveTicks >= 100000.0F) {
            continuousWaveTicks %= 1000.0F;
        }

        if (isPerm) {
            permElapsedTicks++;
            // A perm shake that is not stopping never ends here. Example: a 10-tick ramp-down ends
            // on the 10th tick() after stopPermShake, since the counter is raised before the
            // check.
            if (isPermStopping) {
                if (permRampTicks <= 0 || permElapsedTicks >= permRampTicks) {
                    stopShake(); // Finished ramp down
                }
            }
        } else {
            elapsedTicks++;
            // A 20-tick shake stops on the 20th tick() after startShake.
            if (elapsedTicks >= totalTicks) {
                stopShake();
            }
        }
    }

    /**
     * partialTick is the fraction of the way to the next tick(), so progress moves smoothly within
     * a tick. Writes lastCalculatedIntensity, which the perm ramps and the 2D jitter methods read.
     */
    public static ShakeOffset getOffset(float partialTick) {
        if (!active) {
            lastCalculatedIntensity = 0F;
            return ShakeOffset.ZERO;
        }

        float currentIntensity;
        if (isPerm) {
            // With the ramp finished the target holds steady; for a ramp-down that target is 0,
            // which returns ZERO below.
            if (permRampTicks <= 0 || permElapsedTicks >= permRampTicks) {
                currentIntensity = permTargetStrength;
            } else {
                // Example: 5 elapsed ticks plus partialTick 0.5 over a 20-tick ramp gives progress
                // 0.275; the multiplier (progress itself when permNoEasing) blends start into
                // target.
                float progress = Math.min(1.0F, (permElapsedTicks + partialTick) / permRampTicks);
                float mult = permNoEasing ? progress : BezierMath.getHalfMultiplier(progress, permEasing);
                currentIntensity = permStartStrength + (permTargetStrength - permStartStrength) * mult;
            }
        } else {
            float progress = Math.min(1.0F, (elapsedTicks + partialTick) / totalTicks);
            // How intensity rises and falls over the timed duration is decided by
            // BezierMath.getMultiplier; the result is scaled by strength.
            float multiplier = BezierMath.getMultiplier(progress, easing, noEasing);
            currentIntensity = multiplier * strength;
        }
        lastCalculatedIntensity = currentIntensity;

        // Skips the wave math when the shake is effectively invisible, including a finished
        // ramp-down.
        if (currentIntensity <= 0.0001F) {
            return ShakeOffset.ZERO;
        }

        // At 0.05 per tick and freq 50 the base phase moves 2.5 radians per tick; the three seeds
        // mix sines and cosines at 0.5 to 1.7 times that rate and each stays within -1 to 1.
        float time = (continuousWaveTicks + partialTick) * 0.05F;
        float freq = 50.0F;

        float seed1 = (float) (Math.sin(time * freq) * Math.cos(time * freq * 0.7));
        float seed2 = (float) (Math.cos(time * freq * 1.3) * Math.sin(time * freq * 0.5));
        float seed3 = (float) Math.sin(time * freq * 1.7);

        // Per-axis factors bound the rotation: an intensity of 1 gives at most 1.8 yaw, 1.5 pitch
        // and 1.2 roll.
        float yaw = seed1 * currentIntensity * 1.8F;
        float pitch = seed2 * currentIntensity * 1.5F;
        float roll = seed3 * currentIntensity * 1.2F;

        // Translations reuse the seeds with axes swapped and much smaller factors, so x follows
        // pitch, y follows yaw and z follows roll.
        float x = seed2 * currentIntensity * 0.03F;
        float y = seed1 * currentIntensity * 0.03F;
        float z = seed3 * currentIntensity * 0.015F;

        return new ShakeOffset(yaw, pitch, roll, x, y, z);
    }

    /**
     * Calls getOffset only to refresh lastCalculatedIntensity, then recomputes seed2 itself, so
     * this jitter moves in step with pitch and the x offset, at 5 times the intensity.
     */
    public static float get2DJitterX(float partialTick) {
        if (!active) return 0F;
        getOffset(partialTick); // Ensure calculation is up to date
        if (lastCalculatedIntensity <= 0.0001F) return 0F;

        float time = (continuousWaveTicks + partialTick) * 0.05F;
        float freq = 50.0F;
        float seed2 = (float) (Math.cos(time * freq * 1.3) * Math.sin(time * freq * 0.5));
        return seed2 * lastCalculatedIntensity * 5.0F;
    }

    /**
     * Vertical counterpart, following seed1 like yaw and the y offset.
     */
    public static float get2DJitterY(float partialTick) {
        if (!active) return 0F;
        getOffset(partialTick); // Ensure calculation is up to date
        if (lastCalculatedIntensity <= 0.0001F) return 0F;

        float time = (continuousWaveTicks + partialTick) * 0.05F;
        float freq = 50.0F;
        float seed1 = (float) (Math.sin(time * freq) * Math.cos(time * freq * 0.7));
        return seed1 * lastCalculatedIntensity * 5.0F;
    }

    /**
     * Copy of every field, in the order captureSnapshot and restoreSnapshot use.
     */
    public record Snapshot(
            boolean active, boolean isPerm, boolean isPermStopping,
            float strength, int totalTicks, int elapsedTicks, float easing, boolean noEasing,
            float permStartStrength, float permTargetStrength, int permRampTicks, int permElapsedTicks, float permEasing, boolean permNoEasing,
            float continuousWaveTicks, float lastCalculatedIntensity
    ) {}

    public static Snapshot captureSnapshot() {
        return new Snapshot(
                active, isPerm, isPermStopping,
                strength, totalTicks, elapsedTicks, easing, noEasing,
                permStartStrength, permTargetStrength, permRampTicks, permElapsedTicks, permEasing, permNoEasing,
                continuousWaveTicks, lastCalculatedIntensity
        );
    }

    public static void restoreSnapshot(Snapshot s) {
        // A null snapshot clears the shake instead of restoring one.
        if (s == null) { reset(); return; }
        active = s.active;
        isPerm = s.isPerm;
        isPermStopping = s.isPermStopping;
        strength = s.strength;
        totalTicks = s.totalTicks;
        elapsedTicks = s.elapsedTicks;
        easing = s.easing;
        noEasing = s.noEasing;
        permStartStrength = s.permStartStrength;
        permTargetStrength = s.permTargetStrength;
        permRampTicks = s.permRampTicks;
        permElapsedTicks = s.permElapsedTicks;
        permEasing = s.permEasing;
        permNoEasing = s.permNoEasing;
        continuousWaveTicks = s.continuousWaveTicks;
        lastCalculatedIntensity = s.lastCalculatedIntensity;
    }
}
