// Stand-in for CreativeCore's GuiCheckBox: a box that is ticked or not.
package team.creative.creativecore.common.gui.control.simple;

import team.creative.creativecore.common.gui.GuiControl;

public class GuiCheckBox extends GuiControl {
    public boolean value;

    public GuiCheckBox(String name, boolean value) {
        super(name);
        this.value = value;
    }

    @Override
    public String describe() {
        return "[" + name + ": " + value + "]";
    }
}
