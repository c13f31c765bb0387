// Stand-in for LittleTiles' PreviewMode: how a tool previews what it would place.
package team.creative.littletiles.common.placement;

public enum PreviewMode {
    PREVIEWS
}
