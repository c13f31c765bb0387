// Stand-in for CreativeCore's vertical alignment of GUI controls.
package team.creative.creativecore.common.gui;

public enum VAlign {
    TOP, STRETCH
}
