// Stand-in for LittleTiles' SignalExternalOutputHandler: passes a structure's output to its child output structure.
package team.creative.littletiles.common.structure.signal.output;

public class SignalExternalOutputHandler {
}
