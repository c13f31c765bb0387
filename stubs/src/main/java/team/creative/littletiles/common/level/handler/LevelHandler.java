// Stand-in for LittleTiles' LevelHandler: state LittleTiles keeps per level.
package team.creative.littletiles.common.level.handler;

public class LevelHandler {
}
