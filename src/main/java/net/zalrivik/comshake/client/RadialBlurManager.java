/*
 * Holds one static radial blur animation whose values PostChainManager reads as shader uniforms.
 * There are two modes that share the same output fields. In timed mode the scale is held at its
 * peak while the outer and inner blur are scaled by BezierMath.getMultiplier of the elapsed
 * progress, and the effect clears itself at the end. In perm mode all values ease from a start set
 * to a target set with BezierMath.getHalfMultiplier and then hold, until resetPermRadialBlur eases
 * them back and clears the effect. Nothing advances on its own: every getter calls update, which
 * recomputes the outputs from System.nanoTime. Snapshots copy and restore the whole state.
 */
package net.zalrivik.comshake.client;

public class RadialBlurManager {

    // Timed-State
    private static boolean active = false;
    /**
     * Selects which branch update takes; while true, the timed fields are ignored.
     */
    private static boolean isPerm = false;
    /**
     * Clamped to 0..1 and copied unchanged to the output for the whole timed run.
     */
    private static float peakScale = 0.0f;
    private static float peakBlurOut = 0.0f;
    private static float peakBlurIn = 0.0f;
    private static String timedShape = "display";
    private static float durationSec = 0.0f;
    /**
     * Start times are System.nanoTime readings and only meaningful as differences within one run
     * of the JVM.
     */
    private static long startTimeNs = 0;
    /**
     * Clamped to 0..1 before it is passed to BezierMath.
     */
    private static float easing = 0.7f;
    private static boolean noEasing = false;

    // Perm-State
    private static boolean isPermResetting = false;
    /**
     * Start values are captured from the last output when a perm transition continues from a
     * running perm, otherwise they are zero.
     */
    private static float permStartScale = 0.0f;
    private static float permTargetScale = 0.0f;
    private static float permStartBlurOut = 0.0f;
    private static float permTargetBlurOut = 0.0f;
    private static float permStartBlurIn = 0.0f;
    private static float permTargetBlurIn = 0.0f;
    /**
     * The shape cannot be interpolated, so update switches from the start shape to the target
     * shape once the eased progress reaches half.
     */
    private static String permStartShape = "display";
    private static String permTargetShape = "display";
    private static float permDurationSec = 0.0f;
    private static long permStartTimeNs = 0;
    private static float permEasing = 0.7f;
    private static boolean permNoEasing = false;

    // Ausgabewerte
    private static float lastCalculatedScale = 0.0f;
    /**
     * Outputs are written only by update, reset and the start methods; the getters return them
     * after calling update.
     */
    private static float lastCalculatedBlurOut = 0.0f;
    private static float lastCalculatedBlurIn = 0.0f;
    private static String currentShape = "display";

    // --- Timed Methods ---

    public static void startRadialBlur(String shape, float scale, float blurOut, float blurIn, float duration,
            float easingVal, boolean noEasingVal) {
        // A near-zero duration, or both blur values at or below 0.0001, clears everything,
        // including a running perm effect. For example, blurOut 0 with blurIn 0.00005 resets.
        if (duration <= 0.0001f || (blurOut <= 0.0001f && blurIn <= 0.0001f)) {
            reset();
            return;
        }

        // A timed start replaces any perm state, which is not resumed when the timed effect ends.
        isPerm = false;
        isPermResetting = false;

        lastCalculatedScale = 0.0f;
        lastCalculatedBlurOut = 0.0f;
        lastCalculatedBlurIn = 0.0f;

        // Scale is clamped into 0..1, while the blur values are only floored at zero.
        peakScale = Math.max(0.0f, Math.min(1.0f, scale));
        peakBlurOut = Math.max(0.0f, blurOut);
        peakBlurIn = Math.max(0.0f, blurIn);
        // The shape is stored in lowercase; getShapeMode maps any name other than circular or
        // square to mode 0.
        timedShape = shape != null ? shape.toLowerCase() : "display";
        currentShape = timedShape;

        durationSec = duration;
        easing = Math.max(0.0f, Math.min(1.0f, easingVal));
        noEasing = noEasingVal;
        startTimeNs = System.nanoTime();
        active = true;
    }

    // --- Perm Methods ---

