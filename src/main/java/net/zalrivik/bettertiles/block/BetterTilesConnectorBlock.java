/*
 * Plain block that implements EntityBlock, so the game places a BetterTilesConnectorBlockEntity at
 * its position; the properties go straight to Block.
 */
package net.zalrivik.bettertiles.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.zalrivik.bettertiles.block.entity.BetterTilesConnectorBlockEntity;

import org.jetbrains.annotations.Nullable;

public class BetterTilesConnectorBlock extends Block implements EntityBlock {
    public BetterTilesConnectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A new entity is built for each call from the given position and state; this method never
        // returns null, though the interface allows it.
        return new BetterTilesConnectorBlockEntity(pos, state);
    }
}
