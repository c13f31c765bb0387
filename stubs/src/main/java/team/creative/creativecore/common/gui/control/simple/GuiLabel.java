// Stand-in for CreativeCore's GuiLabel: a line of text.
package team.creative.creativecore.common.gui.control.simple;

import net.minecraft.network.chat.Component;
import team.creative.creativecore.common.gui.GuiControl;

public class GuiLabel extends GuiControl {
    private Component title = Component.literal("");

    public GuiLabel(String name) {
        super(name);
    }

    public GuiLabel setTitle(Component title) {
        this.title = title;
        return this;
    }

    @Override
    public String describe() {
        return title.getString();
    }
}