    public static void startPermRadialBlur(String shape, float targetScale, float targetBlurOut, float targetBlurIn,
            float duration, float easingVal, boolean noEasingVal) {
        // Continuing from the current output is only possible while a non-resetting perm is
        // running; after a timed effect or during a reset the transition starts from zero with the
        // target shape.
        boolean canInterpolate = active && isPerm && !isPermResetting;
        isPerm = true;
        isPermResetting = false;

        String safeShape = shape != null ? shape.toLowerCase() : "display";

        // For example, a perm mid-transition at scale 0.4 that receives a new target of 1.0
        // restarts from 0.4 rather than from 0.
        permStartScale = canInterpolate ? lastCalculatedScale : 0.0f;
        permTargetScale = Math.max(0.0f, Math.min(1.0f, targetScale));

        permStartBlurOut = canInterpolate ? lastCalculatedBlurOut : 0.0f;
        permTargetBlurOut = Math.max(0.0f, targetBlurOut);

        permStartBlurIn = canInterpolate ? lastCalculatedBlurIn : 0.0f;
        permTargetBlurIn = Math.max(0.0f, targetBlurIn);

        permStartShape = canInterpolate ? currentShape : safeShape;
        permTargetShape = safeShape;

        // A zero duration is allowed; update then jumps straight to the targets on its first call.
        permDurationSec = Math.max(0.0f, duration);
        permEasing = Math.max(0.0f, Math.min(1.0f, easingVal));
        permNoEasing = noEasingVal;
        permStartTimeNs = System.nanoTime();
        active = true;
    }

    /**
     * This also applies to a running timed effect: it is switched into perm mode and eased from
     * its current output back to the rest values.
     */
    public static void resetPermRadialBlur(float duration, float easingVal, boolean noEasingVal) {
        if (!active)
            return;
        // A near-zero duration skips the transition and clears the effect immediately.
        if (duration <= 0.0001f) {
            reset();
            return;
        }

        isPerm = true;
        isPermResetting = true;

        permStartScale = lastCalculatedScale;
        // The rest scale is 1.0 for the circular shape and 0.0 for every other shape, and the
        // shape itself stays unchanged during the reset.
        permTargetScale = "circular".equalsIgnoreCase(currentShape) ? 1.0f : 0.0f;

        permStartBlurOut = lastCalculatedBlurOut;
        permTargetBlurOut = 0.0f;

        permStartBlurIn = lastCalculatedBlurIn;
        permTargetBlurIn = 0.0f;

        permStartShape = currentShape;
        permTargetShape = currentShape;

        permDurationSec = Math.max(0.0f, duration);
        permEasing = Math.max(0.0f, Math.min(1.0f, easingVal));
        permNoEasing = noEasingVal;
        // active is left as it is, because the guard above has already required it to be true.
        permStartTimeNs = System.nanoTime();
    }

    /**
     * Only the mode flags and the outputs are cleared; the stored peaks, targets and shapes stay
     * until the next start overwrites them.
     */
    public static void reset() {
        active = false;
        isPerm = false;
        isPermResetting = false;
        lastCalculatedScale = 0.0f;
        lastCalculatedBlurOut = 0.0f;
        lastCalculatedBlurIn = 0.0f;
    }

    public static boolean isActive() {
        return active;
    }

    public static void update() {
        if (!active)
            return;

        if (isPerm) {
            float elapsedSec = (System.nanoTime() - permStartTimeNs) / 1_000_000_000f;
            // When the duration is over, the values snap to their targets. A resetting transition
            // then calls reset, so the outputs end at zero even when the circular rest scale was
            // 1.0.
            if (permDurationSec <= 0.0001f || elapsedSec >= permDurationSec) {
                lastCalculatedScale = permTargetScale;
                lastCalculatedBlurOut = permTargetBlurOut;
                lastCalculatedBlurIn = permTargetBlurIn;
                currentShape = permTargetShape;
                if (isPermResetting)
                    reset();
                return;
            } else {
                // For example, with a 2 s duration and 0.5 s elapsed, progress is 0.25; with
                // easing off, a scale going from 0 to 0.8 gives 0.2.
                float progress = Math.max(0f, Math.min(1f, elapsedSec / permDurationSec));
                float mult = permNoEasing ? progress : BezierMath.getHalfMultiplier(progress, permEasing);

                lastCalculatedScale = permStartScale + (permTargetScale - permStartScale) * mult;
                lastCalculatedBlurOut = permStartBlurOut + (permTargetBlurOut - permStartBlurOut) * mult;
                lastCalculatedBlurIn = permStartBlurIn + (permTargetBlurIn - permStartBlurIn) * mult;
                // The shape flips when the eased multiplier reaches 0.5, not at half the elapsed
                // time.
                currentShape = mult >= 0.5f ? permTargetShape : permStartShape;
                return;
            }
        }

        float elapsedSec = (System.nanoTime() - startTimeNs) / 1_000_000_000f;

        // Reaching the end clears the effect, so the getters then return zero blur and scale.
        if (elapsedSec >= durationSec) {
            reset();
            return;
        }

        float progress = Math.max(0.0f, Math.min(1.0f, elapsedSec / durationSec));
        float multiplier = BezierMath.getMultiplier(progress, easing, noEasing);

        // Only the blur values follow the multiplier; the scale stays at its peak for the whole
        // run.
        lastCalculatedScale = peakScale;
        lastCalculatedBlurOut = peakBlurOut * multiplier;
        lastCalculatedBlurIn = peakBlurIn * multiplier;
        currentShape = timedShape;
    }

