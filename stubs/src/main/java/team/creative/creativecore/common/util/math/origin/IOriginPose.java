// Stand-in for CreativeCore's IOriginPose: moves points between an orientated level and the world.
package team.creative.creativecore.common.util.math.origin;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import team.creative.creativecore.common.util.math.box.ABB;
import team.creative.creativecore.common.util.math.vec.Vec3d;

public interface IOriginPose {
    Vec3 transform(Vec3 vec);

    Vec3 transformInverse(Vec3 vec);

    /** Moves the point in place. */
    void transform(Vec3d vec);

    ABB transformInverse(AABB box);
}
