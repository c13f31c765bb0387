// Stand-in for LittleTiles' ExactAreaSelectionMode: the blueprint's selection between two tiles.
package team.creative.littletiles.common.placement.selection;

public class ExactAreaSelectionMode {
}
