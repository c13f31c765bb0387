// Stand-in for LittleTiles' GuiGridConfig: shows the grid a tool places in.
package team.creative.littletiles.common.gui.control;

import java.util.function.Consumer;

import net.minecraft.world.entity.player.Player;
import team.creative.creativecore.common.gui.GuiControl;
import team.creative.littletiles.common.grid.LittleGrid;

public class GuiGridConfig extends GuiControl {
    public LittleGrid value;

    public GuiGridConfig(String name, Player player, LittleGrid grid, Consumer<LittleGrid> onChange) {
        super(name);
        this.value = grid;
    }

    @Override
    public String describe() {
        return "[" + name + ": " + value.count + "]";
    }
}
