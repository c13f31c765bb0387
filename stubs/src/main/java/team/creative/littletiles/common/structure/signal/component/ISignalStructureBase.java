// Stand-in for LittleTiles' ISignalStructureBase: a structure that carries a signal.
package team.creative.littletiles.common.structure.signal.component;

import team.creative.littletiles.common.structure.signal.SignalState;

public interface ISignalStructureBase {
    int getBandwidth();

    SignalState getState();

    void overwriteState(SignalState state);

    void changed();
}
