// Stand-in for LittleTiles' GuiConfigureTool: the configure GUI of a tile tool.
package team.creative.littletiles.common.gui.tool;

import team.creative.creativecore.common.util.inventory.ContainerSlotView;

public abstract class GuiConfigureTool extends GuiConfigure {
    public GuiConfigureTool(String name, int width, int height, ContainerSlotView tool) {
        super(name, width, height, tool);
    }
}
