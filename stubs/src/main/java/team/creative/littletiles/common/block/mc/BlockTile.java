// Stand-in for LittleTiles' BlockTile: the block that holds tiles; its block entity is ticked, and a use with an
// empty hand goes to the structure there.
package team.creative.littletiles.common.block.mc;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.block.little.tile.LittleTileContext;

public class BlockTile extends Block implements EntityBlock {
    public BlockTile() {
        super(BlockBehaviour.Properties.of());
    }

    public static BETiles loadBE(BlockGetter level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof BETiles be ? be : null;
    }

    /** A use with an empty hand goes to the structure of the tiles the player looks at. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        LittleTileContext context = LittleTileContext.selectFocused(level, pos, player);
        if (!context.isComplete() || !context.parent.isStructure()) return InteractionResult.PASS;
        return context.parent.getStructure().use(level, context, pos, player, hit);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BETiles(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return (l, pos, s, be) -> ((BETiles) be).tick();
    }
}
