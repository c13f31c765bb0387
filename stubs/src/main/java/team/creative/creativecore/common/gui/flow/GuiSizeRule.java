// Stand-in for CreativeCore's GuiSizeRule: the preferred size of a control (layout draws nothing here).
package team.creative.creativecore.common.gui.flow;

public abstract class GuiSizeRule {
    public static class GuiSizeRules extends GuiSizeRule {
        public GuiSizeRules prefWidth(int width) {
            return this;
        }
    }
}
