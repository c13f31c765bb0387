/*
 * Immutable shake result: three rotation angles and three translations; ZERO means no shake.
 */
package net.zalrivik.comshake.client;

public record ShakeOffset(
        float yaw,
        float pitch,
        float roll,
        float x,
        float y,
        float z
) {
    public static final ShakeOffset ZERO = new ShakeOffset(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
}
