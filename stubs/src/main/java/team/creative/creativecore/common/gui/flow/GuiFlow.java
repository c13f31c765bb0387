// Stand-in for CreativeCore's GuiFlow: how a parent lays out its controls.
package team.creative.creativecore.common.gui.flow;

public enum GuiFlow {
    STACK_X, STACK_Y
}
