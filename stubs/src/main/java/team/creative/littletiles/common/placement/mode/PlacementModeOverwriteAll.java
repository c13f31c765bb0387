// Stand-in for LittleTiles' PlacementModeOverwriteAll: the mode that replaces every tile in the way.
package team.creative.littletiles.common.placement.mode;

public class PlacementModeOverwriteAll {
}
