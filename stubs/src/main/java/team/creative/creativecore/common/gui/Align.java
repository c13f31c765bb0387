// Stand-in for CreativeCore's horizontal alignment of GUI controls.
package team.creative.creativecore.common.gui;

public enum Align {
    STRETCH
}
