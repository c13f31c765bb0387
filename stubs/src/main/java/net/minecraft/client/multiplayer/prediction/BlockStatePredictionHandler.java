// Stand-in for Minecraft's BlockStatePredictionHandler: the client's predicted block changes, acknowledged by the
// server up to a sequence number (the stand-in predicts none).
package net.minecraft.client.multiplayer.prediction;

import net.minecraft.client.multiplayer.ClientLevel;

public class BlockStatePredictionHandler {
    public void endPredictionsUpTo(int sequence, ClientLevel level) {}
}
