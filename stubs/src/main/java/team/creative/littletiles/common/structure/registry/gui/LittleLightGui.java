// Stand-in for LittleTiles' LittleLightGui: the controls of a light structure.
package team.creative.littletiles.common.structure.registry.gui;

import team.creative.littletiles.common.gui.tool.blueprint.GuiTreeItemStructure;

public abstract class LittleLightGui extends LittleStructureGuiControl {
    public LittleLightGui(LittleStructureGui gui, GuiTreeItemStructure item) {
        super(gui, item);
    }
}
