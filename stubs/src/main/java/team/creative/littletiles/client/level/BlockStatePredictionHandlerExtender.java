// Stand-in for LittleTiles' BlockStatePredictionHandlerExtender: a prediction handler that can be bound to an
// animation level while it ends predictions.
package team.creative.littletiles.client.level;

import net.minecraft.world.level.Level;

public interface BlockStatePredictionHandlerExtender {
    void setLevel(Level level);
}
