package net.zalrivik.syncup.client.audio;

/**
 * Side-effect-free mathematics for the Fast Play audio system.
 */
public class AudioMath {

    /**
     * Computes the gain multiplier for a progress in [0, 1] and an easing strength in [0, 1].
     */
    public static float getMultiplier(float progress, float easing, boolean noEasing) {
        // Full-wave curve: 0 at both ends and 1 at progress 0.5.
        if (noEasing) return 1.0f;
        if (progress <= 0.0f || progress >= 1.0f) return 0.0f;

        float E = Math.max(0.0f, Math.min(1.0f, easing));
        // Exponent 2·gamma. E=0.5 gives gamma 1 (sin²), E=0 gives about 2.83 (sharper), E=1 gives
        // about 0.35 (flatter, nearer 1).
        float gamma = (float) Math.pow(2.0, (0.5f - E) * 3.0f);

        float base = (float) Math.sin(Math.PI * progress);
        return (float) Math.pow(base, 2.0f * gamma);
    }

    /**
     * Computes a quarter-wave easing curve.
     * For easing IN:  u goes from 0.0 (start) to 1.0 (finished). Returns 0.0 -> 1.0.
     * For easing OUT: u goes from 1.0 (start) to 0.0 (finished). Returns 1.0 -> 0.0.
     */
    public static float getHalfMultiplier(float u, float easing) {
        if (u <= 0.0f) return 0.0f;
        if (u >= 1.0f) return 1.0f;

        float E = Math.max(0.0f, Math.min(1.0f, easing));
        float gamma = (float) Math.pow(2.0, (0.5f - E) * 3.0f);

        // For example, u=0.5 and E=0.5 give sin(π/4)² = 0.5.
        float base = (float) Math.sin((Math.PI / 2.0) * u);
        return (float) Math.pow(base, 2.0f * gamma);
    }
}
