// Stand-in for Minecraft's RandomSource: the random numbers a sound instance is made with (none are drawn).
package net.minecraft.util;

public interface RandomSource {
    static RandomSource create() {
        return new RandomSource() {
        };
    }
}
