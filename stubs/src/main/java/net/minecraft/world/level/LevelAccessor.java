// Stand-in for Minecraft's LevelAccessor: what events hand out as a level, whose blocks can be read.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
}
