// Stand-in for LittleTiles' PlacementMode: how placed tiles treat those already there.
package team.creative.littletiles.common.placement.mode;

public enum PlacementMode {
    NORMAL
}
