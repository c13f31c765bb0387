// Stand-in for LittleTiles' PlacementPreview: what a placement puts where.
package team.creative.littletiles.common.placement;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import team.creative.littletiles.common.block.little.tile.group.LittleGroupAbsolute;
import team.creative.littletiles.common.placement.mode.PlacementMode;

public class PlacementPreview {
    public final LittleGroupAbsolute previews;

    private PlacementPreview(LittleGroupAbsolute previews) {
        this.previews = previews;
    }

    /** The blocks it places into. */
    public Iterable<BlockPos> getPositions() {
        // Only the group's own block here; LittleTiles lists every block the previews reach.
        return List.of(previews.pos);
    }

    public static PlacementPreview create(Level level, PlacementMode mode, LittleGroupAbsolute previews) {
        return new PlacementPreview(previews);
    }
}
