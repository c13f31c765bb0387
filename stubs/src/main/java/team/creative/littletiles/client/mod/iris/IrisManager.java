// Stand-in for LittleTiles' IrisManager: LittleTiles' bridge to Iris (no shader pack is ever on here).
package team.creative.littletiles.client.mod.iris;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class IrisManager {
    public static boolean isShaders() {
        return false;
    }

    public static void beginBlock(Object buffers, BlockState state, BlockPos pos) {}

    public static void resetBlockContext(Object buffers) {}
}
