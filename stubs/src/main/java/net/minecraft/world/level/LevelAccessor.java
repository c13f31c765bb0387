// Stand-in for Minecraft's LevelAccessor: what events hand out as a level.
package net.minecraft.world.level;

public interface LevelAccessor {
}
