// Stand-in for LittleTiles' LittleTileContext: the tile a player looks at, with the tiles it belongs to.
package team.creative.littletiles.common.block.little.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.block.little.tile.parent.IParentCollection;

public class LittleTileContext {
    public final IParentCollection parent;

    private LittleTileContext(IParentCollection parent) {
        this.parent = parent;
    }

    /** The first tiles of the block at pos (the stand-in traces no ray). */
    public static LittleTileContext selectFocused(BlockGetter level, BlockPos pos, Player player) {
        if (level.getBlockEntity(pos) instanceof BETiles be) for (IParentCollection p : be.groups()) return new LittleTileContext(p);
        return new LittleTileContext(null);
    }

    public boolean isComplete() {
        return parent != null;
    }
}
