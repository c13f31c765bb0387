// Stand-in for LittleTiles' GuiBlueprint: the blueprint editor, with its configuration panel.
package team.creative.littletiles.common.gui.tool.blueprint;

import team.creative.creativecore.common.gui.GuiParent;

public class GuiBlueprint extends GuiParent {
    public final GuiParent config = new GuiParent("config");

    public void reflow() {}
}
