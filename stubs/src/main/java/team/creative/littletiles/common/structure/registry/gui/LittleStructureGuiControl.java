// Stand-in for LittleTiles' LittleStructureGuiControl: the controls that configure one structure type; create fills
// them from a structure, save writes them back.
package team.creative.littletiles.common.structure.registry.gui;

import team.creative.creativecore.common.gui.GuiParent;
import team.creative.littletiles.common.gui.tool.blueprint.GuiTreeItemStructure;
import team.creative.littletiles.common.structure.LittleStructure;

public abstract class LittleStructureGuiControl extends GuiParent {
    public final GuiTreeItemStructure item;

    public LittleStructureGuiControl(LittleStructureGui gui, GuiTreeItemStructure item) {
        super("structure");
        this.item = item;
    }

    public abstract void create(LittleStructure structure);

    public abstract LittleStructure save(LittleStructure structure);

    public boolean canChangeType() {
        return true;
    }
}
