// Stand-in for CreativeCore's GuiParent: a control holding other controls, found again by name.
package team.creative.creativecore.common.gui;

import java.util.ArrayList;
import java.util.List;

import team.creative.creativecore.common.gui.flow.GuiFlow;

public class GuiParent extends GuiControl implements Iterable<GuiControl> {
    protected final List<GuiControl> controls = new ArrayList<>();
    public GuiFlow flow = GuiFlow.STACK_X;
    public VAlign valign = VAlign.TOP;
    public int spacing = 2;

    public GuiParent() {
        this("");
    }

    public GuiParent(String name) {
        super(name);
    }

    public GuiParent(GuiFlow flow) {
        this("");
        this.flow = flow;
    }

    public GuiParent add(GuiControl control) {
        control.parent = this;
        controls.add(control);
        return this;
    }

    /** The control of that name in this parent or below it. */
    public GuiControl get(String name) {
        for (GuiControl control : controls) {
            if (control.name.equals(name)) return control;
            if (control instanceof GuiParent p && p.get(name) != null) return p.get(name);
        }
        return null;
    }

    public <T extends GuiControl> T get(String name, Class<T> type) {
        GuiControl control = get(name);
        return type.isInstance(control) ? type.cast(control) : null;
    }

    @Override
    public java.util.Iterator<GuiControl> iterator() {
        return controls.iterator();
    }
}
