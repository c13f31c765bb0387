// Stand-in for LittleTiles' LittleElement: the block state and colour tiles are made of.
package team.creative.littletiles.common.block.little.element;

import net.minecraft.world.level.block.state.BlockState;

public class LittleElement {
    public final BlockState state;
    public final int color;

    public LittleElement(BlockState state, int color) {
        this.state = state;
        this.color = color;
    }
}
