// Stand-in for LittleTiles' ILittlePlacer: a tool that places tiles.
package team.creative.littletiles.api.common.tool;

public interface ILittlePlacer extends ILittleTool {
}
