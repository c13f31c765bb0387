// Stand-in for CreativeCore's Axis: the three axes.
package team.creative.creativecore.common.util.math.base;

public enum Axis {
    X, Y, Z
}
