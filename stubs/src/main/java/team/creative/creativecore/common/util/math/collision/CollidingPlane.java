// Stand-in for CreativeCore's CollidingPlane: a face of a moving box that entities collide with.
package team.creative.creativecore.common.util.math.collision;

public class CollidingPlane {
}
