package net.zalrivik.bettertiles.mixin.physics;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import team.creative.creativecore.common.util.math.box.ABB;
import team.creative.creativecore.common.util.math.collision.CollisionCoordinator;
import team.creative.creativecore.common.util.math.vec.Vec3d;
import team.creative.littletiles.common.entity.LittleEntity;
import team.creative.littletiles.common.entity.LittleEntityPhysic;
import team.creative.littletiles.mixin.common.entity.EntityAccessor;

@Mixin(value = LittleEntityPhysic.class, remap = false)
public abstract class LittleEntityPhysicMixin {

    @Shadow public LittleEntity parent;

    /**
     * Inflate the surrounding box used for collision detection to pick up standing entities.
     */
    @Redirect(method = "transform", at = @At(value = "INVOKE", target = "Lteam/creative/creativecore/common/util/math/collision/CollisionCoordinator;computeSurroundingBox(Lteam/creative/creativecore/common/util/math/box/ABB;)Lteam/creative/creativecore/common/util/math/box/ABB;"))
    private team.creative.creativecore.common.util.math.box.ABB bettertiles$expandSurroundingBoxForStandingEntities(team.creative.creativecore.common.util.math.collision.CollisionCoordinator coord, team.creative.creativecore.common.util.math.box.ABB origin) {
        // Returns null unchanged when the coordinator gives no box.
        team.creative.creativecore.common.util.math.box.ABB x = coord.computeSurroundingBox(origin);
        if (x == null) return null;
        // Raising the top by 2 blocks brings entities standing on the structure into the search.
        return new team.creative.creativecore.common.util.math.box.ABB(
            x.minX,
            x.minY,
            x.minZ,
            x.maxX,
            x.maxY + 2.0D,
            x.maxZ
        );
    }

    // Treat slight vertical mismatches as collisions for standing entities so their AABB will be considered
    @Redirect(method = "transform", at = @At(value = "INVOKE", target = "Lteam/creative/creativecore/common/util/math/box/ABB;intersects(Lnet/minecraft/world/phys/AABB;)Z"))
    private boolean bettertiles$detectEntitiesStandingOnMovingStructure(team.creative.creativecore.common.util.math.box.ABB localABB, net.minecraft.world.phys.AABB planeBB) {
        // Null boxes never count as colliding.
        if (localABB == null || planeBB == null) return false;
        // Real intersections keep the original result; the tolerance test below only adds extra
        // hits.
        if (localABB.intersects(planeBB)) return true;

        final double VERT_TOL = 0.35D;
        final double HORIZ_TOL = 0.15D;

        // Example: HORIZ_TOL 0.15 still accepts an entity whose edge is 0.1 beyond the structure's
        // side.
        boolean overlapX = localABB.maxX > planeBB.minX - HORIZ_TOL && localABB.minX < planeBB.maxX + HORIZ_TOL;
        boolean overlapZ = localABB.maxZ > planeBB.minZ - HORIZ_TOL && localABB.minZ < planeBB.maxZ + HORIZ_TOL;

        // If the entity's feet are near the top of the structure, consider it on-top
        boolean topMatch = localABB.minY <= planeBB.maxY + VERT_TOL && localABB.minY >= planeBB.maxY - VERT_TOL;

        // Feet must lie within 0.35 above or below the structure top.
        return overlapX && overlapZ && topMatch;
    }

    // Carry entities standing on the structure by adding platform movement to their computed movement
    @Redirect(method = "transform", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;move(Lnet/minecraft/world/entity/MoverType;Lnet/minecraft/world/phys/Vec3;)V"))
    private void bettertiles$carryStandingEntity(net.minecraft.world.entity.Entity entity, net.minecraft.world.entity.MoverType type, net.minecraft.world.phys.Vec3 movement, team.creative.creativecore.common.util.math.collision.CollisionCoordinator coord) {
        // Start with whatever CC computed for the entity
        double mx = movement.x;
        double my = movement.y;
        double mz = movement.z;

        if (parent != null && coord != null && entity != null) {
            AABB planeBB = parent.getBoundingBox();
            if (planeBB != null) {
                AABB entBB = entity.getBoundingBox();
                final double HORIZ_TOL = 0.20D;
                boolean overlapX = entBB.maxX > planeBB.minX - HORIZ_TOL && entBB.minX < planeBB.maxX + HORIZ_TOL;
                boolean overlapZ = entBB.maxZ > planeBB.minZ - HORIZ_TOL && entBB.minZ < planeBB.maxZ + HORIZ_TOL;

                double feetY = entity.getY();
                double topY = planeBB.maxY;
                // Accept either true contact (feet near top) or "snapped grounding" (CC credited ground).
                boolean closeToTop = feetY >= topY - 0.45D && (feetY <= topY + 0.60D || entity.onGround());

                if (overlapX && overlapZ && closeToTop) {
                    // Compute platform delta by transforming entity position ourselves.
                    Vec3d pre = new Vec3d(entity.getX(), entity.getY(), entity.getZ());
                    Vec3d pos = new Vec3d(pre);
                    // Moving a copy of the entity position by one full step gives the platform's
                    // displacement at that point.
                    coord.transform(pos, 1.0D);

                    double dx = pos.x - pre.x;
                    double dy = pos.y - pre.y;
                    double dz = pos.z - pre.z;

                    // Recover a penetration gap (entity feet below top) when the structure is moving up.
                    double gap = Math.max(0.0D, topY - feetY);
                    // Only when rising is the gap added. Example: top 5.0, feet 4.9, dy 0.1 give
                    // my at least 0.2.
                    if (dy > 0) {
                        my = Math.max(my, dy + gap);
                    }
                    // Platform motion is used only when the computed horizontal motion is
                    // effectively zero; otherwise it wins.
                    if (Math.abs(dx) > 1e-5) mx = (Math.abs(mx) > 1e-5) ? mx : dx;
                    if (Math.abs(dz) > 1e-5) mz = (Math.abs(mz) > 1e-5) ? mz : dz;
                }
            }
        }

        // This vector is both applied and recorded, so the two always agree.
        net.minecraft.world.phys.Vec3 effective = new net.minecraft.world.phys.Vec3(mx, my, mz);
        // Apply movement to the entity as the vanilla method would
        entity.move(type, effective);

        // Also record the pushed-by-animation delta for the entity
        try {
            // Failures while recording the delta are swallowed so the move itself still stands.
            if (entity instanceof EntityAccessor acc) {
                acc.setPushedByAnimationDelta(effective);
            }
        } catch (Throwable t) {
            // ignore if accessor not available
        }
    }
}
