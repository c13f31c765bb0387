package net.zalrivik.aup.client.audio;

public class AudioMath {

    /**
     * Calculates a curve where 'u' is the percentage (0.0 to 1.0)
     * eased by the normalized 'easing' parameter (0.0 to 1.0).
     * The result is sin(u * PI / 2) raised to 2 * 2^((0.5 - easing) * 3).
     * Easing meanings:
     * 0.5 = Squared sine
     * < 0.5 = Slower (Stays quiet longer, rises late)
     * > 0.5 = Faster (Loudness builds up quickly at the start)
     */
    public static float getHalfMultiplier(float u, float easing) {
        // u outside 0..1 is pinned to the curve's end values.
        if (u <= 0.0f) return 0.0f;
        if (u >= 1.0f) return 1.0f;

        float e = Math.max(0.0f, Math.min(1.0f, easing));

        // Exponent of 2 maps 0.0 -> 1.5, 0.5 -> 0.0, 1.0 -> -1.5
        float gamma = (float) Math.pow(2.0, (0.5f - e) * 3.0f);

        float base = (float) Math.sin((Math.PI / 2.0) * u);
        // Example: u = 0.5, easing 0.5 gives gamma 1 and sin(pi/4)^2 = 0.5.
        return (float) Math.pow(base, 2.0f * gamma);
    }
}
