// Stand-in for LittleTiles' LittleToolWrench: the wrench's client tool.
package team.creative.littletiles.client.tool;

public class LittleToolWrench {
}
