// Stand-in for LittleTiles' registry: the tiles block and its block entity type, and the plain "clean" block tiles
// are drawn with.
package team.creative.littletiles;

import net.minecraft.core.Holder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.block.mc.BlockTile;

public class LittleTilesRegistry {
    public static final Holder<Block> CLEAN = Holder.direct(new Block(BlockBehaviour.Properties.of()));
    public static final BlockTile BLOCK_TILES = new BlockTile();
    public static final BlockEntityType<BETiles> BE_TILES_TYPE = BlockEntityType.Builder.of(BETiles::new, BLOCK_TILES).build(null);
}
