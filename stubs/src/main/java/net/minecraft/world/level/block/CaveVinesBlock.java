// Stand-in for Minecraft's CaveVinesBlock: cave vines, with or without berries.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * Keeps only berries, whereas Minecraft's cave vines also have an age.
 */
public class CaveVinesBlock extends Block implements CaveVines {
    public CaveVinesBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CaveVines.BERRIES);
    }
}
