// Stand-in for LittleTiles' LittleActionDestroyBoxes: removes the tiles inside boxes.
package team.creative.littletiles.common.action;

public class LittleActionDestroyBoxes {
}
