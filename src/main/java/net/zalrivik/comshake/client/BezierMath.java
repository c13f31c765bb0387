/*
 * Easing curves that shape effect strength over time: a cubic Bezier evaluator with fixed end
 * points (0,0) and (1,1), and two sine-power curves whose steepness comes from an easing value
 * clamped to [0,1].
 */
package net.zalrivik.comshake.client;

public class BezierMath {
    // Solves the cubic Bezier curve for x using Newton steps with a bisection fallback, then returns y.
    public static float solveCubicBezier(float x, float x1, float y1, float x2, float y2) {
        if (x <= 0) return 0;
        if (x >= 1) return 1;
        // t = x is the first guess. low and high keep a bracket around the root, and any Newton
        // step that leaves it is replaced by the midpoint.
        float t = x;
        float low = 0.0F;
        float high = 1.0F;
        for (int i = 0; i < 12; i++) {
            float currentX = 3 * (1 - t) * (1 - t) * t * x1 + 3 * (1 - t) * t * t * x2 + t * t * t;
            float slopeX = 3 * (1 - t) * (1 - t) * x1 + 6 * (1 - t) * t * (x2 - x1) + 3 * t * t * (1 - x2);
            float diff = currentX - x;
            if (Math.abs(diff) < 5e-5f) break;
            if (diff > 0) high = t;
            else low = t;

            if (Math.abs(slopeX) > 1e-4f) {
                float nextT = t - (diff / slopeX);
                if (nextT > low && nextT < high) t = nextT;
                else t = (low + high) * 0.5F;
            } else {
                t = (low + high) * 0.5F;
            }
        }
        return 3 * (1 - t) * (1 - t) * t * y1 + 3 * (1 - t) * t * t * y2 + t * t * t;
    }

    public static float getHalfMultiplier(float u, float easing) {
        if (u <= 0) return 0;
        if (u >= 1) return 1;
        float E = Math.max(0.0F, Math.min(1.0F, easing));
        // gamma is 1 at easing 0.5, so u = 0.5 gives sin(pi/4)^2 = 0.5. Easing 1 lowers the
        // exponent to about 0.71, for a faster rise, and easing 0 raises it to about 5.66.
        float gamma = (float) Math.pow(2, (0.5F - E) * 3.0F);
        float base = (float) Math.sin(Math.PI / 2.0D * u);
        return (float) Math.pow(base, 2 * gamma);
    }

    public static float getMultiplier(float progress, float easing, boolean noEasing) {
        // noEasing returns 1 even for progress outside (0,1).
        if (noEasing) return 1.0F;
        if (progress <= 0.0F || progress >= 1.0F) return 0.0F;
        float E = Math.max(0.0F, Math.min(1.0F, easing));
        float gamma = (float) Math.pow(2, (0.5F - E) * 3.0F);
        // Unlike the half curve this is a bell: 0 at both ends and 1 at progress 0.5.
        float base = (float) Math.sin(Math.PI * progress);
        return (float) Math.pow(base, 2 * gamma);
    }
}
