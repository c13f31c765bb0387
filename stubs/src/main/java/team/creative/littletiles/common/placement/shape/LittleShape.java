// Stand-in for LittleTiles' LittleShape: a shape a shaper selects.
package team.creative.littletiles.common.placement.shape;

public class LittleShape {
}
