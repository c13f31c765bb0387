// Stand-in for LittleTiles' EntityAccessor: its accessor mixin on entities, for the push of a moving structure.
package team.creative.littletiles.mixin.common.entity;

import net.minecraft.world.phys.Vec3;

public interface EntityAccessor {
    void setPushedByAnimationDelta(Vec3 delta);
}
