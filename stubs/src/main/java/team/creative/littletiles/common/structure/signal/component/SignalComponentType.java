// Stand-in for LittleTiles' SignalComponentType: whether a signal part reads or drives its signal.
package team.creative.littletiles.common.structure.signal.component;

public enum SignalComponentType {
    INPUT, OUTPUT
}
