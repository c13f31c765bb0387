// Stand-in for LittleTiles' LittleGrid: how many tiles one block is split into along each axis.
package team.creative.littletiles.common.grid;

public class LittleGrid {
    public final int count;

    private LittleGrid(int count) {
        this.count = count;
    }

    /** Tiles to blocks. */
    public double toVanillaGrid(double value) {
        return value / count;
    }

    public static LittleGrid get(int count) {
        return new LittleGrid(count);
    }
}
