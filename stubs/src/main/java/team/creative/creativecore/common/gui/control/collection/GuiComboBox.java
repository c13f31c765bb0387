// Stand-in for CreativeCore's GuiComboBox: a choice of one of several values, each shown by its text.
package team.creative.creativecore.common.gui.control.collection;

import team.creative.creativecore.common.gui.GuiControl;
import team.creative.creativecore.common.util.text.TextMapBuilder;

public class GuiComboBox<T> extends GuiControl {
    private final T selected;

    public GuiComboBox(String name, T selected, TextMapBuilder<T> lines) {
        super(name);
        this.selected = selected;
    }

    /** The chosen value; its callers test its type. */
    public Object selected() {
        return selected;
    }
}
