// Stand-in for Minecraft's SculkCatalystBlock: a sculk catalyst, pulsing or not.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class SculkCatalystBlock extends Block {
    /**
     * A new property here, not Minecraft's shared BlockStateProperties.BLOOM.
     */
    public static final BooleanProperty PULSE = BooleanProperty.create("bloom");

    public SculkCatalystBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PULSE);
    }
}
