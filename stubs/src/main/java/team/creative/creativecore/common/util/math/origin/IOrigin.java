// Stand-in for CreativeCore's IOrigin: where an orientated level sits.
package team.creative.creativecore.common.util.math.origin;

public interface IOrigin {
    IOriginPose pose();
}
