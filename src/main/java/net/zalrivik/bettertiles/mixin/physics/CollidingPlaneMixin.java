package net.zalrivik.bettertiles.mixin.physics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import team.creative.creativecore.common.util.math.base.Facing;
import team.creative.creativecore.common.util.math.collision.CollidingPlane;
import team.creative.creativecore.common.util.math.collision.CollisionCoordinator;
import team.creative.creativecore.common.util.math.collision.PlaneCache;
import team.creative.creativecore.common.util.math.vec.Vec3d;

@Mixin(value = CollidingPlane.class, remap = false)
public abstract class CollidingPlaneMixin {

    /**
     * Fix getDirection method in CollidingPlane for slope support
     */
    @Inject(method = "getDirection", at = @At("HEAD"), cancellable = true)
    private static void bettertiles$fixGetDirection(CollisionCoordinator coord, PlaneCache plane, Vec3d center, CallbackInfoReturnable<Facing> cir) {
        // If we have a valid plane, and center is close to top face, return UP
        if (plane != null && plane.bb != null && center != null) {
            // Example: a plane top at 2.0 and a center at 2.8 give feet at 1.9, which passes 1.9
            // >= 1.65.
            double feetY = center.y - 0.9; // Approximate feet height below the center
            // Setting a return value cancels the original; when any check fails, the original
            // getDirection runs.
            if (feetY >= plane.bb.maxY - 0.35) {
                // Check if the feet are within the horizontal bounds of the plane
                if (center.x >= plane.bb.minX - 0.35 && center.x <= plane.bb.maxX + 0.35 &&
                    center.z >= plane.bb.minZ - 0.35 && center.z <= plane.bb.maxZ + 0.35) {
                    // Entity is on top of a sloped plane. Treat as Facing.UP.
                    cir.setReturnValue(Facing.UP);
                }
            }
        }
    }
}