    public static float getBlurOut() {
        update();
        return lastCalculatedBlurOut;
    }

    public static float getBlurIn() {
        update();
        return lastCalculatedBlurIn;
    }

    public static float getScale() {
        update();
        return lastCalculatedScale;
    }

    public static String getShape() {
        update();
        return currentShape;
    }

    /**
     * For example, blurOut 3.4 and blurIn 1.2 give round(6.8) = 7. Any value of 9.75 or more
     * reaches the cap of 20, and values below 0.25 round to 0.
     */
    public static int getEffectiveBlurRadius() {
        update();
        float maxVal = Math.max(lastCalculatedBlurOut, lastCalculatedBlurIn);
        return Math.min(20, Math.round(maxVal * 2.0f));
    }

    public static float getShapeMode() {
        update();
        if ("circular".equalsIgnoreCase(currentShape))
            return 1.0f;
        if ("square".equalsIgnoreCase(currentShape))
            return 2.0f;
        return 0.0f;
    }

    // ---- Snapshot API ----------------------------------------------------
    public record Snapshot(
            boolean active, boolean isPerm, boolean isPermResetting,
            float peakScale, float peakBlurOut, float peakBlurIn, String timedShape,
            float durationSec, long startTimeNs, float easing, boolean noEasing,
            float permStartScale, float permTargetScale,
            float permStartBlurOut, float permTargetBlurOut,
            float permStartBlurIn, float permTargetBlurIn,
            String permStartShape, String permTargetShape,
            float permDurationSec, long permStartTimeNs,
            float permEasing, boolean permNoEasing,
            float lastCalculatedScale, float lastCalculatedBlurOut,
            float lastCalculatedBlurIn, String currentShape
    ) {}

    /**
     * Start times are copied as they are, so after a restore the animation continues as if it had
     * never stopped, measured from the original nanoTime.
     */
    public static Snapshot captureSnapshot() {
        return new Snapshot(
                active, isPerm, isPermResetting,
                peakScale, peakBlurOut, peakBlurIn, timedShape,
                durationSec, startTimeNs, easing, noEasing,
                permStartScale, permTargetScale,
                permStartBlurOut, permTargetBlurOut,
                permStartBlurIn, permTargetBlurIn,
                permStartShape, permTargetShape,
                permDurationSec, permStartTimeNs,
                permEasing, permNoEasing,
                lastCalculatedScale, lastCalculatedBlurOut,
                lastCalculatedBlurIn, currentShape);
    }

    /**
     * A null snapshot clears the effect; otherwise every field, including the outputs, is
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
        peakScale = s.peakScale;
        peakBlurOut = s.peakBlurOut;
        peakBlurIn = s.peakBlurIn;
        timedShape = s.timedShape;
        durationSec = s.durationSec;
        startTimeNs = s.startTimeNs;
        easing = s.easing;
        noEasing = s.noEasing;
        permStartScale = s.permStartScale;
        permTargetScale = s.permTargetScale;
        permStartBlurOut = s.permStartBlurOut;
        permTargetBlurOut = s.permTargetBlurOut;
        permStartBlurIn = s.permStartBlurIn;
        permTargetBlurIn = s.permTargetBlurIn;
        permStartShape = s.permStartShape;
        permTargetShape = s.permTargetShape;
        permDurationSec = s.permDurationSec;
        permStartTimeNs = s.permStartTimeNs;
        permEasing = s.permEasing;
        permNoEasing = s.permNoEasing;
        lastCalculatedScale = s.lastCalculatedScale;
        lastCalculatedBlurOut = s.lastCalculatedBlurOut;
        lastCalculatedBlurIn = s.lastCalculatedBlurIn;
        currentShape = s.currentShape;
    }
}
