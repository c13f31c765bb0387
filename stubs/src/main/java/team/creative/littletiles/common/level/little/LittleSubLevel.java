// Stand-in for LittleTiles' LittleSubLevel: the level inside a moving structure.
package team.creative.littletiles.common.level.little;

public interface LittleSubLevel {
}
