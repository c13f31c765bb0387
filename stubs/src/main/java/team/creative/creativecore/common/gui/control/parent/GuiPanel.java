// Stand-in for CreativeCore's GuiPanel: a framed parent of controls.
package team.creative.creativecore.common.gui.control.parent;

import team.creative.creativecore.common.gui.GuiParent;

public class GuiPanel extends GuiParent {
}
