// Stand-in for Minecraft's Blocks: the game's own blocks that the stand-ins need.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    /** What a level holds where nothing was placed. */
    public static final Block AIR = new Block(BlockBehaviour.Properties.of());
    public static final Block REDSTONE_BLOCK = new Block(BlockBehaviour.Properties.of());
    public static final Block BLACK_CONCRETE = new Block(BlockBehaviour.Properties.of());
}
