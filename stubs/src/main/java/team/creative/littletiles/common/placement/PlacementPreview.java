// Stand-in for LittleTiles' PlacementPreview: what a placement puts where.
package team.creative.littletiles.common.placement;

import net.minecraft.world.level.Level;
import team.creative.littletiles.common.block.little.tile.group.LittleGroupAbsolute;
import team.creative.littletiles.common.placement.mode.PlacementMode;

public class PlacementPreview {
    public final LittleGroupAbsolute previews;

    private PlacementPreview(LittleGroupAbsolute previews) {
        this.previews = previews;
    }

    public static PlacementPreview create(Level level, PlacementMode mode, LittleGroupAbsolute previews) {
        return new PlacementPreview(previews);
    }
}
