// Stand-in for CreativeCore's GuiControl: one named control of a GUI, keeping its value (nothing is drawn).
package team.creative.creativecore.common.gui;

import net.minecraft.world.entity.player.Player;
import team.creative.creativecore.common.gui.flow.GuiSizeRule;

public abstract class GuiControl {
    public final String name;
    public GuiParent parent;

    public GuiControl(String name) {
        this.name = name;
    }

    public GuiControl setDim(GuiSizeRule dim) {
        return this;
    }

    public GuiControl setDim(int width, int height) {
        return this;
    }

    public GuiControl setExpandableX() {
        return this;
    }

    public void setAlign(Align align) {}

    public boolean isClient() {
        return parent == null || parent.isClient();
    }

    public Player getPlayer() {
        return parent != null ? parent.getPlayer() : null;
    }

    /** How the stand-in game prints this control, or null for a control without text. */
    public String describe() {
        return null;
    }
}
