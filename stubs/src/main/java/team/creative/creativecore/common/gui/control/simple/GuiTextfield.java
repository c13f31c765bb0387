// Stand-in for CreativeCore's GuiTextfield: an editable line of text.
package team.creative.creativecore.common.gui.control.simple;

import team.creative.creativecore.common.gui.GuiControl;

public class GuiTextfield extends GuiControl {
    private String text;

    public GuiTextfield(String name, String text) {
        super(name);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String describe() {
        return "[" + name + ": " + text + "]";
    }
}
