// Stand-in for LittleTiles' PlacementPlayerSetting: a player's placement settings.
package team.creative.littletiles.common.placement.setting;

import net.minecraft.world.entity.player.Player;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.placement.mode.PlacementMode;

public class PlacementPlayerSetting {
    private static LittleGrid grid = LittleGrid.get(16);

    public static LittleGrid grid(Player player) {
        // Ignores the player here; LittleTiles returns that player's grid.
        return grid;
    }

    public static void grid(LittleGrid newGrid) {
        grid = newGrid;
    }

    public PlacementMode placementMode() {
        return PlacementMode.NORMAL;
    }
}
