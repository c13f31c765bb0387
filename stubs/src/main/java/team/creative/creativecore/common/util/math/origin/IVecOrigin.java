// Stand-in for CreativeCore's IVecOrigin: an origin whose pose moves points and boxes.
package team.creative.creativecore.common.util.math.origin;

public interface IVecOrigin extends IOrigin {
}
