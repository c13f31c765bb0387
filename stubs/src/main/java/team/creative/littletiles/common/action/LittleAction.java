// Stand-in for LittleTiles' LittleAction: what actions share.
package team.creative.littletiles.common.action;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import team.creative.littletiles.common.action.source.LittleActionSource;

public abstract class LittleAction {
    /** Sends the block as the server has it to the source's client; the stand-in's client reads the server's level. */
    public static void sendBlockResetToClient(Level level, LittleActionSource source, BlockEntity be) {}
}
