// Stand-in for LittleTiles' SelectionBuilder: collects the tiles and structures a blueprint selects.
package team.creative.littletiles.common.placement.selection;

public class SelectionBuilder {
}
