// Stand-in for LittleTiles' LittleAnimationLevel: the level inside a moving structure, with its own block
// prediction handler.
package team.creative.littletiles.common.entity.animation;

import net.minecraft.client.multiplayer.prediction.BlockStatePredictionHandler;
import net.minecraft.world.level.Level;
import team.creative.littletiles.common.level.little.LittleSubLevel;

public class LittleAnimationLevel extends Level implements LittleSubLevel {
    private final BlockStatePredictionHandler blockStatePredictionHandler;

    public LittleAnimationLevel(boolean isClientSide, BlockStatePredictionHandler blockStatePredictionHandler) {
        super(isClientSide);
        this.blockStatePredictionHandler = blockStatePredictionHandler;
    }

    public BlockStatePredictionHandler blockStatePredictionHandler() {
        return blockStatePredictionHandler;
    }
}
