// Stand-in for CreativeCore's GuiCheckBox: a box that is ticked or not.
package team.creative.creativecore.common.gui.control.simple;

import net.minecraft.network.chat.Component;
import team.creative.creativecore.common.gui.GuiControl;

public class GuiCheckBox extends GuiControl {
    public boolean value;

    public GuiCheckBox(String name, boolean value) {
        super(name);
        this.value = value;
    }

    public GuiCheckBox setTitle(Component title) {
        return this;
    }

    @Override
    public String describe() {
        return "[" + name + ": " + value + "]";
    }
}
