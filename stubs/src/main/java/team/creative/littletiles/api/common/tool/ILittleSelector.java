// Stand-in for LittleTiles' ILittleSelector: a tool that selects tiles.
package team.creative.littletiles.api.common.tool;

public interface ILittleSelector extends ILittleTool {
}
