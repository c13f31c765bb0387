// Stand-in for LittleTiles' InternalSignalOutput: a signal a structure puts out itself (a light's on/off).
package team.creative.littletiles.common.structure.signal.output;

import team.creative.littletiles.common.structure.signal.SignalState;

public class InternalSignalOutput {
    private final SignalState state;

    public InternalSignalOutput(int bandwidth) {
        state = SignalState.create(bandwidth);
    }

    public SignalState getState() {
        return state;
    }
}
