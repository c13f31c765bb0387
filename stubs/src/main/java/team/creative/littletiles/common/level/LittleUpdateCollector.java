// Stand-in for LittleTiles' LittleUpdateCollector: collects the blocks to update after a change.
package team.creative.littletiles.common.level;

public class LittleUpdateCollector {
}
