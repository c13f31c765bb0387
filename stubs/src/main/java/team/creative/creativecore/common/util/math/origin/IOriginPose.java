// Stand-in for CreativeCore's IOriginPose: moves points between an orientated level and the world.
package team.creative.creativecore.common.util.math.origin;

import net.minecraft.world.phys.Vec3;

public interface IOriginPose {
    Vec3 transform(Vec3 vec);

    Vec3 transformInverse(Vec3 vec);
}
