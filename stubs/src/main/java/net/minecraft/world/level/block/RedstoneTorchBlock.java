// Stand-in for Minecraft's RedstoneTorchBlock: a redstone torch, lit or not.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class RedstoneTorchBlock extends Block {
    /**
     * A new property here, not Minecraft's shared BlockStateProperties.LIT.
     */
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    public RedstoneTorchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }
}
