// Stand-in for LittleTiles' client: the player's actions (sent on to the server's level, as in single player; the
// block update then gives the client's level its copy), its interaction state, its grid and the animations it sees.
package team.creative.littletiles.client;


import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import team.creative.littletiles.client.level.LittleAnimationHandlerClient;
import team.creative.littletiles.common.action.LittleActionPlace;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.placement.setting.PlacementPlayerSetting;

public class LittleTilesClient {
    public static final ActionHandler ACTION_HANDLER = new ActionHandler();
    public static final Interaction INTERACTION = new Interaction();
    public static LittleAnimationHandlerClient ANIMATION_HANDLER;

    public static void grid(LittleGrid grid) {
        PlacementPlayerSetting.grid(grid);
    }

    public static class ActionHandler {
        public final PlacementPlayerSetting setting = new PlacementPlayerSetting();

        public void execute(LittleActionPlace action) {
            action.action(ServerLifecycleHooks.getCurrentServer().overworld());
            if (Minecraft.getInstance().level != null) action.load(Minecraft.getInstance().level);
        }
    }

    public static class Interaction {
        /** Starts an interaction; false while one runs. */
        public boolean start(boolean rightClick) {
            return true;
        }
    }
}
